/*
 * Gson model of a list of device groups, each an id and a name. GroupDeviceAdapter shows these
 * names, and the setters let a group be built or renamed in code.
 */
package com.lorrono.operator.client.bean;

import java.util.List;

public class DeviceGroup {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
