package com.sysalix.shengshi.bean;

/**
 * One home banner, from system/getbanner. Gson fills the fields from the JSON keys of the same
 * names.
 */
public class Picture {
    private String thumb;
    private String title;
    private String url;

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
