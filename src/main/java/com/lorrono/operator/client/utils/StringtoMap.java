/*
 * Declares addPart, which takes a key and a value and has an empty body.
 */
package com.lorrono.operator.client.utils;

public class StringtoMap {

    public void addPart(String key, String value) {
    }
}
