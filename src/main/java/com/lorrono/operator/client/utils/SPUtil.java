/*
 * initApp must run before put or get, which both use the one private preferences file named after
 * the package.
 */
package com.lorrono.operator.client.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings; values are stored as strings.
 */
public class SPUtil {
    private static SharedPreferences preferences;

    public static void initApp(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        // commit writes synchronously, so put blocks until the value is on disk.
        preferences.edit().putString(key, String.valueOf(value)).commit();
    }

    public static Object get(String key, Object defaultValue) {
        return preferences.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
