/*
 * A list of read-only entries, each pairing an integer id with a phone string, reached through
 * getData; nothing here sets the fields.
 */
package com.lorrono.operator.client.bean;

import java.util.List;

public class ShareByMe {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String phone;

        public int getId() {
            return id;
        }

        public String getPhone() {
            return phone;
        }
    }
}
