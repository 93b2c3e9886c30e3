package com.sysalix.shengshi.bean;

/**
 * A shop near the user, from device/getShopFromGps; shown as a map marker. Gson fills the fields
 * from the JSON keys of the same names.
 */
public class Store {
    private String id;
    private String lat;
    private String lng;
    private String company;
    private String tel;
    private String device_usable;

    public String getId() {
        return id;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getCompany() {
        return company;
    }

    public String getTel() {
        return tel;
    }

    public String getDevice_usable() {
        return device_usable;
    }
}
