/*
 * Requests runtime permissions through XXPermissions for one activity and reports the outcome
 * through IPermission. If the request is fully granted, OnGranted fires. If permissions are denied
 * for good, the denied list is stored in mDenied and one shared dialog names them. Choosing ensure
 * opens the system settings and sets isFirstSetPermission to false. After that, checkPermissions
 * re-tests the stored list. It fires OnGranted once everything is granted. Otherwise it shows the
 * dialog again, naming only what is still missing.
 */
package com.lorrono.operator.client.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.dialog.CustomAlertDialog;
import com.lorrono.operator.client.utils.PermissionNameUtils;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    Activity activity;
    List<String> mDenied;
    IPermission iPermission;
    private CustomAlertDialog customAlertDialog = new CustomAlertDialog();
    public PermissionManager(Activity activity , IPermission iPermission) {
        this.activity = activity;
        this.iPermission = iPermission;
    }
    /**
     * Stays true until the user picks ensure, and while it is true checkPermissions returns at
     * once.
     */
    private boolean isFirstSetPermission = true;
    /**
     * A partial grant or a non-permanent denial triggers no callback at all. Only isAll or quick
     * leads to an action.
     */
    public void rquestPermission(String ... permission){
        XXPermissions.with(activity)
                // 申请多个权限
                .constantRequest()
                .permission(permission)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        if(isAll){
                            iPermission.OnGranted();
                            return;
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        if(quick){
                            // Stores the list itself, not a copy. checkPermissions later swaps it
                            // for a list that holds only the permissions still missing.
                            mDenied = denied;
                            List<String> list = PermissionNameUtils.transformText(activity, denied);
                            String message = activity.getString(R.string.message_permission_always_failed, TextUtils.join("\n", list));
                            displayDiago(activity,message,iPermission);
                            return;
                        }
                    }
                });
    }

    /**
     * Reuses the single dialog instance, so each call overwrites its title and message.
     */
    private  void  displayDiago(Context context, String message,IPermission iPermission){
        customAlertDialog.setTitle( context.getString(R.string.title_dialog));
        customAlertDialog.setMsg(message);
        customAlertDialog.displayDiago(context, new CustomAlertDialog.IClickButton() {
            @Override
            public void ensure() {
                isFirstSetPermission = false;
                XXPermissions.gotoPermissionSettings(context,true);
                closeDiago();
            }

            @Override
            public void cancel() {
                // When a listener exists, the dialog is left open after onDenied. Only a null
                // listener closes it here.
                if(iPermission==null) {
                    closeDiago();
                    return;
                }
                    iPermission.onDenied();
            }
        });
    }

    public void closeDiago(){
            customAlertDialog.closeDialog();
    }

    /**
     * For example, if the camera and location were denied and only the camera has since been
     * granted in settings, mDenied shrinks to location alone and the dialog is shown again.
     */
    public void checkPermissions(){
        if(mDenied==null||isFirstSetPermission){
            return;
        }
        List<String> mDenieds = new ArrayList<>();
        for(int i=0;i<mDenied.size();i++){
            String pemission = mDenied.get(i);
            boolean hasPermission = XXPermissions.isHasPermission(activity, pemission);
            if(!hasPermission){
                mDenieds.add(pemission);
            }

        }
            // Every permission that was denied is now granted, so the list is dropped, the dialog
            // closes and OnGranted fires once.
            if(mDenieds.size()==0){
                mDenied = null;
                customAlertDialog.closeDialog();
                iPermission.OnGranted();
                return;
            }
           mDenied = mDenieds;
            List<String> list = PermissionNameUtils.transformText(activity, mDenied);
            String message = activity.getString(R.string.message_permission_always_failed, TextUtils.join("\n", list));
            displayDiago(activity,message,iPermission);

    }

   public interface IPermission{
       void  OnGranted();
        void onDenied();
   }



}
