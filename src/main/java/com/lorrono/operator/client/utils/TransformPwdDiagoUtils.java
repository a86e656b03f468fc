/*
 * Shows a dialog as soon as it is built that asks for an account name and password, then transfers
 * the device to that account. Confirming checks that neither field is empty, keeps both values and
 * sends them as a JSON PUT to NetUrl.tranfromDevice followed by the device id, with a loading
 * popup from onBefore to onAfter. A response code of 0 closes the dialog, refreshes the device
 * list fragment in MainActivity and finishes the hosting activity. Any other code, or a failed
 * request, shows the operation-failed message.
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
import com.lorrono.operator.client.api.base.BaseActivity;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.bean.BindCarNumber;
import com.lorrono.operator.client.ui.MainActivity;
import com.lorrono.operator.client.ui.fragment.DeviceListFragment;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * 设备转移弹窗
 */

public class TransformPwdDiagoUtils implements View.OnClickListener {
    private final EditText ed_login_password;
    public Context context;
    public IResult iResult;
    private final Dialog dialog;
    public String mDeviceId;
    private EditText ed_login_name;
    private EditText ed_login_name1;
    /**
     * The entered name; removeDevice sends it as both phone and account.
     */
    private String text;
    private String pwd;

    public TransformPwdDiagoUtils(Context context, String mDeviceId) {
        this.context = context;
        this.mDeviceId = mDeviceId;
        View view = LayoutInflater.from(context).inflate(
                R.layout.diglog_remove_device, null);

        ed_login_name = (EditText) view.findViewById(R.id.ed_login_name);
        ed_login_password = (EditText) view.findViewById(R.id.ed_login_password);

        view.findViewById(R.id.tv_ensure).setOnClickListener(this);
        view.findViewById(R.id.tv_cance).setOnClickListener(this);

        dialog = new Dialog(context, R.style.style_loading_dialog);
        dialog.setContentView(view);
        // Creating the object is enough to show the dialog; showDigio only needs calling again
        // after disDigio.
        showDigio();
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

                // The name is checked before the password. The first empty one stops with its own
                // toast and leaves the dialog open.
                if (TextUtils.isEmpty(ed_login_name.getText().toString())) {
                    ToastUtils.SingleToastUtil(context, "用户名不能为空");
                    return;
                }

                if (TextUtils.isEmpty(ed_login_password.getText().toString())) {
                    ToastUtils.SingleToastUtil(context, "密码不能为空");
                    return;
                }

                text = ed_login_name.getText().toString();
                pwd = ed_login_password.getText().toString();
                //转移设备
                removeDevice();

                break;
            case R.id.tv_cance:
                dialog.dismiss();
                break;
        }
    }

    /**
     * Must run after onClick has stored text and pwd, which it sends.
     */
    public void removeDevice() {

        Map<String, Object> map = new HashMap<>();
        map.put("phone", text);
        map.put("password", pwd);
        map.put("account", text);
        // The device id is appended straight onto the URL, and the body is the map serialised by
        // Gson.
        OkHttpHelper.putAsyn(NetUrl.tranfromDevice + mDeviceId,
                new Gson().toJson(map),
                new OkHttpHelper.ResultCallback<BindCarNumber>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtils.SingleToastUtil(context, context.getString(R.string.operation_failed));
                    }

                    @Override
                    public void onResponse(BindCarNumber response) {  //只用code
                        int code = response.getCode();
                        // Only code 0 counts as success. Any other code leaves the dialog open
                        // and says the transfer failed.
                        if (code == 0) {
                            dialog.dismiss();
                            ToastUtils.SingleToastUtil(context, "转移成功");
                            // Needs MainActivity to be registered with AppManager and to hold a
                            // DeviceListFragment under the tag "left"; otherwise the cast or the
                            // call fails.
                            BaseActivity mainActivity = (BaseActivity) AppManager.getInstance().getActivity(MainActivity.class);
                            DeviceListFragment deviceListFragment = (DeviceListFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("left");
                            // After the list is refreshed, context, which must be an Activity, is
                            // finished.
                            deviceListFragment.notifyData();
                            ((Activity) context).finish();

                        } else {
                            ToastUtils.SingleToastUtil(context, context.getString(R.string.operation_failed));
                        }

                    }

                    @Override
                    public void onBefore(Request request) {
                        DisplayUtils.inItPopwin(context, context.getString(R.string.pleasewait));
                    }

                    @Override
                    public void onAfter() {
                        DisplayUtils.closePopwindow();
                    }
                });
    }

    /**
     * 接口回调
     */
    public interface IResult {
        void onSuccess();

        void onFaid();
    }
}
