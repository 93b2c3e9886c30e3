package com.sysalix.shengshi.bean;

/**
 * A battery type with its deposit, from order/getDeviceType. Gson fills the fields from the JSON
 * keys of the same names.
 */
public class BaType {
    private String type_id;
    private String type_name;
    private String deposit;

    public String getType_id() {
        return type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public String getDeposit() {
        return deposit;
    }
}
