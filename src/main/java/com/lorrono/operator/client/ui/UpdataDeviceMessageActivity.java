/*
 * Edit screen for one device field, chosen by the type extra; it sends the whole device record
 * back with a PUT request. onCreate converts the passed DataBean into the shared map, adds the
 * parsed device id, and sets the title, hint and starting text for that type. onClick overwrites
 * the matching key in the map and calls upDateMessage. On success the edited text and the type go
 * back to the caller. For a name change, the cached device entry, the device list fragment and the
 * main map view are also refreshed.
 */
package com.lorrono.operator.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.NetUrl;
import com.lorrono.operator.client.api.base.AppBaseTitleBarActivity;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.bean.DeviceMessageSingle;
import com.lorrono.operator.client.bean.DeviceMsg;
import com.lorrono.operator.client.manager.DeviceWarpManager;
import com.lorrono.operator.client.ui.fragment.DeviceListFragment;
import com.lorrono.operator.client.utils.AppManager;
import com.lorrono.operator.client.utils.DisplayUtils;
import com.lorrono.operator.client.utils.MapToBean;
import com.lorrono.operator.client.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

//修改设备信息界面
public class UpdataDeviceMessageActivity extends AppBaseTitleBarActivity implements View.OnClickListener {
    private EditText name;
    /**
     * 0 edits the name, 1 the uniqueId, 2 the sim and 3 the remarks. Any other value, including the default -1,
     * sets no title or hint and sends nothing on click.
     */
    int type = -1;
    private DeviceMessageSingle.DataBean data;
    private String deviceId;
    /**
     * Request body. It starts as this empty map, is replaced by the DataBean's fields in onCreate,
     * and is changed on each save, so earlier edits made on this screen stay in it.
     */
    Map<String, Object> map = new HashMap<>();
    private Intent intent;
    private String canceStr;
    private String savaStr;
    private String input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updata_device_message);
        // Views are bound before the intent is read because the type branches below write to name.
        intview();
        intent = getIntent();
        type = intent.getIntExtra("type", -1);
        data = (DeviceMessageSingle.DataBean) intent.getSerializableExtra("data");
        // If the conversion throws, the trace is printed and map stays empty, so the request
        // carries only id and the edited key.
        try {
            map = MapToBean.objectToMap(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String deviceName = intent.getStringExtra("deviceName");
        deviceId = intent.getStringExtra("deviceId");
        // deviceId must be a decimal string; it is stored as an Integer under id and also appended
        // to the update URL.
        map.put("id", Integer.parseInt(deviceId));
        String nameStr = getString(R.string.deviceName);
        String showserialnumber = getString(R.string.serialnumber);
        String SIMnumber = getString(R.string.SIMnumber);
        canceStr = getString(R.string.cancel);
        savaStr = getString(R.string.sava);
        input = getString(R.string.inputMsg);
        if (type == 0) {
            name.setText(deviceName);
            setHintName(nameStr);
            setTitle(nameStr);
        } else if (type == 1) {
            name.setText(deviceName);
            setHintName(showserialnumber);
            setTitle(showserialnumber);
        } else if (type == 2) {
            name.setText(deviceName);
            setHintName(SIMnumber);
            setTitle(SIMnumber);
        } else if (type == 3) {
            name.setText(deviceName);
            setHintName(getString(R.string.ld_remarks));
            setTitle(getString(R.string.ld_remarks));
        }
        // Puts the cursor after the preset text, for example at position 6 for a six-character
        // name; with no name it goes to 0.
        name.setSelection(TextUtils.isEmpty(deviceName) ? 0 : deviceName.length());
        setLeftTextView(canceStr);
        // intview also registers text_right, so a tap on it is handled by onClick just like
        // sumbit.
        setRightTextView(savaStr, null);


    }

    private void intview() {
        name = (EditText) findViewById(R.id.name);
        findViewById(R.id.sumbit).setOnClickListener(this);
        findViewById(R.id.cleacText).setOnClickListener(this);
        findViewById(R.id.text_right).setOnClickListener(this);
    }

    /**
     * The hint is inputMsg followed by the field label.
     */
    public void setHintName(String label) {
        name.setHint(input + label);
    }

    public void upDateMessage(Map<String, Object> map) {
        // The device id is parsed and appended to the update URL, so "12" is appended as 12; the
        // body is the whole map as JSON.
        OkHttpHelper.putAsyn(NetUrl.UPDATADEVICEMSG + Integer.parseInt(deviceId), new Gson().toJson(map), new OkHttpHelper.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtils.SingleToastUtil(UpdataDeviceMessageActivity.this, "网络异常");
            }

            @Override
            public void onResponse(String response) {
                Intent resultIntent = new Intent();
                // The caller receives the type and the edited text, read from the field when the
                // response arrives.
                resultIntent.putExtra("type", type);
                resultIntent.putExtra("message", name.getText().toString());
                if (type == 0) {
                    DeviceWarpManager deviceWarpManager = DeviceWarpManager.getDeviceWarpManager();
                    Map<String, DeviceMsg.DataBean> deviceMap = deviceWarpManager.getDeviceMap();
                    // The cached entry is looked up by the DataBean's id, renamed, and stored back
                    // under deviceId.
                    DeviceMsg.DataBean dataBean = deviceMap.get("" + data.getId());
                    dataBean.setName(name.getText().toString());
                    deviceMap.put(deviceId, dataBean);
                    // MainActivity is fetched from AppManager, and the list fragment is found by
                    // its "left" tag, so both can show the new name.
                    MainActivity mainActivity = (MainActivity) AppManager.getInstance().getActivity(MainActivity.class);
                    DeviceListFragment leftList = (DeviceListFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("left");
                    leftList.deviceListModel.notifyDeviceMsg();
                    mainActivity.mapModel.notifyData("" + data.getId());
                }
                setResult(RESULT_OK, resultIntent);
                finish();
            }

            @Override
            public void onAfter() {
                DisplayUtils.closePopwindow();
            }

            @Override
            public void onBefore(Request request) {
                DisplayUtils.inItPopwin(UpdataDeviceMessageActivity.this, "加载中");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The empty check runs before the clear branch, so tapping clear on an already empty field
        // shows the inputMsg toast instead.
        if (TextUtils.isEmpty(name.getText())) {
            ToastUtils.SingleToastUtil(this, getString(R.string.inputMsg));
            return;
        }
        if (v.getId() == R.id.cleacText) { //清理
            name.setText("");
            return;
        }
        // Only the key for the current type changes; the other fields are sent as they were
        // loaded.
        if (type == 0) {
            map.put("name", name.getText().toString());
            upDateMessage(map);
        } else if (type == 1) {
            map.put("uniqueId", name.getText().toString());
            upDateMessage(map);
        } else if (type == 2) {
            map.put("sim", name.getText().toString());
            upDateMessage(map);
        } else if (type == 3) {
            map.put("remarks", name.getText().toString());
            upDateMessage(map);
        }
    }
}
