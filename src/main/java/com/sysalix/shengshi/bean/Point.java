package com.sysalix.shengshi.bean;

/**
 * A located place, latitude and longitude kept as the strings the server is sent.
 */
public class Point {
    private String lat;
    private String lng;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
