/*
 * Holds just the integer code of a reply; Gson drops any other keys when parsing into it.
 */
package com.lorrono.operator.client.bean;

public class BindCarNumber {
    private int code;

    public int getCode() {
        return code;
    }
}
