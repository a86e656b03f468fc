/*
 * Carries only an integer code, read through getCode, with no setter.
 */
package com.lorrono.operator.client.bean;

public class UpdateFence {
    private int code;

    public int getCode() {
        return code;
    }
}
