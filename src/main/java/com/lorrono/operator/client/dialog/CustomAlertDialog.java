/*
 * Builds and shows a modal AlertDialog with a title, a message and two buttons, and routes clicks
 * to an IClickButton. The setters only change fields, and displayDiago reads those fields when it
 * builds the dialog, so changes apply on the next call. The dialog is kept in a field, so
 * closeDialog and isShowDialog act on the most recent one.
 */
package com.lorrono.operator.client.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

public class CustomAlertDialog {
    private String title = "提示";
    private String content;
    private String msg;
    private String ensureButton = "去设置";
    private String negativeButton = "退出";
    private AlertDialog alertDialog;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEnsureButton(String ensureButton) {
        this.ensureButton = ensureButton;
    }

    public void setNegativeButton(String negativeButton) {
        this.negativeButton = negativeButton;
    }

    /**
     * Each call builds a new dialog and replaces alertDialog, so closeDialog can no longer reach
     * an earlier one.
     */
    public void displayDiago(Context context, final IClickButton iClickButton) {
        alertDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(ensureButton,null).setNegativeButton(negativeButton,null)
                .create();
        // Own click listeners so that the positive button does not close the dialog
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The buttons exist only once the dialog is shown, so they are looked up here
                // rather than after create.
                Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button buttons = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The positive button calls ensure and leaves the dialog open; it closes
                        // only through closeDialog or the negative button.
                        if(iClickButton!=null){
                            iClickButton.ensure();
                        }
                    }
                });
                buttons.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a null callback, this button neither notifies nor dismisses.
                        if(iClickButton!=null){
                            iClickButton.cancel();
                            alertDialog.dismiss();

                        }
                    }
                });
            }
        });
        // Neither outside touches nor the back key close the dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    public void closeDialog(){
        // Does nothing if displayDiago has never run.
        if(alertDialog==null){
            return;
        }
        alertDialog.dismiss();
    }
    public boolean isShowDialog() {
        if (alertDialog == null) {
            return false;
        }
        return alertDialog.isShowing();
    }
    public interface IClickButton {
        void ensure();
        void cancel();
    }

}
