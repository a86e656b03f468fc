/*
 * A list of id-and-name entries under getData; with no setters or constructors, outside code can
 * fill the fields only by reflection.
 */
package com.lorrono.operator.client.bean;

import java.util.List;

public class DeviceType {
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

        public String getName() {
            return name;
        }
    }
}
