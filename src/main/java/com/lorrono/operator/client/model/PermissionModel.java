/*
 * Requests runtime permissions through XXPermissions and tells an IPermissionModel whether they
 * were all granted. On any denial it also shows a dialog naming the denied permissions, whose
 * confirm button opens the app's permission settings and whose cancel button closes it. The
 * context must be an Activity, since the request casts it.
 */
package com.lorrono.operator.client.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.utils.AlertUtils;
import com.lorrono.operator.client.utils.PermissionUtils;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class PermissionModel {


    /**
     * One dialog helper reused for every denial.
     */
    private final AlertUtils alertUtils;
    Context context;
    IPermissionModel iPermissionModel;

    public PermissionModel(IPermissionModel iPermissionModel, Context context) {
        this.iPermissionModel = iPermissionModel;
        this.context = context;
        alertUtils = new AlertUtils();
    }

    /**
     * 申请危险权限
     */
    public void requestPermission(String... permission) {
        // Each denial callback builds a fresh message from that call's denied list.
        XXPermissions.with((Activity) context).constantRequest().permission(permission).request(new OnPermission() {
            // Only a full grant is reported; a partial one is followed by noPermission.
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                if (isAll) {
                    iPermissionModel.OnGranted();
                }
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
                iPermissionModel.onDenied();
                // Denied permissions are turned into readable names and joined one per line into
                // the message string.
                List<String> list = PermissionUtils.transformText(context, denied);
                String message = context.getString(R.string.message_permission_always_failed, TextUtils.join("\n", list));
                alertUtils.setMsg(message);
                alertUtils.setTitle(context.getString(R.string.title_dialog));
                alertUtils.displayDiago(context, new AlertUtils.IClickButton() {
                    @Override
                    public void ensure() {
                        XXPermissions.gotoPermissionSettings(context);
                    }

                    @Override
                    public void cancel() {
                        alertUtils.closeDialog();
                    }
                });

            }
        });

    }

    /**
     * Outcome callbacks: OnGranted only for a full grant, and onDenied before the settings dialog
     * appears.
     */
    public interface IPermissionModel {
        void OnGranted();

        void onDenied();
    }
}
