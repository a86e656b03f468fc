/*
 * Sends a pushed JSON message to the matching handler by checking for substrings: position lists,
 * device-status lists and heartbeats, each parsed with Gson into its bean. Positions are converted
 * from GPS to the map SDK's coordinates, with the raw point kept, and are then sent both to the
 * device list fragment tagged "left" and to the map model. Status lists go to the same two
 * receivers. Heartbeats update the device and heartbeat maps shared through DeviceWarpManager, and
 * they refresh the map's header time when a beat belongs to the device being shown. Only the first
 * matching branch runs, and a message that matches none is ignored.
 */
package com.lorrono.operator.client.utils;

import android.support.v4.app.FragmentManager;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.gson.Gson;
import com.lorrono.operator.client.bean.CurrentPositionBean;
import com.lorrono.operator.client.bean.DeviceMsg;
import com.lorrono.operator.client.bean.DeviceStatusBean;
import com.lorrono.operator.client.bean.HeartBean;
import com.lorrono.operator.client.manager.DeviceWarpManager;
import com.lorrono.operator.client.model.MapModel;
import com.lorrono.operator.client.ui.MainActivity;
import com.lorrono.operator.client.ui.fragment.DeviceListFragment;

import java.util.List;
import java.util.Map;

public class ProtocoLanalysisUtils {

	/**
	 * Holds the raw text of the most recent message that reached the dispatch.
	 */
	private static String mDeviceMsg;

	public static void protocoLanalysis(String s, MapModel mapModel, FragmentManager supportFragmentManager) {
		// With no map model the message is dropped before it is stored or parsed.
		if (mapModel == null) {
			return;
		}
		mDeviceMsg = s;
		Gson gson = new Gson();
		if (s.contains("{\"positions\":")) {
			CurrentPositionBean cpb = gson.fromJson(s, CurrentPositionBean.class);
			List<CurrentPositionBean.PositionsBean> positions = cpb.getPositions();
			for (int i = 0; i < positions.size(); i++) {
				CurrentPositionBean.PositionsBean positionsBean = positions.get(i);
				LatLng src = new LatLng(positionsBean.getLatitude(), positionsBean.getLongitude());
				// The raw GPS point is saved before the latitude and longitude fields are
				// overwritten with the converted values.
				positionsBean.setSoureLatlng(src);
				LatLng latlng = getLatlng(positionsBean.getLatitude(), positionsBean.getLongitude());
				double latitude = latlng.latitude;
				double longitude = latlng.longitude;
				positionsBean.setLatitude(latitude);
				positionsBean.setLongitude(longitude);
			}
			// The lookup by the tag "left" must return a DeviceListFragment, because the result is
			// cast and then called without a check.
			DeviceListFragment leftFrament = (DeviceListFragment)supportFragmentManager.findFragmentByTag("left");
			leftFrament.notifyDeviceStatusSpeed(positions);
			mapModel.notifyAllCarPosition(positions);
		} else if (s.contains("{\"devices\"")){
			DeviceStatusBean device = gson.fromJson(s, DeviceStatusBean.class);
			mapModel.notifyAllDeviceStatue(device.getDevices());
			DeviceListFragment leftFrament = (DeviceListFragment)supportFragmentManager.findFragmentByTag("left");
			leftFrament.notifyDeviceStatus(device.getDevices());
		} else if (s.contains("hearts")) {
			HeartBean heartBean = gson.fromJson(s, HeartBean.class);
			final List<HeartBean.HeartsBean> devices = heartBean.getHearts();
			Map<String, DeviceMsg.DataBean> deviceMap = DeviceWarpManager.getDeviceWarpManager().getDeviceMap();
			Map<String, HeartBean.HeartsBean> headreMap = DeviceWarpManager.getDeviceWarpManager().getHeadreMap();
			// The heartbeat branch reaches the map model through MainActivity rather than through
			// the mapModel argument.
			MainActivity main = (MainActivity) AppManager.getInstance().getActivity(MainActivity.class);
			int currentShowDeviceId = main.mapModel.getCurrentShowDeviceId();
			for (int i=0; i< devices.size(); i++) {
				int deviceId = devices.get(i).getDeviceId();
				// Keys are device ids as strings. Every device in the heartbeat list must already
				// be in deviceMap, because the result of get is dereferenced directly.
				deviceMap.get(deviceId+"").setHeartTime(devices.get(i).getHeartTime());
				headreMap.put(deviceId + "", devices.get(i));
				if (currentShowDeviceId == deviceId) {
					main.mapModel.notifyHeaderTime();
				}
			}
		}
	}

	/**
	 * Converts a GPS (WGS-84) point into the coordinate system of the map SDK so that markers line
	 * up with the map tiles.
	 */
	public static LatLng getLatlng(double latitude, double longitude) {
		LatLng latLng = new LatLng(latitude, longitude);
		CoordinateConverter converter  = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(latLng);
		return converter.convert();
	}
}
