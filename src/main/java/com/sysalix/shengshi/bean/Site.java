package com.sysalix.shengshi.bean;

import java.util.List;

/**
 * A franchisee with its shops, from user/getCompany. Gson fills the fields from the JSON keys of
 * the same names.
 */
public class Site {
    private String franchisee_id;
    private String name;
    private List<ShopBean> shop;

    public String getFranchisee_id() {
        return franchisee_id;
    }

    public String getName() {
        return name;
    }

    public List<ShopBean> getShop() {
        return shop;
    }

    public static class ShopBean {
        private String shop_id;
        private String name;

        public String getShop_id() {
            return shop_id;
        }

        public String getName() {
            return name;
        }
    }
}
