/*
 * Turns a list of permission constants into display labels read from the package manager.
 */
package com.lorrono.operator.client.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * The system's label of each permission (the constant's name when it has none), without
     * repeats.
     */
    public static List<String> transformText(Context context, List<String> permissions) {
        PackageManager packageManager = context.getPackageManager();
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            String name;
            try {
                name = packageManager.getPermissionInfo(permission, 0).loadLabel(packageManager).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // A permission the package manager does not know falls back to the text after its
                // last dot: android.permission.CAMERA gives CAMERA.
                name = permission.substring(permission.lastIndexOf('.') + 1);
            }
            // The linear contains check keeps the first occurrence and the input order, since
            // several permissions may share one label.
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
