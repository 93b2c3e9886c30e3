package com.sysalix.shengshi.bean;

/**
 * The rent packages and usable coupons of order/getOrderPrice, parsed from its price and coupon
 * arrays. Gson fills the fields from the JSON keys of the same names.
 */
public class PriceDetail {

    public static class PriceBean {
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

    public static class CouponBean {
        private String coupon_id;
        private String money;
        private String use_start_time;
        private String use_end_time;

        public String getCoupon_id() {
            return coupon_id;
        }

        public String getMoney() {
            return money;
        }

        public String getUse_start_time() {
            return use_start_time;
        }

        public String getUse_end_time() {
            return use_end_time;
        }
    }
}
