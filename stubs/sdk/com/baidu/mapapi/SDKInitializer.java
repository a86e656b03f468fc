// Stand-in for the Baidu map SDK: SDK start-up (nothing to initialise).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
