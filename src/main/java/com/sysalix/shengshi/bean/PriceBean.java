package com.sysalix.shengshi.bean;

/**
 * One rent package, from order/getPrice. Gson fills the fields from the JSON keys of the same
 * names.
 */
public class PriceBean {
    private String attr_id;
    private String attr_name;
    private String attr_price;

    public String getAttr_id() {
        return attr_id;
    }

    public String getAttr_name() {
        return attr_name;
    }

    public String getAttr_price() {
        return attr_price;
    }
}
