/*
 * Reads widthPixels and heightPixels from the given context's resource display metrics on each
 * call, with nothing cached.
 */
package com.lorrono.operator.client.utils;

import android.content.Context;

/**
 * Screen size in pixels.
 */
public class PixelsUtils {

    public static int getWith(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHigh(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
