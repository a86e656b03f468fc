/*
 * Returns true only when the shared token in HttpManager is non-empty and equal to the token
 * stored under "token" through SPUtil; an empty shared token gives false.
 */
package com.lorrono.operator.client.utils;

import android.text.TextUtils;

import com.lorrono.operator.client.api.HttpManager;

public class AdjustIsSmallToken {
    public static boolean adjustToken() {
        String shareToken = HttpManager.shareToken;
        if (TextUtils.isEmpty(shareToken)) {
            return false;
        }
        String token = SPUtil.get("token", "").toString();
        if (shareToken.equals(token)) {
            return true;
        } else {
            return false;
        }
    }
}
