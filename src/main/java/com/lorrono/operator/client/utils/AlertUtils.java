/*
 * Builds and shows a two-button dialog from a configurable title, message and button labels, and
 * routes button taps to an IClickButton callback. The title and button labels have Chinese
 * defaults. The setters must be called before displayDiago, because their values are read only
 * when the dialog is built. closeDialog and isShowDiglog act on the dialog most recently built.
 */
package com.lorrono.operator.client.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

public class AlertUtils {
    private  AlertDialog alertDialog;
    private String title = "提示";
    private String msg;
    private String ensureButton = "去设置";
    private String negativeButton = "取消";

    public void setMsg(String msg) {
        this.msg = msg;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    private String content;
    public void setContent(String content) {
        this.content = content;
    }
    public void setEnsureButton(String ensureButton) {
        this.ensureButton = ensureButton;
    }
    public void setNegativeButton(String negativeButton) {
        this.negativeButton = negativeButton;
    }


    public void displayDiago(Context context, final IClickButton iClickButton) {
        // Both buttons get null listeners here and real ones in onShow, so a tap does not dismiss
        // the dialog by itself; each handler dismisses it after the callback runs.
        alertDialog = new AlertDialog.Builder(context).setTitle(title)//设置对话框标题
                .setMessage(msg)//设置显示的内容
                .setPositiveButton(ensureButton, null)
                .setNegativeButton(negativeButton, null).create();

        // getButton returns the buttons only once the dialog is shown, which is why the click
        // handlers are attached in this listener.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (iClickButton != null) {
                            iClickButton.ensure();
                            alertDialog.dismiss();
                        }
                    }
                });
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (iClickButton != null)
                        {
                            iClickButton.cancel();
                            alertDialog.dismiss();
                        }
                    }
                });
            }
        });
        // A touch outside the dialog does not close it, so the user has to choose a button.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    public interface IClickButton {
        void ensure();

        void cancel();
    }

    public void closeDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }
    /**
     * Returns false until displayDiago has built a dialog, and otherwise reports whether that
     * dialog is on screen.
     */
    public boolean isShowDiglog() {
        if (alertDialog == null) {
            return false;
        } else {
            return alertDialog.isShowing();
        }
    }

}
