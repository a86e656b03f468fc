/*
 * Builds a command form for one device from the JSON array in the "view" extra, lets the user
 * change its values, and sends them with a password to NetUrl.SENDCMD. getDeviceMsg turns each
 * JSON field into one or more ComTypeMsg rows in mList, which ComTypeAdapter shows with the "des"
 * text as a footer. An option picked on ItemListDeviceCommandActivity comes back through
 * onActivityResult into notyData, which updates the row and the adapter. setOrder gathers every
 * row's name and value into the request body. The send text in the title bar is wired to onClick.
 */
package com.lorrono.operator.client.ui.command;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.adapter.ComTypeAdapter;
import com.lorrono.operator.client.api.NetUrl;
import com.lorrono.operator.client.api.base.AppBaseTitleBarActivity;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.bean.ComTypeMsg;
import com.lorrono.operator.client.order.ISendOrder;
import com.lorrono.operator.client.utils.CmdUtils;
import com.lorrono.operator.client.utils.ConfirmPwdUtils;
import com.lorrono.operator.client.utils.DisplayUtils;
import com.lorrono.operator.client.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceCommedMsgActivity extends AppBaseTitleBarActivity implements View.OnClickListener {
    private ListView lv_device;
    private ArrayList<ComTypeMsg> mList;
    private ComTypeAdapter comTypeAdapter;
    private HashMap<String,String> mHashMap = new HashMap<String,String>();
    private HashMap<String,JSONObject> viewHashMap = new HashMap<>();
    private View item_foot;
    private int id;
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_device_commed_msg);
        mList = new ArrayList<>();
        lv_device = (ListView) findViewById(R.id.lv_device_msg);
        findViewById(R.id.text_right).setOnClickListener(this);
        Intent intent = getIntent();
        // The value is -1 when the "id" extra is missing; it is sent in the body as "id".
        id = intent.getIntExtra("id", -1);
        deviceId = intent.getStringExtra("deviceId");
        String name = intent.getStringExtra("name");
        String view = intent.getStringExtra("view");
        String des = intent.getStringExtra("des");
        setTitle(name);
        setRightTextView(getString(R.string.send),"#bbdb9b");
        setRightTextViewSize(15);
        item_foot = LayoutInflater.from(this).inflate(R.layout.item_com_foot,null);
        final TextView tv_foot = (TextView) item_foot.findViewById(R.id.tv_desc);
        tv_foot.setText(des);
        lv_device.addFooterView(item_foot);
        comTypeAdapter = new ComTypeAdapter(this, mList, getSupportFragmentManager());
        lv_device.setAdapter(comTypeAdapter);
        // A view string that is not a JSON array, or a field without label, name, type or value,
        // ends parsing here. Rows added before the error stay in mList, but the adapter is not
        // notified and the send-text check is skipped.
        try {
            JSONArray jsonArray = new JSONArray(view);
            getDeviceMsg(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getDeviceMsg(JSONArray jsonArray) throws JSONException {

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            ComTypeMsg comTypeMsg = new ComTypeMsg();
            String label = jsonObject.getString("label");
            String name = jsonObject.getString("name");
            String type = jsonObject.getString("type");
            // get().toString() accepts a JSON value of any type, so 1, true and "1" all become the
            // strings used in the comparisons below.
            String value = jsonObject.get("value").toString();
            comTypeMsg.setLabel(label);
            comTypeMsg.setName(name);
            comTypeMsg.setType(type);
            comTypeMsg.setValue(value);
            ArrayList<ComTypeMsg.ValueMsg> msgs = new ArrayList<>();
            try {
                // A field without an "options" array throws here and is caught below, leaving msgs
                // empty; the field is still turned into rows after the loop.
                JSONArray values = jsonObject.getJSONArray("options");
                for (int j = 0; j < values.length(); j++) {
                    ComTypeMsg.ValueMsg valueMsg = new ComTypeMsg.ValueMsg();
                    try {
                        JSONObject jsonObject1 = values.getJSONObject(j);
                        String label1 = jsonObject1.getString("label");
                        String value1 = jsonObject1.get("value").toString();
                        valueMsg.setParams(label1);
                        valueMsg.setValue(value1);
                        // The parent row shows the label of the option whose value matches the
                        // field's current value. Radio and checkbox parents are never added to
                        // mList, so this only shows for other types.
                        if (value1.equals(value)){
                            comTypeMsg.setShowName(label1);
                        }
                        // Each option of a radio or checkbox field becomes its own row. For a
                        // field with value 1 and options On=1 and Off=0, mList gets two rows that
                        // share the field's name and value 1. The first row is flagged with
                        // setFrist(true) and holds paramName On and paramValue 1; the second holds
                        // Off and 0.
                        if (type.equals("radio")||type.equals("checkbox")){
                            ComTypeMsg comTypeMsg1 = new ComTypeMsg();
                            if (j == 0){
                                comTypeMsg1.setFrist(true);
                            }
                            comTypeMsg1.setLabel(label);
                            comTypeMsg1.setName(name);
                            comTypeMsg1.setType(type);
                            comTypeMsg1.setValue(value);
                            comTypeMsg1.setParamName(label1);
                            comTypeMsg1.setParamValue(value1);
                            comTypeMsg1.setShowName(value1);
                            mList.add(comTypeMsg1);
                        }

                    } catch (Exception e) {
                        // Option is a plain value rather than a label/value object
                        String valueSing = values.get(j).toString();
                        valueMsg.setParams(valueSing);
                        valueMsg.setValue(valueSing);
                        if (type.equals("radio")||type.equals("checkbox")){
                            ComTypeMsg comTypeMsg1 = new ComTypeMsg();
                            if (j == 0){
                                comTypeMsg1.setFrist(true);
                            }
                            comTypeMsg1.setLabel(label);
                            comTypeMsg1.setName(name);
                            comTypeMsg1.setType(type);
                            comTypeMsg1.setValue(value);
                            comTypeMsg1.setParamName(valueSing);
                            comTypeMsg1.setParamValue(valueSing);
                            comTypeMsg1.setShowName(valueSing);
                            mList.add(comTypeMsg1);
                        }
                    }
                    msgs.add(valueMsg);
                }
            } catch (Exception e) {

            }
            // Any other type becomes a single row that carries the collected options for the
            // picker screen. A time-select field also gets a single row, but without options,
            // tagged 1 and showing the raw value.
            if (!type.equals("radio")&&!type.equals("checkbox")&&!type.equals("time-select")){
                comTypeMsg.setMsgArrayList(msgs);
                mList.add(comTypeMsg);
            }
            if (type.equals("time-select")){
                comTypeMsg.setShowName(value);
                comTypeMsg.setTag(1);
                mList.add(comTypeMsg);
            }
        }
        comTypeAdapter.notifyDataSetChanged();
        // For button and OnOff forms, the send text is hidden by setting its size to 0. A form
        // without rows keeps it.
        if (!mList.isEmpty() && (getType().equals("button")||getType().equals("OnOff"))){
            setRightTextViewSize(0);
        }
    }

    /**
     * The first row's type stands for the whole form, so mList must hold at least one row here;
     * getDeviceMsg checks that first.
     */
    private String getType() {
        return mList.get(0).getType();
    }

    /**
     * name is the picked option's label. comTypeMsg is the copy returned by the picker, whose
     * value is already the picked option's value, and both reach the adapter row at position.
     */
    public void notyData(ComTypeMsg comTypeMsg, int position,String name) {
        comTypeMsg.setShowName(name);
        comTypeAdapter.notifyData(position, comTypeMsg.getValue(),name);


    }

    /**
     * The option chosen on ItemListDeviceCommandActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Any requestCode is accepted, and only RESULT_OK, which ItemListDeviceCommandActivity
            // sets on a pick, updates the form. position is -1 if that extra is missing.
            notyData((ComTypeMsg) data.getSerializableExtra("comtypemsg"), data.getIntExtra("position", -1), data.getStringExtra("name"));
        }
    }

    /**
     * iSendOrder may be null; then only the toast and the device refresh follow a reply.
     */
    public void setOrder(final ISendOrder iSendOrder, String password) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Rows with the same name overwrite one another, so a radio field's several rows leave one
        // entry holding the field's value.
        for (int i = 0; i < mList.size(); i++) {
            ComTypeMsg comTypeMsg = mList.get(i);
            String name = comTypeMsg.getName();
            String value = comTypeMsg.getValue();
            map.put(name, value);
        }
        // These are put after the rows, so they replace the value of any row named id, deviceId or
        // password.
        map.put("id", id);
        map.put("deviceId", deviceId);
        map.put("password", password);
        OkHttpHelper.postAsyn(NetUrl.SENDCMD, new Gson().toJson(map), new OkHttpHelper.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // The popup is closed here as well as in onAfter, and the exception's message is
                // shown as the toast text.
                DisplayUtils.closePopwindow();
                ToastUtils.SingleToastUtil(GetDeviceCommedMsgActivity.this, e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                ToastUtils.SingleToastUtil(GetDeviceCommedMsgActivity.this, getString(R.string.setsuccessfully));
                if (iSendOrder != null) {
                    iSendOrder.onSendOrderScussful();
                }
                // After a reply, CmdUtils fetches the device information again using this
                // activity.
                CmdUtils.getInstanceCMD().getDeviceMsg(GetDeviceCommedMsgActivity.this);
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                DisplayUtils.inItPopwin(GetDeviceCommedMsgActivity.this, getString(R.string.wait_for));
            }

            @Override
            public void onAfter() {
                super.onAfter();
                DisplayUtils.closePopwindow();

            }
        });
    }

    @Override
    public void onClick(View view) {
        // The send text only constructs ConfirmPwdUtils with this activity and a null ISendOrder.
        new ConfirmPwdUtils(GetDeviceCommedMsgActivity.this, null);

    }

}
