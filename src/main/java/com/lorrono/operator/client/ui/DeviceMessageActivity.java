/*
 * Shows one device's details and lets the user edit them. onCreate reads the device id from the
 * intent, looks up its operator id in the DeviceWarpManager map and starts the detail request. The
 * detail reply fills the labels, then chains lookups that replace the numeric type id with a name:
 * the operator's alias table when operatorId is non-zero, otherwise the type list, and after
 * either one the group list. onClick launches editor and chooser activities, and onActivityResult
 * sends their results with PUT requests and reloads the detail. The fields data and
 * stringObjectMap hold the last loaded detail, and later edits read from them and send them.
 */
package com.lorrono.operator.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.HttpManager;
import com.lorrono.operator.client.api.NetUrl;
import com.lorrono.operator.client.api.base.AppBaseTitleBarActivity;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.bean.DeviceGroup;
import com.lorrono.operator.client.bean.DeviceMessageSingle;
import com.lorrono.operator.client.bean.DeviceMsg;
import com.lorrono.operator.client.bean.DeviceType;
import com.lorrono.operator.client.manager.DeviceWarpManager;
import com.lorrono.operator.client.utils.AdjustIsSmallToken;
import com.lorrono.operator.client.utils.AlertUtils;
import com.lorrono.operator.client.utils.DisplayUtils;
import com.lorrono.operator.client.utils.FontHelper;
import com.lorrono.operator.client.utils.InitAllDeviceUtils;
import com.lorrono.operator.client.utils.MapToBean;
import com.lorrono.operator.client.utils.SPUtil;
import com.lorrono.operator.client.utils.ToastUtils;
import com.lorrono.operator.client.utils.TransformPwdDiagoUtils;
import com.lorrono.operator.client.widget.SwitchView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息的activity
 */
public class DeviceMessageActivity extends AppBaseTitleBarActivity implements View.OnClickListener{

    /**
     * Taken from the "deviceId" intent extra. The delete and update URLs pass it through
     * Integer.parseInt, so those calls need a numeric string.
     */
    private String deviceId;
    private TextView device_name, device_code, device_phone, tv_device, text_rightTextView, tv_remarks;
    private JSONObject jsonObject;
    /**
     * Starts as an empty bean so that a click before the first reply still has a bean to put in
     * the edit intent. Each detail reply replaces it.
     */
    private DeviceMessageSingle.DataBean data = new DeviceMessageSingle.DataBean();
    private SwitchView switchView, btn_switch_shift;

