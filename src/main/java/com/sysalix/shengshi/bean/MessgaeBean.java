package com.sysalix.shengshi.bean;

/**
 * One message, from user/message. Gson fills the fields from the JSON keys of the same names.
 */
public class MessgaeBean {
    private String title;
    private String content;
    private String addtime;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAddtime() {
        return addtime;
    }
}
