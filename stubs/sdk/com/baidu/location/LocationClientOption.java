// Stand-in for the Baidu location SDK: client settings (only the scan span has an effect).
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setAddrType(String addrType) {
    }

    public void setProdName(String prodName) {
    }

    public void disableCache(boolean disableCache) {
    }

    public void setPriority(int priority) {
    }
}
