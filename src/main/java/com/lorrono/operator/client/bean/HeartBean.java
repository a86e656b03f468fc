/*
 * Holds a list of heart entries, each pairing an int device id with a long heartTime.
 */
package com.lorrono.operator.client.bean;

import java.util.List;

public class HeartBean {
    /**
     * Null until setHearts is called; the getter returns the stored list itself.
     */
    private List<HeartsBean> hearts;

    public List<HeartsBean> getHearts() {
        return hearts;
    }

    public void setHearts(List<HeartsBean> hearts) {
        this.hearts = hearts;
    }

    /**
     * Both fields default to 0 until set.
     */
    public static class HeartsBean {
        private int deviceId;
        private long heartTime;

        public int getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(int deviceId) {
            this.deviceId = deviceId;
        }

        public long getHeartTime() {
            return heartTime;
        }

        public void setHeartTime(long heartTime) {
            this.heartTime = heartTime;
        }
    }
}
