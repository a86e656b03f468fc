/*
 * Asks the package manager for the context's own package with flags 0, the minimum, and returns
 * its versionName; a null name is treated the same as a failed lookup.
 */
package com.lorrono.operator.client.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersionUtils {

    /**
     * The installed versionName, or "" when it cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
