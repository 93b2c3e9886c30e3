package com.sysalix.shengshi.bean;

/**
 * Devices in use, from device/beingUsedDevice; its user_device and user_car arrays are parsed into
 * UserDeviceBean lists. Gson fills the fields from the JSON keys of the same names.
 */
public class BikeOrEle {

    public static class UserDeviceBean {
        private String deviceid;
        private String biz_type;

        public String getDeviceid() {
            return deviceid;
        }

        public String getBiz_type() {
            return biz_type;
        }
    }
}
