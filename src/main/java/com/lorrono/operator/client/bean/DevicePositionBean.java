/*
 * Gson model of a list of device fixes. Each DataBean gives a device id, coordinates, status,
 * course, speed, accuracy, mode, time and a raw attributes string. Unlike CurrentPositionBean's
 * entries, it is Serializable and every parsed field has a setter, so one fix can be edited in
 * place and passed as an Intent extra.
 */
package com.lorrono.operator.client.bean;

import com.baidu.mapapi.model.LatLng;
import java.io.Serializable;
import java.util.List;

public class DevicePositionBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private int deviceId;
        private double latitude;
        private double longitude;
        private int status;
        private float course;
        private float speed;
        private float accuracy;
        private int mode;
        private long time;
        /**
         * A String field, so Gson accepts only a JSON string here; a nested object would fail
         * parsing.
         */
        private String attributes;
        /**
         * transient keeps it out of both Gson and Java serialization. It is null after parsing,
         * and again after the object is serialized through an Intent, until setSoureLatlng is
         * called.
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

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public float getCourse() {
            return course;
        }

        public void setCourse(float course) {
            this.course = course;
        }

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public float getAccuracy() {
            return accuracy;
        }

        public void setAccuracy(float accuracy) {
            this.accuracy = accuracy;
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getAttributes() {
            return attributes;
        }

        public void setAttributes(String attributes) {
            this.attributes = attributes;
        }

        public void setSoureLatlng(LatLng soureLatlng) {
            this.soureLatlng = soureLatlng;
        }
    }
}
