/*
 * A list of entries, each with an id, an account and a token that are read-only, plus a check flag
 * that callers may toggle.
 */
package com.lorrono.operator.client.bean;

import java.util.List;

public class ShareUserBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String account;
        private String token;
        /**
         * False on a new instance, and the only field here with a setter.
         */
        private boolean check;

        public int getId() {
            return id;
        }

        public String getAccount() {
            return account;
        }

        public String getToken() {
            return token;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
