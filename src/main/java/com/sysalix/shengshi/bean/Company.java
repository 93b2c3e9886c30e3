package com.sysalix.shengshi.bean;

import java.util.List;

/**
 * The whole user/getCompany reply: franchisees, each with its shops. Gson fills the fields from the
 * JSON keys of the same names.
 */
public class Company {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private List<ShopBean> shop;

        public String getName() {
            return name;
        }

        public List<ShopBean> getShop() {
            return shop;
        }

        public static class ShopBean {
            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
