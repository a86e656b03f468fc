package com.lorrono.operator.client.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast;
    private static Context toastContext;

    /**
     * Shows msg in the one shared toast, replacing the text still showing instead of queueing.
     */
    public static void SingleToastUtil(Context context, String msg) {
        Context appContext = context.getApplicationContext();
        if (toast == null || toastContext != appContext) {
            toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
            toastContext = appContext;
        } else {
            toast.setText(msg);
        }
        toast.show();
    }
}
