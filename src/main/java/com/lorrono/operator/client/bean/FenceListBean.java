/*
 * A list of entries, each with an id, name, area and type string plus a selection flag; only the
 * flag can be changed after the entry is built.
 */
package com.lorrono.operator.client.bean;

import java.util.List;

public class FenceListBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;
        private String area;
        private String type;
        /**
         * The only field with a setter; the other four have getters only.
         */
        private boolean selected;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getArea() {
            return area;
        }

        public String getType() {
            return type;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
