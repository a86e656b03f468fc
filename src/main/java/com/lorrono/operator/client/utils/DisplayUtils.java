/*
 * Holds two separate pieces of shared UI state: a ProgressDialog used as a busy indicator by
 * inItPopwin and closePopwindow, and the most recent PopupWindow. showPopwindow dims the host
 * window to half opacity and shows the content at its bottom with an animation. showTopPopwindow
 * leaves the window undimmed, drops the content below an anchor view, and notifies the caller when
 * it closes. Both restore full opacity on dismiss. Each call replaces the stored static reference,
 * so closePopwindow dismisses only the latest progress dialog.
 */
package com.lorrono.operator.client.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lorrono.operator.client.R;

public class DisplayUtils {

    private static PopupWindow popupWindow;
    private static ProgressDialog progressDialog;
    IclosePopwindow iclosePopwindow;

    /**
     * The context must be an Activity for the width lookup. The dialog is shown before its window
     * attributes change to 80% opacity and 60% of the display width; a 1080 px display gives 648
     * px.
     */
    public static ProgressDialog inItPopwin(final Context context, String message) {
        progressDialog = new ProgressDialog(context);
        progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);//点击进度条以外的位置，不取消
        progressDialog.setCancelable(true);//点击BACK时，取消
        progressDialog.show();

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        display.getHeight();
        WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
        params.alpha = 0.8f;
        params.width = (int) (width*0.6);
        progressDialog.getWindow().setAttributes(params);
        return progressDialog;
    }

    public static void closePopwindow() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * 设置popwindow的动画
     *
     * @param popupWindow
     * @param paView
     * @param window
     */
    private static void initpopwindow(final PopupWindow popupWindow, View paView,
                                      Window window, View view) {
        popupWindow.setAnimationStyle(R.style.anim_popup_dir);
        // A background drawable lets outside touches and the back key dismiss the popup on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams params = window.getAttributes();
        // Dims the host window to half opacity; the dismiss listener from showPopwindow sets it
        // back to 1.
        params.alpha = 0.5f;
        window.setAttributes(params);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(paView);
        // A view that already has a parent cannot be placed in the popup, so it is detached before
        // showing, which lets the same content view be reused.
        if (paView.getParent() != null) {
            ViewGroup vg = (ViewGroup) (paView.getParent());
            vg.removeView(paView);
        }
        // Shown along the bottom edge of the window that holds view.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }

    /**
     * 初始化popwindow
     */
    public static PopupWindow showPopwindow(final View paView, final Window window,
                                            View view) {
        // The first argument is the popup content. The third is a view of the host window, which
        // the popup is shown in. Full width, height wraps the content.
        popupWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 1f;
                window.setAttributes(params);
            }
        });
        initpopwindow(popupWindow, paView, window, view);
        return popupWindow;
    }

    public static PopupWindow showTopPopwindow(final View paView, final Window window, View view, IclosePopwindow
            iclosePopwindow) {
        popupWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 1f;
                window.setAttributes(params);
                // The caller's close callback runs after the opacity is restored, so
                // iclosePopwindow must be non-null.
                iclosePopwindow.close();
            }
        });
        initpopwindowTop(popupWindow, paView, window, view);
        return popupWindow;
    }

    public interface IclosePopwindow {
        void close();
    }

    private static void initpopwindowTop(final PopupWindow popupWindow,
                                         View paView, Window window, View view) {
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams params = window.getAttributes();
        // Unlike the bottom popup, the host window stays fully opaque here.
        params.alpha = 1f;
        window.setAttributes(params);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(paView);
        if (paView.getParent() != null) {
            ViewGroup vg = (ViewGroup) (paView.getParent());
            vg.removeView(paView);
        }
        // Places the content directly below the anchor view, aligned to its left edge.
        popupWindow.showAsDropDown(view);

    }
}
