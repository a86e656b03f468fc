package com.lorrono.operator.client.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class MapToBean {

    /**
     * The object's own instance fields by name (the JSON keys of the beans), in a mutable map.
     */
    public static Map<String, Object> objectToMap(Object object) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (Field field : object.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            map.put(field.getName(), field.get(object));
        }
        return map;
    }
}
