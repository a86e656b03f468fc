/*
 * Runs a device-maintenance flow in two forms. The two-argument constructor shows a form for a
 * phone number and a problem description; confirming it posts both, with the device id, to the
 * maintenance endpoint. The three-argument constructor shows a yes/no alert; confirming it sends a
 * PUT to the same endpoint plus the device id to end maintenance. On success, both paths set the
 * cached device's maintain id, refresh the device list fragment tagged "left" and MainActivity's
 * map model, then finish the Activity passed in as context, which must therefore be an Activity.
 */
package com.lorrono.operator.client.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.NetUrl;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.bean.BindCarNumber;
import com.lorrono.operator.client.bean.DeviceMsg;
import com.lorrono.operator.client.manager.DeviceWarpManager;
import com.lorrono.operator.client.ui.MainActivity;
import com.lorrono.operator.client.ui.fragment.DeviceListFragment;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * Serves as the click listener for the form's confirm and cancel views.
 */
public class WeihuDiagoUtils implements android.view.View.OnClickListener {
    /**
     * Only the two-argument constructor creates this, so showDigio and disDigio apply only to the
     * form flow.
     */
    private Dialog dialog;
    public Context context;
    private String mobile;
    private String description;
    public String mDeviceId;
    /**
     * Despite their names, this field holds the phone number and the next one holds the problem
     * description.
     */
    private EditText ed_login_name ;
    private EditText ed_login_password ;

    public IResult iResult ;
    /**
     * Inflates the form, routes both buttons to onClick, and shows the dialog at once, so building
     * the object is enough to display it.
     */
    public WeihuDiagoUtils(final Context context, final String mDeviceId) {
        this.context = context ;
        this.mDeviceId = mDeviceId ;
        View weihuDevice = LayoutInflater.from(context).inflate(R.layout.diglog_weihu_device, null);
        ed_login_name = (EditText) weihuDevice.findViewById(R.id.ed_login_name);
        ed_login_password = (EditText) weihuDevice.findViewById(R.id.ed_login_password);
        weihuDevice.findViewById(R.id.tv_ensure).setOnClickListener(this);
        weihuDevice.findViewById(R.id.tv_cance).setOnClickListener(this);
        dialog = new Dialog(context, R.style.style_loading_dialog);
        dialog.setContentView(weihuDevice);
        showDigio();
    }

    /**
     * Creates no form dialog and leaves the mDeviceId field unset; the id reaches cancleDevice
     * through the anonymous callback instead.
     */
    public WeihuDiagoUtils(Context context, String mDeviceId, String s) {
        this.context = context ;
        final AlertUtils alertUtils = new AlertUtils();
        alertUtils.setTitle("提示");
        alertUtils.setMsg("是否取消维护");
        alertUtils.setEnsureButton("确定");
        alertUtils.setNegativeButton("取消");
        // Both buttons close the alert first; only ensure goes on to send the request.
        alertUtils.displayDiago(context, new AlertUtils.IClickButton() {
            @Override
            public void ensure() {
                alertUtils.closeDialog();
                cancleDevice(mDeviceId);
            }

            @Override
            public void cancel() {
                alertUtils.closeDialog();
            }
        });
    }

    public void showDigio() {
        dialog.show();
    }

    public void disDigio() {
        dialog.dismiss();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ensure:
                // The first empty field shows a toast and returns while the dialog stays open, so
                // the user can correct it and confirm again.
                if (TextUtils.isEmpty(ed_login_name.getText().toString())) {
                    ToastUtils.SingleToastUtil(context,"电话不能为空");
                    return ;
                }
                if (TextUtils.isEmpty(ed_login_password.getText().toString())) {
                    ToastUtils.SingleToastUtil(context,"问题描述不能为空");
                    return ;
                }
                // The values are stored in fields because maintainDevice reads them from there
                // rather than taking arguments.
                mobile = ed_login_name.getText().toString();
                description = ed_login_password.getText().toString();
                maintainDevice();
                break;
            case R.id.tv_cance:
                dialog.dismiss();
                break;
        }
    }

    public interface IResult {
        void onFaid();

        void onSuccess();
    }

    /**
     * Sends a JSON body such as {"mobile":"…","description":"…","deviceId":42}. The id "42" is
     * parsed to the number 42, so text that is not numeric throws NumberFormatException before any
     * request is made.
     */
    public void maintainDevice() {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("description", description);
        params.put("deviceId", Integer.parseInt(mDeviceId));
        OkHttpHelper.postAsyn(NetUrl.maintains, new Gson().toJson(params), new OkHttpHelper.ResultCallback<BindCarNumber>() {
            @Override
            public void onBefore(Request request) {
                // onBefore and onAfter wrap the request in a wait popup.
                DisplayUtils.inItPopwin(context, context.getString(R.string.pleasewait));
            }

            @Override
            public void onAfter() {
                DisplayUtils.closePopwindow();
            }

            @Override
            public void onError(Request request, Exception e) {
                // The form stays open after a failure, so the user can retry.
                ToastUtils.SingleToastUtil(context, context.getString(R.string.operation_failed));
            }

            @Override
            public void onResponse(BindCarNumber response) {
                // Only code 0 means the server took the device into maintenance.
                if (response.getCode() != 0) {
                    ToastUtils.SingleToastUtil(context, context.getString(R.string.operation_failed));
                    return;
                }
                Map<String, DeviceMsg.DataBean> deviceMap = DeviceWarpManager.getDeviceWarpManager().getDeviceMap();
                // The value 100 marks the device as under maintenance; cancleDevice sets -1 to
                // clear it.
                deviceMap.get(mDeviceId).setMaintainId(100);
                MainActivity mainActivity = (MainActivity) AppManager.getInstance().getActivity(MainActivity.class);
                // Both success paths find the device list through the fragment tag "left" in
                // MainActivity.
                DeviceListFragment deviceListFragment = (DeviceListFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("left");
                deviceListFragment.deviceListModel.notifyDeviceMsg();
                mainActivity.mapModel.setweihu(mDeviceId);
                // The dialog is dismissed before its Activity finishes, so its window does not
                // outlive that Activity.
                dialog.dismiss();
                ((Activity)context).finish();
            }
        });
    }

    /**
     * Sends a PUT with an empty body to the endpoint path ending in the device id. It has no wait
     * popup, and there is no form dialog to dismiss.
     */
    public void cancleDevice(final String mDeviceId) {
        OkHttpHelper.putAsyn(NetUrl.maintains + "/" + mDeviceId, "", new OkHttpHelper.ResultCallback<BindCarNumber>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtils.SingleToastUtil(context, context.getString(R.string.operation_failed));
            }

            @Override
            public void onResponse(BindCarNumber response) {
                if (response.getCode() != 0) {
                    ToastUtils.SingleToastUtil(context, context.getString(R.string.operation_failed));
                    return;
                }
                Map<String, DeviceMsg.DataBean> deviceMap = DeviceWarpManager.getDeviceWarpManager().getDeviceMap();
                // The value -1 undoes the 100 set by maintainDevice.
                deviceMap.get(mDeviceId).setMaintainId(-1);
                MainActivity mainActivity = (MainActivity) AppManager.getInstance().getActivity(MainActivity.class);
                DeviceListFragment deviceListFragment = (DeviceListFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("left");
                deviceListFragment.deviceListModel.notifyDeviceMsg();
                mainActivity.mapModel.setweihu(mDeviceId);
                ((Activity)context).finish();
            }
        });
    }
}