    private DeviceGroup deviceGroup;
    private DeviceType deviceType;
    private TextView tv_groupName;
    private TextView tv_speed;
    private TextView tv_delete_device;
    private String speedLimitText;
    /**
     * Stays 0 when the device is missing from the manager's map. Zero sends the type-name lookup
     * to the plain type list instead of the operator alias table.
     */
    private int operatorId;
    /**
     * Map form of the last detail bean, rebuilt on each detail reply. The speed-limit result is
     * written into it and the whole map is sent as the update body.
     */
    private Map<String,Object> stringObjectMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activety_message_advice);
        deviceId = getIntent().getStringExtra("deviceId");
        // The map can lack this id. In that case dataBean is null and operatorId keeps its default
        // of 0.
        Map<String, DeviceMsg.DataBean> deviceMap = DeviceWarpManager.getDeviceWarpManager().getDeviceMap();
        DeviceMsg.DataBean dataBean = deviceMap.get(deviceId);
        if (dataBean!=null){
            operatorId = dataBean.getOperatorId();
        }
        // Holds only the device id. It goes with the delete request.
        map = new HashMap<String,String>();
        map.put("id", deviceId);
        String url = NetUrl.DEVCIEMSG + "/" + deviceId;
        askMessage(url);
        setTitle(getString(R.string.deviceMsg));

        String shareToken = HttpManager.shareToken;
        String token = SPUtil.get("token", "").toString();
        // With no share token, the transfer and delete rows are shown. A share token that differs
        // from the saved login token hides both. An equal token leaves them as the layout sets
        // them.
        if (TextUtils.isEmpty(shareToken)){//验证是授权进入还是账号密码登录进入
            findViewById(R.id.tv_tranfrom_device).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_delete_device).setVisibility(View.VISIBLE);
        }else if (!shareToken.equals(token)){
            findViewById(R.id.tv_tranfrom_device).setVisibility(View.GONE);
            findViewById(R.id.tv_delete_device).setVisibility(View.GONE);
        }

        intView();
    }

    //向网络请求信息
    private void askMessage(String url) {
        // GETs the device detail. onBefore opens the wait popup. The popup is closed here on
        // error, or later by the group lookup or by the update callbacks.
        OkHttpHelper.getAsyn(url, new OkHttpHelper.ResultCallback<DeviceMessageSingle>() {
            @Override
            public void onError(Request request, Exception e) {
                DisplayUtils.closePopwindow();
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(DeviceMessageSingle response) {
                data = response.getData();
                try {
                    // The bean is flattened to a map so that the speed-limit edit can resend every
                    // field with one value changed.
                    stringObjectMap = MapToBean.objectToMap(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                device_name.setText(data.getName());
                String text="暂无数据";
                // A null sim shows the placeholder. Otherwise the sim's toString is shown.
                if (data.getSim() == null) {
                    text = "暂无数据";
                } else {
                    text = data.getSim().toString();
                }
                device_phone.setText(text);
                device_code.setText(data.getImei());//用来设置设备id号
                device_name.setText(data.getName());
                // The raw type id is shown first. The alias or type-list lookup overwrites it once
                // a matching name is found.
                tv_device.setText("" + data.getTypeId());

                int speedLimit = response.getData().getSpeedLimit();
                // Zero or a negative limit shows the no-limit text. For example, 60 is shown as
                // "60".
                if (speedLimit > 0) {
                    tv_speed.setText("" + speedLimit);
                } else {
                    tv_speed.setText("不限速");
                }
                // Operator 0 goes straight to the generic type list. Any other operator first
                // tries its own alias names.
                if (operatorId==0){
                    askMessage(NetUrl.DEVICETYPE, 0);
                }else {
                    getCurrentAlias();
                }
            }

            @Override
            public void onAfter() {
            }

            @Override
            public void onBefore(Request request) {
                DisplayUtils.inItPopwin(DeviceMessageActivity.this, getString(R.string.wait_for));
            }
        });
    }

    public void getCurrentAlias(){
        // GETs the alias table for this operator. Its "data" is parsed as a JSON object whose keys
        // are type ids as strings. For example, typeId 3 with data {"3":"Truck"} sets the label to
        // "Truck" and goes on to the group list, skipping the type list.
        OkHttpHelper.getAsyn(NetUrl.BIEMINGDEVICETYPE+operatorId, new OkHttpHelper.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // On error the popup is closed and no type or group lookup follows, so both labels
                // keep their earlier text.
                DisplayUtils.closePopwindow();
            }

            @Override
            public void onResponse(String strResult) {
                try {
                    Object data2 = new JSONObject(strResult).get("data");
                    // data is turned back into text and parsed again. This accepts either a nested
                    // object or a string that holds JSON.
                    String s = data2.toString();
                    JSONObject jsonObject=new JSONObject(s);
                    if (jsonObject.has(data.getTypeId()+"")){
                        tv_device.setText(jsonObject.getString(data.getTypeId()+""));
                        askMessage(NetUrl.DEVICEGROUP,1);
                    }else {
                        askMessage(NetUrl.DEVICETYPE, 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An answer without the alias table is taken as a miss.
                    askMessage(NetUrl.DEVICETYPE, 0);
                }

            }
        });
    }
/**
     * 获取设备类型和组的名称,根据网络返回的id
     *
     * @param url
     * @param type
     */
    private void askMessage(String url, final int type) {
        // Loads a name list and matches it against the loaded detail. Type 0 reads the type list
        // and then always starts type 1. Type 1 reads the group list. So the group label is filled
        // last, after the type name.
        OkHttpHelper.getAsyn(url, new OkHttpHelper.ResultCallback<String>() {
            @Override
            public void onError(
                    Request request,
                    Exception e) {
                // Closing the popup here ends the chain, and no group lookup follows a failed type
                // lookup.
                DisplayUtils.closePopwindow();
                ToastUtils.SingleToastUtil(DeviceMessageActivity.this, "网络异常");
            }

            @Override
            public void onResponse(String response) {
                Gson json = new Gson();

                if (type == 0) {
                    deviceType = json.fromJson(response, DeviceType.class);
                    List<DeviceType.DataBean> dataType = deviceType.getData();
                    if (dataType.size()>0) {
                        // The first entry whose id equals the detail's typeId sets the label. If
                        // none matches, the label keeps the numeric id.
                        for (int typeIndex = 0; typeIndex < dataType.size(); typeIndex++) {
                            if (dataType.get(typeIndex).getId() == data.getTypeId()) {
                                tv_device.setText(dataType.get(typeIndex).getName());
                                break;
                            }
                        }
                    }
                    askMessage(NetUrl.DEVICEGROUP, 1);
                }
                if (type == 1) {
                    deviceGroup = json.fromJson(response, DeviceGroup.class);
                    // The group reply is the last step of the detail chain, so the wait popup
                    // opened by the detail request is closed here.
                    DisplayUtils.closePopwindow();
                    List<DeviceGroup.DataBean> dataGroup = deviceGroup.getData();
                    // An empty list shows the no-group text. A non-empty list with no matching id
                    // leaves the label as it was.
                    if (dataGroup.size()>0){
                        for (int groupIndex = 0; groupIndex < dataGroup.size(); groupIndex++) {
                            if (dataGroup.get(groupIndex).getId() == data.getGroupId()) {
                                String groupName = dataGroup.get(groupIndex).getName();
                                tv_groupName.setText(groupName);
                                break;
                            }
                        }
                    }else {
                        tv_groupName.setText(getString(R.string.noGroupStr));
                    }
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }
        });
    }

    Map<String, String> map_device = new HashMap<String, String>();

    /**
     * Binds the views. Edit and delete listeners are attached only when
     * AdjustIsSmallToken.adjustToken() is true. Otherwise the rows stay unclickable and the screen
     * is read-only.
     */
    private void intView() {
        tv_delete_device = ((TextView) findViewById(R.id.tv_delete_device));
        text_rightTextView = (TextView) findViewById(R.id.text_right);
        tv_device = (TextView) findViewById(R.id.device_type);
        tv_groupName = (TextView) findViewById(R.id.device_group);
        device_name = (TextView) findViewById(R.id.device_name);//设备名称
        device_code = (TextView) findViewById(R.id.device_code);
        device_phone = (TextView) findViewById(R.id.device_phone);
        tv_remarks = (TextView) findViewById(R.id.tv_remarks);
        switchView = (SwitchView) findViewById(R.id.btn_switch);
        btn_switch_shift = (SwitchView) findViewById(R.id.btn_switch_shift);
        tv_speed = (TextView) findViewById(R.id.tv_speed);

        if (AdjustIsSmallToken.adjustToken()) {
            findViewById(R.id.tv_tranfrom_device).setOnClickListener(this);
            findViewById(R.id.remark).setOnClickListener(this);
          findViewById(R.id.group).setOnClickListener(this);
          findViewById(R.id.name).setOnClickListener(this);
            findViewById(R.id.sim).setOnClickListener(this);
            findViewById(R.id.code).setOnClickListener(this);
            findViewById(R.id.ll_set_device).setOnClickListener(this);
             tv_device.setOnClickListener(this);

            tv_groupName.setOnClickListener(this);

            //删除当前设备
            tv_delete_device.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion needs a confirm dialog. Cancel only closes the dialog.
                    final AlertUtils alertUtils = new AlertUtils();
                    alertUtils.setTitle("提示");
                    alertUtils.setMsg("确定删除设备吗？");
                    alertUtils.setEnsureButton("确定");
                    alertUtils.setNegativeButton("取消");
                    alertUtils.displayDiago(DeviceMessageActivity.this, new AlertUtils.IClickButton() {
                        @Override
                        public void ensure() {
                            alertUtils.closeDialog();
                            // DELETE on the device URL with the numeric id, sending map as well.
                            // No wait popup is shown for this call.
                            OkHttpHelper.deleteAsyn(NetUrl.UPDATADEVICEMSG + "/" + Integer.parseInt(deviceId), map, new OkHttpHelper.ResultCallback<String>() {
                                @Override
                                public void onError(Request request, Exception e) {
                                    ToastUtils.SingleToastUtil(DeviceMessageActivity.this, "网络异常");
                                }

                                @Override
                                public void onResponse(String response) {
                                    // The shared device list is reloaded before the screen closes,
                                    // so other screens drop the deleted device.
                                    InitAllDeviceUtils.initDevice();
                                    finish();
                                }
                            });

                        }

                        @Override
                        public void cancel() {
                            alertUtils.closeDialog();
                        }
                    });

                }
            });
        }
        // The right title text is built from an HTML character reference. It is shown with the
        // font that FontHelper injects, and that font is then applied to the whole content view as
        // well.
        Spanned spanned = Html.fromHtml("&#xf02a;");
        text_rightTextView.setText(spanned);
        FontHelper.injectFont(text_rightTextView);
        FontHelper.injectFont(findViewById(android.R.id.content));

        // Until the detail reply sets the IMEI, the code label shows the raw device id.
        if (!TextUtils.isEmpty(deviceId)) {
            device_code.setText(deviceId);
        }

    }



    @Override
    public void onClick(View v) {
        // Every click builds the edit intent from the current bean. Request code 0 is used for
        // field edits (type 0 name, 1 code, 2 sim, 3 remark), 1 for the type and group choosers, and 4 for
        // the speed limit.
        int id = v.getId();
        //跳转到修改的activity
        Intent intent = new Intent(DeviceMessageActivity.this, UpdataDeviceMessageActivity.class);
        // The whole current bean goes to the editor, together with the id as a string.
        intent.putExtra("data", data);
        intent.putExtra("deviceId", deviceId + "");
        switch (id) {

            case R.id.name:
                intent.putExtra("deviceName", data.getName());
                intent.putExtra("type", 0);
                startActivityForResult(intent, 0);
                break;
            case R.id.code:
                intent.putExtra("ime", data.getImei());
                // The code row sends the IMEI under both "ime" and "deviceName".
                intent.putExtra("deviceName", data.getImei());
                intent.putExtra("type", 1);
                startActivityForResult(intent, 0);
                closeKeyBoard();
                break;
            case R.id.sim:
                intent.putExtra("sim", data.getSim());
                intent.putExtra("deviceName", data.getSim());
                intent.putExtra("type", 2);
                startActivityForResult(intent, 0);
                break;
            case R.id.remark:
                // The remark is read from the label text, not from the bean.
                intent.putExtra("deviceName", tv_remarks.getText().toString());
                intent.putExtra("type", 3);
                startActivityForResult(intent, 0);
                break;
            // Both type row ids open the same chooser in mode 0. The group rows below use mode 1,
            // and request code 1 covers both.
            case R.id.type:
            case R.id.device_type:
                Intent chooseTypeIntent = new Intent(DeviceMessageActivity.this, ChooseTypeActivity.class);
                chooseTypeIntent.putExtra("type", 0);
                startActivityForResult(chooseTypeIntent, 1);
                break;
            case R.id.group:
            case R.id.device_group:
                Intent chooseType = new Intent(DeviceMessageActivity.this, ChooseTypeActivity.class);
                chooseType.putExtra("type", 1);
                startActivityForResult(chooseType, 1);

                break;
            case R.id.ll_set_device:
                Intent updata = new Intent(DeviceMessageActivity.this, UpDataLimitSpeedActivity.class);
               // The speed-limit editor gets no extras. Its value comes back in the "msg" extra.
               startActivityForResult(updata,4);
                break;
            case R.id.tv_tranfrom_device://转让设备
                // The transfer dialog is built from the device id, and this activity does not wait
                // for a result from it.
                new TransformPwdDiagoUtils(DeviceMessageActivity.this, deviceId);
                break;
        }
    }

    Map<String, String> map;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Field edits update the labels and reload the detail, so that the next save sends what the
        // server holds. Result type 0 is the name, 1 the code, 2 the sim, and 3 the remark, which
        // is also made visible.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // Results are dropped with a no-permission toast when adjustToken is false, so no
                // label changes and nothing is sent.
                if (!AdjustIsSmallToken.adjustToken()) {
                    ToastUtils.SingleToastUtil(this, "无权限修改");
                    return;
                }
                String message = data.getStringExtra("message");
                int type = data.getIntExtra("type", -1);
                if (type == 0) {
                    device_name.setText(message);
                } else if (type == 1) {
                    device_code.setText(message);
                } else if (type == 2) {
                    device_phone.setText(message);
                } else if (type == 3) {
                    tv_remarks.setText(message);
                    tv_remarks.setVisibility(View.VISIBLE);
                }
                // The edited label is shown at once, and the reload then brings the bean and the
                // map in line with the server.
                askMessage(NetUrl.DEVCIEMSG + "/" + deviceId);
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (!AdjustIsSmallToken.adjustToken()) {
                    ToastUtils.SingleToastUtil(this, "无权限修改");
                    return;
                }
                // The chooser returns a "type" bundle with the chosen name, its int id and the
                // mode: 0 for type, 1 for group.
                Bundle type = data.getBundleExtra("type");
                String typeName = type.getString("name");
                String id = type.getInt("id") + "";
                int type1 = type.getInt("type");
                if (type1 == 0) {
                    tv_device.setText(typeName);
                    // A type change sends {"id":deviceId,"type":id}, both as strings, through the
                    // general device update.
                    JSONObject map = new JSONObject();
                    try {
                        map.put("id", deviceId);
                        map.put("type", id);
                        upDateMessageBean(map.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (type1 == 1) {
                    if (!AdjustIsSmallToken.adjustToken()) {
                        ToastUtils.SingleToastUtil(this, "无权限修改");
                        return;
                    }
                    tv_groupName.setText(typeName);
                    JSONObject map = new JSONObject();
                    try {
                        // An id of "-1" sends an empty groupId. For example, group 7 on device 12
                        // gives {"groupId":7,"id":12,"type":"device"}.
                        if (!id.equals("-1")) {
                            map.put("groupId", Integer.parseInt(id));
                        } else {
                            map.put("groupId", "");
                        }
                        map.put("id", Integer.parseInt(deviceId));
                        map.put("type", "device");
                    } catch (Exception e) {
                    }
                    // Group changes go to their own endpoint, which also refreshes the shared
                    // device list.
                    upDeviceGroup(map.toString());

                }
            }
        }else if (requestCode==4){
            if (resultCode==RESULT_OK){
                // The "msg" text is parsed as an int, so "80" is stored as 80 in the full detail
                // map. All other fields are resent with their last loaded values.
                speedLimitText = data.getStringExtra("msg");
                stringObjectMap.put("speedLimit",Integer.parseInt(speedLimitText));
                Gson gson=new Gson();
                String s1 = gson.toJson(stringObjectMap);
                upDateMessageBean(s1);//更新设备的接口
            }
        }
    }

    //向网络请求修改其它数据
    public void upDateMessageBean(final String json) {
        // PUTs the given JSON body for this device. onBefore opens the wait popup, and both
        // onResponse and onAfter close it.
        OkHttpHelper.putAsyn(NetUrl.UPDATADEVICEMSG + Integer.parseInt(deviceId), json, new OkHttpHelper.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // The label already shows the choice, so the detail is read again to show what the
                // server holds.
                ToastUtils.SingleToastUtil(DeviceMessageActivity.this, "网络异常");
                askMessage(NetUrl.DEVCIEMSG + "/" + deviceId);
            }

            @Override
            public void onResponse(String response) {
                DisplayUtils.closePopwindow();
                // Only a speed-limit update refreshes the speed label, with the value kept in
                // speedLimitText.
                if(json.contains("speedLimit")){
                    tv_speed.setText(speedLimitText);
                }
                // The reload restarts the detail chain, so every label and the stored bean follow
                // the server after a save.
                askMessage(NetUrl.DEVCIEMSG + "/" + deviceId);
            }

            @Override
            public void onAfter() {
                DisplayUtils.closePopwindow();
            }

            @Override
            public void onBefore(Request request) {
                DisplayUtils.inItPopwin(DeviceMessageActivity.this, getString(R.string.wait_for));
            }
        });
    }


    //向网络请求修改设备组
    public void upDeviceGroup(String json) {

        // PUTs the group body. Success reloads the shared device list and then this device's
        // detail, which shows the stored group name again.
        OkHttpHelper.putAsyn(NetUrl.UPDATAGROUP, json, new OkHttpHelper.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // The label already shows the choice, so the detail is read again to show what the
                // server holds.
                ToastUtils.SingleToastUtil(DeviceMessageActivity.this, "网络异常");
                askMessage(NetUrl.DEVCIEMSG + "/" + deviceId);
            }

            @Override
            public void onResponse(String response) {
                DisplayUtils.closePopwindow();
                //更新信息后,更新所有设备
                InitAllDeviceUtils.initDevice();
                askMessage(NetUrl.DEVCIEMSG + "/" + deviceId);

            }

            @Override
            public void onAfter() {
                DisplayUtils.closePopwindow();
            }

            @Override
            public void onBefore(Request request) {
                DisplayUtils.inItPopwin(DeviceMessageActivity.this, getString(R.string.wait_for));
            }
        });
    }


}
