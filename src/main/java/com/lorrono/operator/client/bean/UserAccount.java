/*
 * Nests a user's account and phone strings two levels deep, reached through getData, then getUser,
 * then their getters. A caller must null-check each level, as no field has a default object.
 */
package com.lorrono.operator.client.bean;

public class UserAccount {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private UserBean user;

        public UserBean getUser() {
            return user;
        }

        public static class UserBean {
            private String account;
            private String phone;

            public String getAccount() {
                return account;
            }

            public String getPhone() {
                return phone;
            }
        }
    }
}
