/*
 * Wraps one DataBean holding an account name and a token string, both read-only, with no setters
 * or constructors here.
 */
package com.lorrono.operator.client.bean;

public class LoginBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String account;
        private String token;

        public String getAccount() {
            return account;
        }

        public String getToken() {
            return token;
        }
    }
}
