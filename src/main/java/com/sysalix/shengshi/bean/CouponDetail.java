package com.sysalix.shengshi.bean;

/**
 * One of the user's coupons, from user/coupon. Gson fills the fields from the JSON keys of the
 * same names.
 */
public class CouponDetail {
    private String coupon_name;
    private String status;
    private String condition;
    private String money;
    private String use_end_time;

    public String getCoupon_name() {
        return coupon_name;
    }

    public String getStatus() {
        return status;
    }

    public String getCondition() {
        return condition;
    }

    public String getMoney() {
        return money;
    }

    public String getUse_end_time() {
        return use_end_time;
    }
}
