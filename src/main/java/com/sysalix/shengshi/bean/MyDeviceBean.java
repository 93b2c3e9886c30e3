package com.sysalix.shengshi.bean;

/**
 * One of the user's rented or bought devices, from user/myDevice. Gson fills the fields from the
 * JSON keys of the same names.
 */
public class MyDeviceBean {
    private String deviceid;
    private String starttime;
    private String endtime;
    private int is_master;

    public String getDeviceid() {
        return deviceid;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public int getIs_master() {
        return is_master;
    }
}
