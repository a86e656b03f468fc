/*
 * Gson model of a device list reply in which each DataBean describes one device: ids for itself,
 * its type and its operator, a status, a maintenance id, two timestamps, and text such as logo,
 * company, phone, address and introduction. DataBean is Serializable, so one device can be handed
 * to another screen as an Intent extra. Name, status, maintenance id, last update and heart time
 * have setters, so a listed device can be updated in place without reparsing.
 */
package com.lorrono.operator.client.bean;

import java.io.Serializable;
import java.util.List;

public class DeviceMsg {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * It has an implicit no-arg constructor, so Gson runs the field initializers and maintainId
     * starts at -1 before any JSON is applied.
     */
    public static class DataBean implements Serializable {
        private int id;
        private String name;
        private int status;
        private int typeId;
        private int operatorId;
        /**
         * -1 means not under maintenance; it stays -1 when the server sends no maintainId.
         */
        private int maintainId = -1;
        private long lastUpdate;
        private long heartTime;
        private String logo;
        private String company;
        private String phone;
        private String address;
        private String introduction;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getTypeId() {
            return typeId;
        }

        public int getOperatorId() {
            return operatorId;
        }

        public int getMaintainId() {
            return maintainId;
        }

        /**
         * Passing -1 marks the device as not under maintenance, by the rule on the field.
         */
        public void setMaintainId(int maintainId) {
            this.maintainId = maintainId;
        }

        public long getLastUpdate() {
            return lastUpdate;
        }

        public void setLastUpdate(long lastUpdate) {
            this.lastUpdate = lastUpdate;
        }

        public long getHeartTime() {
            return heartTime;
        }

        public void setHeartTime(long heartTime) {
            this.heartTime = heartTime;
        }

        public String getLogo() {
            return logo;
        }

        public String getCompany() {
            return company;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }

        public String getIntroduction() {
            return introduction;
        }
    }
}
