/*
 * Passes straight through to PermissionUtils.transformText with the same arguments and returns its
 * list.
 */
package com.lorrono.operator.client.utils;

import android.content.Context;

import java.util.List;

public class PermissionNameUtils {

    public static List<String> transformText(Context context, List<String> permissions) {
        return PermissionUtils.transformText(context, permissions);
    }
}
