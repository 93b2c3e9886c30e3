package com.sysalix.shengshi.bean;

/**
 * One wallet record, from user/userMoney. Gson fills the fields from the JSON keys of the same
 * names.
 */
public class RechargeDetail {
    private String type;
    private String createtime;
    private String memo;
    private String money;

    public String getType() {
        return type;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getMemo() {
        return memo;
    }

    public String getMoney() {
        return money;
    }
}
