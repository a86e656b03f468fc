/*
 * Device binding form. The IMEI can arrive pre-filled from the "imei" intent extra. The type and
 * group are picked in ChooseTypeActivity, with the answer returned in a "type" bundle. Saving
 * validates the fields and posts them as JSON to NetUrl.BINDDEVICE with 0 appended. On a response
 * it reloads devices through InitAllDeviceUtils and returns to MainActivity.
 */
package com.lorrono.operator.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.NetUrl;
import com.lorrono.operator.client.api.base.AppBaseTitleBarActivity;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.bean.DeviceGroup;
import com.lorrono.operator.client.bean.DeviceType;
import com.lorrono.operator.client.utils.DisplayUtils;
import com.lorrono.operator.client.utils.FontHelper;
import com.lorrono.operator.client.utils.InitAllDeviceUtils;
import com.lorrono.operator.client.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * 绑定设备
 * 

 */
public class AddeviceActivity extends AppBaseTitleBarActivity implements View.OnClickListener {

	private EditText device_name, device_code, device_phone, ed_beizhu;
	/** 绑定分组名称/类型 */
	private TextView tv_device, tv_groupName, text_rightTextView,tv_device_style,tv_group_style;
	private PopupWindow popupWindow;
	/**
	 * Kept as a string and parsed at save time; stays "0" when no group is picked.
	 */
	private String groupid = "0";
	private DeviceGroup deviceGroup;
	private DeviceType deviceType;
	/**
	 * typeId stays null until a type is picked, and saving is refused while it is empty.
	 */
	private String imei,typeId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activety_add_advice);

		imei = getIntent().getStringExtra("imei");
		intView();
	}

	private void intView() {
		text_rightTextView = (TextView) findViewById(R.id.text_right);
		text_rightTextView.setOnClickListener(this);
		tv_device_style = (TextView) findViewById(R.id.device_type_style);
		tv_device = (TextView) findViewById(R.id.device_type);
		tv_groupName = (TextView) findViewById(R.id.device_group);
		tv_group_style = (TextView) findViewById(R.id.device_group_style);
		device_name = (EditText) findViewById(R.id.device_name);
		device_code = (EditText) findViewById(R.id.device_code);
		device_phone = (EditText) findViewById(R.id.device_phone);
		ed_beizhu = (EditText) findViewById(R.id.device_beizhu);
		findViewById(R.id.add_addvice).setOnClickListener(this);
		tv_device.setOnClickListener(this);
		tv_device_style.setOnClickListener(this);
		tv_groupName.setOnClickListener(this);
		tv_group_style.setOnClickListener(this);
		FontHelper.injectFont(text_rightTextView);
		FontHelper.injectFont(findViewById(android.R.id.content));

		if (!TextUtils.isEmpty(imei)) {
			device_code.setText(imei);
		}
		// The right title-bar text acts as a second save button, handled by the text_right case in
		// onClick.
		setRightTextView("保存", "#ffffff");
		setTitle(getString(R.string.addDevice));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.device_group:
		case R.id.device_group_style:
			// Group picking uses extra "type" 1 and request code 1, while type picking uses 0 and
			// 0; onActivityResult tells the answers apart only by request code.
			closeKeyBoard();
			Intent intentType = new Intent(AddeviceActivity.this, ChooseTypeActivity.class);
			intentType.putExtra("type",1);
			startActivityForResult(intentType, 1);
			break;
		case R.id.device_type:
		case R.id.device_type_style:
			closeKeyBoard();
			Intent intent = new Intent(AddeviceActivity.this, ChooseTypeActivity.class);
			intent.putExtra("type",0);
			startActivityForResult(intent, 0);
			break;

		case R.id.text_right:
		case R.id.add_addvice:
			addDebice();
			break;
		default:
			break;
		}
	}

	public void addDebice() {

			Map<String,Object> map = new HashMap<>();

		String name = device_name.getText().toString();
		String code = device_code.getText().toString();
		String phone = device_phone.getText().toString();
		String beizhu = ed_beizhu.getText().toString();
		// Name is optional: an empty name is simply left out of the map.
		if (TextUtils.isEmpty(name)) {

		}else {
			map.put("name",name);
		}
		// Checks run in order and stop at the first failure with a toast: IMEI present, type
		// chosen, then IMEI length. Phone and remarks are optional.
		if (TextUtils.isEmpty(code)) {
			ToastUtils.SingleToastUtil(AddeviceActivity.this,getString(R.string.hintDeviceSerialnumber));
			return;
		}else {
			map.put("imei",code);
		}
		if (!TextUtils.isEmpty(phone)) {
			map.put("sim",phone);
		}if (!TextUtils.isEmpty(beizhu)) {
			map.put("remarks",beizhu);
		}

		if (!TextUtils.isEmpty(typeId)) {
			// typeId is built from an int in onActivityResult, so parseInt receives a valid
			// number.
			map.put("typeId",Integer.parseInt(typeId));
		}else {
			ToastUtils.SingleToastUtil(AddeviceActivity.this,getString(R.string.showModeMsg));
			return;
		}
		// Length is counted in characters: 15 passes, while 9 or 16 fail. The characters
		// themselves are not checked.
		if (code.length()>=10&&code.length()<=15){

		}else {
			ToastUtils.SingleToastUtil(AddeviceActivity.this,"设备串号在10-15位之间");
			return;
		}

		// id 0 and the 0 appended to the URL go with every bind; groupId is 0 unless a group was
		// picked.
		map.put("id",0);
		map.put("groupId",Integer.parseInt(groupid));
		String s = new Gson().toJson(map);
		OkHttpHelper.postAsyn(NetUrl.BINDDEVICE+0, s, new OkHttpHelper.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				// On failure the popup is closed directly before the network toast.
				DisplayUtils.closePopwindow();
				ToastUtils.SingleToastUtil(AddeviceActivity.this, "网络异常");
			}
			@Override
			public void onResponse(String response) {
				// Any response string counts as success: devices are reloaded, MainActivity opens
				// and finish() removes this form.
				InitAllDeviceUtils.initDevice();
				Intent intent = new Intent(AddeviceActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				DisplayUtils.inItPopwin(AddeviceActivity.this, getString(R.string.pleasewait));
			}

			@Override
			public void onAfter() {
				super.onAfter();
				DisplayUtils.closePopwindow();
			}
		});

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without RESULT_OK, such as backing out of the picker, are ignored, keeping the
		// earlier choice.
		if (requestCode == 0 && resultCode == RESULT_OK){
			Bundle type = data.getBundleExtra("type");
			String name = type.getString("name");
			// Example: a bundle with id 3 sets typeId to "3", which addDebice parses back to 3.
			typeId =type.getInt("id")+"";
			tv_device.setText(name);
		}else if (requestCode == 1 && resultCode == RESULT_OK){
			Bundle type = data.getBundleExtra("type");
			String name = type.getString("name");
			groupid =type.getInt("id")+"";
			tv_groupName.setText(name);
		}
	}
}
