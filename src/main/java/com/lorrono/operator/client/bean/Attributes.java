/*
 * Plain data holder for a device's reported attributes, with a getter and setter per field and no
 * other logic.
 */
package com.lorrono.operator.client.bean;

public class Attributes {
    private String alarm;
    private boolean  defense;

    /**
     * Battery, voltage and rssi start at -1, so their getters return -1 for any value never set;
     * sat starts at 0.
     */
    private float battery = -1,voltage=-1;
    private boolean ignition;
    private String raw;
    private int rssi = -1, sat;
    private float todaytrip;
    private double  trip;

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public float getVoltage() {
        return voltage;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    public boolean isDefense() {
        return defense;
    }

    public void setDefense(boolean defense) {
        this.defense = defense;
    }

    public float getBattery() {
        return battery;
    }

    /**
     * Takes an int although the field is a float: setBattery(85) stores 85.0, and a fractional
     * value cannot be passed here.
     */
    public void setBattery(int battery) {
        this.battery = battery;
    }

    public boolean isIgnition() {
        return ignition;
    }

    public void setIgnition(boolean ignition) {
        this.ignition = ignition;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getSat() {
        return sat;
    }

    public void setSat(int sat) {
        this.sat = sat;
    }

    public float getTodaytrip() {
        return todaytrip;
    }

    /**
     * As with setBattery, the int argument widens to the float field; for example, 12 becomes
     * 12.0.
     */
    public void setTodaytrip(int todaytrip) {
        this.todaytrip = todaytrip;
    }

    public double getTrip() {
        return trip;
    }

    public void setTrip(double trip) {
        this.trip = trip;
    }
}
