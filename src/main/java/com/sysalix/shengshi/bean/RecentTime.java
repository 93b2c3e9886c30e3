package com.sysalix.shengshi.bean;

/**
 * One entry of the recent-time picker.
 */
public class RecentTime {
    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
