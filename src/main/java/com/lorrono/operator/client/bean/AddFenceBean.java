/*
 * Gson-read reply that keeps only an integer code; Gson skips any other keys.
 */
package com.lorrono.operator.client.bean;

public class AddFenceBean {
    private int code;

    public int getCode() {
        return code;
    }
}
