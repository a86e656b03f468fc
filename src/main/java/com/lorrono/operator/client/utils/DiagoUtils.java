/*
 * Prompts for a name in a dialog shown from the constructor and binds a stocked device under that
 * name. On confirm, bindCarNumber posts the name, together with the imei, typeId, stock id and sim
 * from the given DeviceId, as JSON to NetUrl.BINDDEVICE plus the stock id. A progress dialog from
 * DisplayUtils is shown around the request. A response code of 0 dismisses the dialog, opens
 * DeviceMessageActivity with the new device id and the posted fields, and may reload all devices.
 * It then finishes the host Activity.
 */
package com.lorrono.operator.client.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.HttpManager;
import com.lorrono.operator.client.api.NetUrl;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.bean.AddDeviceMsg;
import com.lorrono.operator.client.bean.DeviceId;
import com.lorrono.operator.client.ui.DeviceMessageActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class DiagoUtils implements View.OnClickListener {
    private final EditText car_code;
    private final Dialog dialog;
    public Context context;
    public DeviceId mDeviceId;
    public DiagoUtils(Context context,DeviceId mDeviceId) {
        this.context = context;
        this.mDeviceId=mDeviceId;
      View  dialog_v = LayoutInflater.from(context).inflate(R.layout.diglog_addcarnum, null);
        car_code = (EditText) dialog_v.findViewById(R.id.car_code);
        dialog_v.findViewById(R.id.tv_ensure).setOnClickListener(this);
        dialog_v.findViewById(R.id.tv_cance).setOnClickListener(this);
        dialog = new Dialog(context, R.style.style_loading_dialog);
        dialog.setContentView(dialog_v);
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
            case R.id.tv_cance:
                dialog.dismiss();
                break;
            case R.id.tv_ensure:
                // Empty text shows the carnotnull message and keeps the dialog open.
                if (TextUtils.isEmpty(car_code.getText())) {
                    ToastUtils.SingleToastUtil(context,context.getString(R.string.carnotnull));
                } else {
                    String s = car_code.getText().toString();
                    bindCarNumber(mDeviceId,s);
                }
                break;
        }
    }

    public IResult iResult;

    public interface IResult {
        void onSuccess();
        void onFaid();
    }
    /**
     * deviceName is the entered text, and deviceId.getData() must be non-null because each field
     * is read from it.
     */
    public void bindCarNumber(DeviceId deviceId, final String deviceName) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", deviceName);
        map.put("imei", deviceId.getData().getImei());
        map.put("typeId", deviceId.getData().getTypeId());
        map.put("stockId", deviceId.getData().getId());
        map.put("sim", deviceId.getData().getSim());
        String mapToJson = new Gson().toJson(map);
        // The stock id appears twice: in the path and as stockId in the body.
        OkHttpHelper.postAsyn(NetUrl.BINDDEVICE + deviceId.getData().getId(), mapToJson,
                new OkHttpHelper.ResultCallback<AddDeviceMsg>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtils.SingleToastUtil(context, context.getString(R.string.operation_failed));
                    }

                    @Override
                    public void onResponse(AddDeviceMsg response) {

                        // Any other code leaves the dialog open without a message.
                        if(response.getCode()==0){
                            dialog.dismiss();
                            ToastUtils.SingleToastUtil(context, context.getString(R.string.Addsuccess));
                      Intent intent = new Intent(context,DeviceMessageActivity.class);
                       intent.putExtra("deviceId",response.getData()+"");
                            // msg is the same field map that was posted, serialized again.
                            intent.putExtra("msg",new Gson().toJson(map));
                            // The new screen is started before the host is finished, and the
                            // finish call needs context to be an Activity.
                            context.startActivity(intent);
                            String token = SPUtil.get("token", "").toString();
                            //当前查看的是自己的车队时重新请求全部设备信息
                            if (TextUtils.isEmpty(HttpManager.shareToken) || token.equals(HttpManager.shareToken)) {
                                // Skipped while another fleet's shareToken is in use, so the
                                // device cache is not refilled with that fleet.
                                InitAllDeviceUtils.initDevice();
                            }
                            ((Activity)context).finish();
                        }
                    }
                    @Override
                    public void onBefore(Request request) {
                        // onBefore and onAfter open and close the progress dialog shared through
                        // DisplayUtils.
                        DisplayUtils.inItPopwin(context, context.getString(R.string.pleasewait));
                    }

                    @Override
                    public void onAfter() {
                        DisplayUtils.closePopwindow();
                    }
                });


    }

}
