/*
 * Gson model of a flat list of tree nodes, each carrying its own id, a parentId, a type string, a
 * name, a statue value and a speed.
 */
package com.lorrono.operator.client.bean;

import java.util.List;

public class DeviceTreeBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private int parentId;
        private String type;
        private String name;
        private int statue;
        private float speed;

        public int getId() {
            return id;
        }

        public int getParentId() {
            return parentId;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public int getStatue() {
            return statue;
        }

        /**
         * statue and speed can be overwritten in place; speed has a setter but no getter in this
         * class.
         */
        public void setStatue(int statue) {
            this.statue = statue;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }
    }
}
