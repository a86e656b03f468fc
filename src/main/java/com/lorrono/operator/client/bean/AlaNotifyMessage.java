/*
 * Gson model of an event list reply: data holds the events and an int total, and each event names
 * its device, time, type, place and a raw attributes string. Only the read flag has a setter, so
 * an event can be marked read locally without reparsing.
 */
package com.lorrono.operator.client.bean;

import java.util.List;

public class AlaNotifyMessage {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<EventsBean> events;
        private int total;

        public List<EventsBean> getEvents() {
            return events;
        }

        public int getTotal() {
            return total;
        }

        public static class EventsBean {
            private int id;
            private int deviceId;
            private long time;
            private boolean read;
            private int type;
            private String geoName;
            /**
             * A String field, so Gson accepts it only when the server sends a JSON string, not a
             * nested object.
             */
            private String attributes;

            public int getId() {
                return id;
            }

            public int getDeviceId() {
                return deviceId;
            }

            public long getTime() {
                return time;
            }

            public boolean isRead() {
                return read;
            }

            public void setRead(boolean read) {
                this.read = read;
            }

            public int getType() {
                return type;
            }

            public String getGeoName() {
                return geoName;
            }

            public String getAttributes() {
                return attributes;
            }
        }
    }
}
