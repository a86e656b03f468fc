/*
 * Gson model of a paged command history: data holds the entries and an int total, and each entry
 * has a request time, a name, an int time and a status.
 */
package com.lorrono.operator.client.bean;

import java.util.List;

public class CommandRecordBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;
        private int total;

        public List<ListBean> getList() {
            return list;
        }

        public int getTotal() {
            return total;
        }

        public static class ListBean {
            private long reqTime;
            private String name;
            /**
             * Typed Object, so Gson keeps whatever JSON arrives: numbers come back as Double,
             * objects as maps and arrays as lists.
             */
            private Object res;
            private int time;
            private int status;

            public long getReqTime() {
                return reqTime;
            }

            public String getName() {
                return name;
            }

            public Object getRes() {
                return res;
            }

            public int getTime() {
                return time;
            }

            public int getStatus() {
                return status;
            }
        }
    }
}
