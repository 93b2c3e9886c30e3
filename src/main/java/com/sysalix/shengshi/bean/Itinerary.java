package com.sysalix.shengshi.bean;

import java.util.List;

/**
 * The trips of one day: a date with its rides. Gson fills the fields from the JSON keys of the same
 * names.
 */
public class Itinerary {
    private String date;
    private List<DetailBean> detail;

    public String getDate() {
        return date;
    }

    public List<DetailBean> getDetail() {
        return detail;
    }

    public static class DetailBean {
        private String time;
        private String howlong;
        private String money;

        public String getTime() {
            return time;
        }

        public String getHowlong() {
            return howlong;
        }

        public String getMoney() {
            return money;
        }
    }
}
