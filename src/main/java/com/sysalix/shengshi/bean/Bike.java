package com.sysalix.shengshi.bean;

/**
 * A device offered by a shop, from device/getShopDeviceList. Gson fills the fields from the JSON
 * keys of the same names.
 */
public class Bike {
    private String deviceid;
    private String biz_type;
    private String type_name;
    private String electricity;

    public String getDeviceid() {
        return deviceid;
    }

    public String getBiz_type() {
        return biz_type;
    }

    public String getType_name() {
        return type_name;
    }

    public String getElectricity() {
        return electricity;
    }
}
