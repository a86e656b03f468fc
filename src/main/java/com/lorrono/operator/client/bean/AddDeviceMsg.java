/*
 * Gson-read reply holding an integer code and an integer data value, readable only through
 * getters.
 */
package com.lorrono.operator.client.bean;

public class AddDeviceMsg {
    private int code;
    private int data;

    public int getCode() {
        return code;
    }

    public int getData() {
        return data;
    }
}
