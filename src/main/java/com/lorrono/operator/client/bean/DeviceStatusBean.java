package com.lorrono.operator.client.bean;

import java.util.List;

public class DeviceStatusBean {
    private List<DevicesBean> devices;

    public List<DevicesBean> getDevices() {
        return devices;
    }

    public static class DevicesBean {
        private int id;
        private int deviceId;
        private int status;

        public int getStatus() {
            return status;
        }

        /**
         * The push may name the device by id or by deviceId; both getters give whichever was sent.
         */
        public int getId() {
            return id != 0 ? id : deviceId;
        }

        public int getDeviceId() {
            return deviceId != 0 ? deviceId : id;
        }
    }
}
