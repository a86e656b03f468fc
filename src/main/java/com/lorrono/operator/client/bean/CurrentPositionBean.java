/*
 * Gson model of a positions list where each entry is one device fix with coordinates, time, speed,
 * course, accuracy, mode and a raw attributes string. Latitude and longitude have setters so a fix
 * can be moved in place, and a Baidu LatLng can be attached to it.
 */
package com.lorrono.operator.client.bean;

import com.baidu.mapapi.model.LatLng;
import java.util.List;

public class CurrentPositionBean {
    private List<PositionsBean> positions;

    public List<PositionsBean> getPositions() {
        return positions;
    }

    public static class PositionsBean {
        private int deviceId;
        private double latitude;
        private double longitude;
        private long time;
        private float speed;
        private float course;
        private float accuracy;
        private int mode;
        /**
         * A String field, so Gson accepts it only as a JSON string, not a nested object.
         */
        private String attributes;
        /**
         * transient, so Gson neither reads nor writes it; it is null after parsing until
         * setSoureLatlng runs, and this class gives it no getter.
         */
        private transient LatLng soureLatlng;

        public int getDeviceId() {
            return deviceId;
        }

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

        public float getSpeed() {
            return speed;
        }

        public float getCourse() {
            return course;
        }

        public float getAccuracy() {
            return accuracy;
        }

        public int getMode() {
            return mode;
        }

        public String getAttributes() {
            return attributes;
        }

        public void setSoureLatlng(LatLng soureLatlng) {
            this.soureLatlng = soureLatlng;
        }
    }
}
