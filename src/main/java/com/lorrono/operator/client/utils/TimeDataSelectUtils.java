/*
 * Lets the user pick a start and end time for a history track in a dialog and, in Baidu-map mode,
 * requests the track. Tapping either time field hides the dialog and opens a PickTimeUtils popup,
 * whose result is written back to that field; when the popup closes, the dialog is shown again.
 * Confirming checks that both fields are filled, turns them into full "yyyy-MM-dd HH:mm:ss" bounds
 * and calls HistoryTrackUtils.historicalTrack with the device bean from the first constructor. The
 * second constructor sets Google-map mode, where confirming only closes the dialog.
 */
package com.lorrono.operator.client.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.bean.DevicePositionBean;
import com.lorrono.operator.client.ui.MainActivity;

/**
 * 历史轨迹时间选择
 */

public class TimeDataSelectUtils implements View.OnClickListener {
    private final MainActivity mainActivity;
    private final Dialog dialog;
    private final View view;
    private final TextView endTime_tv;
    private final TextView startTime_tv;
    Context context;
    private DatePickerDialog datePickerDialog;
    public ISelectedTime iSelectedTime;
    View bottomView;
    private final String timeToase;
    private DevicePositionBean.DataBean mdataBean;
    /**
     * Set to GOOGLEMAP only by the constructor that takes a device id; BAIDUMAP is the only mode
     * in which confirming requests a track.
     */
    private int type = 0;//默认百度地图
    private static int GOOGLEMAP = 1;
    private static int BAIDUMAP = 0;
    private String deviceID;


    /**
     * context must be a MainActivity, or the cast below throws ClassCastException.
     */
    public TimeDataSelectUtils(Context context, DevicePositionBean.DataBean dataBean, View bottomView) {
        this.context = context;
        this.bottomView = bottomView;
        this.mdataBean = dataBean;
        mainActivity = (MainActivity) context;
        dialog = new Dialog(context, R.style.style_loading_dialog);
        view = LayoutInflater.from(context).inflate(
                R.layout.dialog_picktime, null);
        endTime_tv = (TextView) view.findViewById(R.id.endTime);
        startTime_tv = (TextView) view.findViewById(R.id.startTime);
        view.findViewById(R.id.tv_ensure).setOnClickListener(this);
        view.findViewById(R.id.tv_cance).setOnClickListener(this);
        endTime_tv.setOnClickListener(this);
        startTime_tv.setOnClickListener(this);
        dialog.setContentView(view);
        timeToase = context.getResources().getString(R.string.timeToast);
    }

    public TimeDataSelectUtils(Context context, String deviceID) {
        this.type = GOOGLEMAP;
        this.context = context;
        // With no bottom view from the caller, popups are anchored to the activity's content root,
        // so context must also be an Activity.
        this.bottomView = ((Activity) context).findViewById(android.R.id.content);//获取布局View
        this.deviceID = deviceID;
        mainActivity = (MainActivity) context;
        dialog = new Dialog(context, R.style.style_loading_dialog);
        view = LayoutInflater.from(context).inflate(
                R.layout.dialog_picktime, null);
        endTime_tv = (TextView) view.findViewById(R.id.endTime);
        startTime_tv = (TextView) view.findViewById(R.id.startTime);
        view.findViewById(R.id.tv_ensure).setOnClickListener(this);
        view.findViewById(R.id.tv_cance).setOnClickListener(this);
        endTime_tv.setOnClickListener(this);
        startTime_tv.setOnClickListener(this);
        dialog.setContentView(view);
        timeToase = context.getResources().getString(R.string.timeToast);
    }

    @Override
    public void onClick(View v) {
        // Both time fields dismiss the dialog while the popup is up; the popup's dismiss listener
        // in checkDateTime shows it again.
        if (v.getId() == R.id.startTime) {
            dialog.dismiss();
            checkDateTime(0, bottomView);
        } else if (v.getId() == R.id.endTime) {
            checkDateTime(1, bottomView);
            dialog.dismiss();
        } else if (v.getId() == R.id.tv_ensure) {
            if (TextUtils.isEmpty(endTime_tv.getText()) || TextUtils.isEmpty(startTime_tv.getText())) {
                ToastUtils.SingleToastUtil(context, timeToase);
                return;
            }
            String s = startTime_tv.getText().toString();
            String e = endTime_tv.getText().toString();
            String startTime = formatDate(s, 0);//开始时间
            String endTime = formatDate(e, 1);//结束时间

            // mdataBean is set only by the first constructor, which is also the only one that
            // leaves type at BAIDUMAP.
            if (type == BAIDUMAP)
                HistoryTrackUtils.historicalTrack(mdataBean.getDeviceId(), startTime, endTime, mdataBean, context);
            dialog.dismiss();
        } else if (v.getId() == R.id.tv_cance) {
            dialog.dismiss();
        }
    }

    /**
     * @param time
     * @param type 0 为开始时间 1为结束时间
     */
    public String formatDate(String time, int type) {
        // Each part is parsed as a number and zero-padded back to two digits, so month 3, day 5,
        // hour 9 and minute 7 become "03", "05", "09" and "07", and with type 1 the time ends as
        // "09:07:59". Text without a space, two dashes and a colon makes the splits or the parsing
        // throw.
        String[] strings = time.split(" ");//格式 yyyy-MM-dd HH:mm
        String[] startString = strings[0].split("-");
        int year = Integer.parseInt(startString[0]);
        int month = Integer.parseInt(startString[1]);
        int day = Integer.parseInt(startString[2]);
        String[] timStrings = strings[1].split(":");
        int hour = Integer.parseInt(timStrings[0]);
        int minutes = Integer.parseInt(timStrings[1]);
        String formDataString;
        if (month < 10)
            formDataString = year + "-" + "0" + month;
        else
            formDataString = year + "-" + month;
        if (day < 10)
            formDataString = formDataString + "-" + "0" + day;
        else
            formDataString = formDataString + "-" + day;


        String endString;
        if (hour < 10) endString = "0" + hour;
        else endString = hour + "";

        if (minutes < 10) endString = endString + ":" + "0" + minutes;
        else endString = endString + ":" + minutes;

        // Start gets second 00 and end gets second 59, so the range includes the whole end minute.
        if (type == 0)
            endString = endString + ":" + "00";
        else endString = endString + ":" + "59";
        formDataString = formDataString + " " + endString;
        return formDataString;
    }


    public void showTimeSelectView() {
        dialog.show();
    }

    public void closeView() {
        dialog.dismiss();
    }

    public void checkDateTime(int type, View view) {
        PickTimeUtils pickTimeUtils = new PickTimeUtils(context);
        String s = null;
        if (type == 0)//相当于第一个按钮
            s=null;
        else {
            // For the end picker, the date part of the start text (before the space) is passed on.
            // If start is still empty, this is an empty string.
            s=startTime_tv.getText().toString().split(" ")[0];
        }
        PopupWindow popupWindow = pickTimeUtils.showPopwindow(view, type, s, new PickTimeUtils.IPickTime() {
            @Override
            public void onComplete(String time, int type) {
                // This type belongs to the popup and decides which field gets the chosen time.
                if (type == 0) {
                    startTime_tv.setText(time);

                } else {//第二个按钮选择时间
                    endTime_tv.setText(time);
                }
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs whether or not a time was chosen, so closing the popup always returns to
                // the dialog.
                dialog.show();
            }
        });
    }

    public interface ISelectedTime {
        void selectDate(int year, int monthOfYear, int dayOfMonth);

        void selectTime(int hourOfDay, int minuteOfHour);
    }
}
