package com.sysalix.shengshi.bean;

import java.util.List;

/**
 * The whole user/getFaultCause reply: the fault causes a user can tick. Gson fills the fields from
 * the JSON keys of the same names; checked is the screen's own tick state.
 */
public class FaultCause {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String name;
        private boolean checked;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
