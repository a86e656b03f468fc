/*
 * Feeds a two-level expandable device list: groups come from the parent list, and each group's
 * children are looked up in datas under the group id as a string. Child rows combine the tree
 * entry with live data from the device and position maps of DeviceWarpManager, adding a
 * maintenance suffix, a status colour and a speed-driven rotation for recently updated devices. As
 * the header adapter of CustomExpandListview, it also tells the list through getHeaderState and
 * configureHeader how to draw the pinned group header.
 */
package com.lorrono.operator.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.bean.DeviceMsg;
import com.lorrono.operator.client.bean.DevicePositionBean;
import com.lorrono.operator.client.bean.DeviceTreeBean;
import com.lorrono.operator.client.manager.DeviceWarpManager;
import com.lorrono.operator.client.utils.AnimationDeviceSpeedUtils;
import com.lorrono.operator.client.utils.FontHelper;
import com.lorrono.operator.client.widget.CustomExpandListview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupAdapter extends BaseExpandableListAdapter implements CustomExpandListview.HeaderAdapter {
	/**
	 * Keyed by the string form of a group id, so group id 7 is stored under "7". A group with no
	 * entry is shown with zero children.
	 */
	private Map<String, List<DeviceTreeBean.DataBean>> datas = new HashMap<String, List<DeviceTreeBean.DataBean>>();

	private Context context;
	private List<DeviceTreeBean.DataBean> parent;
	private CustomExpandListview listview;
	/**
	 * Both maps are fetched once at construction and are looked up by the string form of a device
	 * id.
	 */
	private final Map<String, DeviceMsg.DataBean> deviceMap;
	private final Map<String, DevicePositionBean.DataBean> positionMap;

	public GroupAdapter(Context context, List<DeviceTreeBean.DataBean> parent, Map<String, List<DeviceTreeBean.DataBean>> datas, CustomExpandListview listview) {
		this.context = context;
		this.parent = parent;
		this.datas = datas;
		this.listview = listview;
		deviceMap = DeviceWarpManager.getDeviceWarpManager().getDeviceMap();
		positionMap = DeviceWarpManager.getDeviceWarpManager().getPositionMap();
	}

	public int getGroupCount() {
		int temp = 0;
		if (parent != null)
			temp = parent.size();
		return temp;
	}

	public int getChildrenCount(int groupPosition) {
		// Position -1 means no group, which configureHeader also guards against, and it yields
		// zero children.
		if (groupPosition == -1) return 0;
		String key = "" + parent.get(groupPosition).getId();
		if (datas.get(key) == null) return 0;
		int size = datas.get(key).size();
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return parent.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The group must have a list in datas, because the lookup result is used directly without
		// a null check.
		String key = "" + parent.get(groupPosition).getId();
		List<DeviceTreeBean.DataBean> datas1 = datas.get(key);
		return datas1.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	//一级
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent1) {
		if (convertView == null) {
			LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflate.inflate(R.layout.device_group_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.groupName);
		tv.setText(parent.get(groupPosition).getName());
		FontHelper.injectFont(convertView);
		TextView group_font_tv = (TextView) convertView.findViewById(R.id.group_font);
		TextView text_style = (TextView) convertView.findViewById(R.id.textfont);
		View line = convertView.findViewById(R.id.group_line);

		// The arrow and folder icons follow the list's own expanded state for this group, not the
		// isExpanded argument. The divider line is shown in both cases.
		if (!listview.isGroupExpanded(groupPosition)) {
			text_style.setText(Html.fromHtml("&#xf105;"));
			group_font_tv.setText(Html.fromHtml("&#xf07b;"));
			line.setVisibility(View.VISIBLE);
		} else {
			group_font_tv.setText(Html.fromHtml("&#xf07c;"));
			text_style.setText(Html.fromHtml("&#xf107;"));
			line.setVisibility(View.VISIBLE);
		}

		FontHelper.injectFont(convertView);
		return convertView;
	}


	//二级
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent1) {
		PlaceHolder holder;
		if (convertView == null) {
			holder = new PlaceHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_device, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.deviceName);
			holder.tv_state_anm = (TextView) convertView.findViewById(R.id.textFontType);
			holder.bottomView = convertView.findViewById(R.id.bottom_driver);
			convertView.setTag(holder);
		} else {
			holder = (PlaceHolder) convertView.getTag();
		}
		String key = "" + parent.get(groupPosition).getId();
		List<DeviceTreeBean.DataBean> listBeen = datas.get(key);
		DeviceTreeBean.DataBean ungroupBean = listBeen.get(childPosition);
		holder.tv_title.setTag("" + ungroupBean.getId());
		DeviceMsg.DataBean dataBean1 = deviceMap.get("" + ungroupBean.getId());
		int maintainId = -1;
		if (dataBean1 != null) {
			maintainId = dataBean1.getMaintainId();
		}
		// A DeviceMsg entry whose maintainId is not -1 shows that entry's name plus a suffix
		// meaning "under maintenance". A device missing from deviceMap keeps -1 and shows its tree
		// name.
		if (maintainId != -1) {
			holder.tv_title.setText(dataBean1.getName() + "(维护中)");
		} else {
			holder.tv_title.setText(ungroupBean.getName());
		}


		// Status 0 or -1 picks the first colour, and any other status picks the second.
		if (ungroupBean.getStatue() == 0 || ungroupBean.getStatue() == -1) {
			holder.tv_state_anm.setTextColor(Color.parseColor("#a5adbe"));
		} else {
			holder.tv_state_anm.setTextColor(Color.parseColor("#31c571"));
		}
		DeviceMsg.DataBean dataBean = deviceMap.get("" + ungroupBean.getId());
		// A device absent from deviceMap gets lastUpdate 0, so its elapsed time is far past the
		// window and its animation is cleared.
		long lastUpdate = dataBean != null ? dataBean.getLastUpdate() : 0L;
		DevicePositionBean.DataBean dataBeanPosition = positionMap.get("" + ungroupBean.getId());
		// The window is 5 * 60 * 1000 = 300000 ms. A device updated 2 minutes ago animates, and
		// one updated 6 minutes ago does not.
		if (System.currentTimeMillis() - lastUpdate < 5 * 60 * 1000) {
			double speed = 0;
			try {
				// A missing position entry throws here, and the exception is swallowed, leaving
				// speed at 0.
				speed = dataBeanPosition.getSpeed();
			} catch (Exception e) {

			}
			AnimationDeviceSpeedUtils.bindRote(holder.tv_state_anm, (int) speed,context);
		} else {
			holder.tv_state_anm.clearAnimation();
		}
		FontHelper.injectFont(convertView);
		// Only the last child shows the bottom divider. With 3 children, childPosition 2 gives
		// size == 3 and makes the divider visible.
		if (listBeen.size() == childPosition + 1) {
			holder.bottomView.setVisibility(View.VISIBLE);
		} else {
			holder.bottomView.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getHeaderState(int groupPosition, int childPosition) {

		// Returns 2 on the group's last child, 0 on a collapsed group's own row (childPosition
		// -1), and 1 otherwise. For a group with no children, childCount - 1 is -1, so
		// childPosition -1 hits the first test and returns 2 even when the group is collapsed.
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1
				&& !listview.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}

	}

	@Override
	public void configureHeader(View header, int groupPosition,
								int childPosition, int alpha) {
		if (groupPosition > -1) {
			TextView headFont = (TextView) header.findViewById(R.id.groupName);
			headFont.setText(parent.get(groupPosition).getName());
		}
	}


	/**
	 * Holds the three views found once per inflated row, so a recycled row skips findViewById.
	 */
	private class PlaceHolder {

		private TextView tv_title;
		private TextView tv_state_anm;
		private View bottomView;

	}


}
