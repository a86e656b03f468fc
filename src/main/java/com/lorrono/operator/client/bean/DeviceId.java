/*
 * Gson model of a single device reply whose data gives its id, IMEI, type id and SIM. It has
 * getters only, so the parsed values stay as the server sent them.
 */
package com.lorrono.operator.client.bean;

public class DeviceId {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String imei;
        private int typeId;
        private String sim;

        public int getId() {
            return id;
        }

        public String getImei() {
            return imei;
        }

        public int getTypeId() {
            return typeId;
        }

        public String getSim() {
            return sim;
        }
    }
}
