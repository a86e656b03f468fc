/*
 * Lists devices from a search result. Each row shows the device name and a status colour on its
 * icon. When the device's position report is under five minutes old, the icon also rotates at a
 * rate that follows the reported speed. A fresh row is inflated on every call, and position data
 * comes from the map taken from DeviceWarpManager at construction.
 */
package com.lorrono.operator.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.bean.DeviceMsg;
import com.lorrono.operator.client.bean.DevicePositionBean;
import com.lorrono.operator.client.manager.DeviceWarpManager;
import com.lorrono.operator.client.utils.FontHelper;

import java.util.List;
import java.util.Map;

public class SeacheCarAdapter extends BaseAdapter {

	Context context;

	List<DeviceMsg.DataBean> list;
	private final Map<String, DevicePositionBean.DataBean> positionMap;
	private final Map<String, DeviceMsg.DataBean> deviceMap;


	public SeacheCarAdapter(Context context, List<DeviceMsg.DataBean> list) {
		this.context = context;
		this.list = list;
		positionMap = DeviceWarpManager.getDeviceWarpManager().getPositionMap();
		deviceMap = DeviceWarpManager.getDeviceWarpManager().getDeviceMap();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_device, null);
		TextView tv_deviceName = (TextView) view.findViewById(R.id.deviceName);
		TextView tv_statu = (TextView) view.findViewById(R.id.textFontType);

		DeviceMsg.DataBean dataBean1 = list.get(position);
		tv_deviceName.setText(dataBean1.getName());
		// Status 0 or -1 picks the first colour and anything else picks the second, the same rule
		// GroupAdapter uses for its child rows.
		if(dataBean1.getStatus()==0||dataBean1.getStatus()==-1){
			tv_statu.setTextColor(Color.parseColor("#a5adbe"));
		}else{
			tv_statu.setTextColor(Color.parseColor("#31c571"));
		}


		int id = dataBean1.getId();
		DevicePositionBean.DataBean dataBean = positionMap.get(""+id);
		if(dataBean != null) {
			long time = dataBean.getTime();
			// Age is truncated to whole minutes before the test, so a report 4 minutes 59 seconds
			// old still animates. A device with no position entry keeps whatever animation state
			// the new row has.
			if((System.currentTimeMillis() - time)/(60 * 1000) < 5) {
				double speed = dataBean.getSpeed();
				bindRote(tv_statu,(int)speed);
			} else {
				tv_statu.clearAnimation();
			}
		}
		FontHelper.injectFont(view);
		return view;
	}
	public void bindRote(View view, int speed) {

		// Duration is 120 divided by speed/500. Speed 250 gives a ratio of 0.5 and a 240 ms turn,
		// and speed 1000 gives 60 ms. Speed 0 makes the float division infinite, which the int
		// cast turns into Integer.MAX_VALUE.
		float speedRatio = ((float) speed)/500;

		float duration = 120/speedRatio;

		Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rote_to_self);

		operatingAnim.setDuration((int)duration);

		view.setAnimation(operatingAnim);

	}

}
