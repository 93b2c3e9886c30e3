package com.sysalix.shengshi.bean;

/**
 * One income record, from user/profit; type 0 share, 1 to balance, 2 withdrawal, 3 failed
 * withdrawal. Gson fills the fields from the JSON keys of the same names.
 */
public class IncomeDetail {
    private int type;
    private String profit;
    private String createtime;

    public int getType() {
        return type;
    }

    public String getProfit() {
        return profit;
    }

    public String getCreatetime() {
        return createtime;
    }
}
