/*
 * A list of track points, each with latitude and longitude as doubles, a long time, a speed held
 * as text, a float course, an int mode, a route value and a valueTime. Position, route and
 * valueTime have setters, so they can be rewritten in place after the list is built. Time, speed,
 * course and mode can only be read.
 */
package com.lorrono.operator.client.bean;

import java.util.List;

public class HistoryPlayData {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private double latitude;
        private double longitude;
        private long time;
        /**
         * Held as a String, so a caller must parse it before doing any arithmetic with it.
         */
        private String speed;
        private float course;
        private int mode;
        private double route;
        private int valueTime;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public long getTime() {
            return time;
        }

        public String getSpeed() {
            return speed;
        }

        public float getCourse() {
            return course;
        }

        public int getMode() {
            return mode;
        }

        public double getRoute() {
            return route;
        }

        public void setRoute(double route) {
            this.route = route;
        }

        public int getValueTime() {
            return valueTime;
        }

        public void setValueTime(int valueTime) {
            this.valueTime = valueTime;
        }
    }
}
