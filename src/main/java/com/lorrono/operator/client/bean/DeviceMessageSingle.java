/*
 * Gson model of one device's details under data: id, name, IMEI, SIM, type id, group id and speed
 * limit, all read-only. Only DataBean implements Serializable, so the device details, not the
 * wrapper, can travel as an Intent extra.
 */
package com.lorrono.operator.client.bean;

import java.io.Serializable;

public class DeviceMessageSingle {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private int id;
        private String name;
        private String imei;
        private String sim;
        private int typeId;
        private int groupId;
        private int speedLimit;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImei() {
            return imei;
        }

        public String getSim() {
            return sim;
        }

        public int getTypeId() {
            return typeId;
        }

        public int getGroupId() {
            return groupId;
        }

        public int getSpeedLimit() {
            return speedLimit;
        }
    }
}
