/*
 * Draws a device's geofences on a Baidu map and marks the ones the device has selected.
 * showAllFence first calls getDataDeviceIdFence, which fetches the device's selected fence ids and
 * hands them back through IResultSellectCar. Only then does it clear the overlays left in the
 * caller's lists, fetch every fence for the device and draw each one as a circle or polygon, green
 * when selected and grey otherwise, adding the new overlays back to those lists. The caller-owned
 * lists are the state shared between calls, and IselectFence finally learns whether any fence was
 * selected. The second request closes the loading popup that the first one opened.
 */
package com.lorrono.operator.client.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.lorrono.operator.client.api.NetUrl;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.bean.FenceListBean;
import com.lorrono.operator.client.net.GetUrlUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowDeviceAllFenceUtils {
    /**
     * type 0 shows a loading popup while the selected ids load. mList and mCircles must be the
     * same lists on every call, because they are how the previous drawing gets removed.
     */
    public static void showAllFence(final Context context, final String id, BaiduMap baiduMap, final List<Overlay> mList, final List<Circle> mCircles, final int type, final IselectFence iselectFence) {

        ShowDeviceAllFenceUtils.getDataDeviceIdFence(context, type, id, new IResultSellectCar() {
            @Override
            public void getSellectCar(final List<Integer> selectedFenceIds) {
                Map<String, String> map = new Hashtable<String, String>();
                map.put("deviceId", id);
                // Old overlays are removed before the list request is sent, so if that request
                // fails the map is left with no fences at all.
                ShowDeviceAllFenceUtils.clearFence(mList, mCircles);
                String url = GetUrlUtils.getUrl(map, NetUrl.DEVICE_ALL_FENCE);
                OkHttpHelper.getAsyn(url,
                        new OkHttpHelper.ResultCallback<FenceListBean>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                DisplayUtils.closePopwindow();
                            }

                            @Override
                            public void onResponse(FenceListBean response) {
                                List<FenceListBean.DataBean> data = response.getData();
                                boolean isSelect = false;
                                for (int i = 0; i < data.size(); i++) {
                                    FenceListBean.DataBean dataBean = data.get(i);
                                    // This id is the fence id and hides the device id parameter;
                                    // contains boxes it to Integer and compares by value.
                                    int id = dataBean.getId();
                                    if (selectedFenceIds.contains(id)) {
                                        dataBean.setSelected(true);
                                        isSelect = true;
                                    } else {
                                        dataBean.setSelected(false);
                                    }
                                    String area = dataBean.getArea();

                                    // A circle area is "lat lon,radius". For "30.5 114.3,200" the
                                    // centre is LatLng(30.5, 114.3) and the radius is 200; the
                                    // cast to int drops any fraction of the radius. Every type
                                    // other than "circle" is drawn as a polygon.
                                    if (dataBean.getType().equals("circle")) {
                                        String[] split = area.split(",");
                                        double lat = Double.parseDouble(split[0].split(" ")[0].trim());
                                        double lon = Double.parseDouble(split[0].split(" ")[1].trim());
                                        double rad = Double.parseDouble(split[1].trim());
                                        // The centre is passed through
                                        // GPSChangeUtils.converGPStoBaidu before drawing, as the
                                        // polygon points are in areaToLatLngs.
                                        LatLng latLng = GPSChangeUtils.converGPStoBaidu(new LatLng(lat, lon));
                                        mCircles.add(drawCircle(latLng, (int) rad, dataBean, baiduMap));
                                    } else {
                                        ArrayList<LatLng> historyLats = areaToLatLngs(area);
                                        mList.add(drawPolygon(historyLats, dataBean, baiduMap));
                                    }
                                }
                                // getStart receives whether any fence is selected for the device.
                                iselectFence.getStart(isSelect);
                            }

                            @Override
                            public void onAfter() {
                                super.onAfter();
                                // Closes the popup that getDataDeviceIdFence opened in onBefore
                                // when type is 0.
                                DisplayUtils.closePopwindow();

                            }

                            @Override
                            public void onBefore(Request request) {
                                super.onBefore(request);
                            }
                        });
            }
        });
    }

    /**
     * 创建多边形
     */
    public static Overlay drawPolygon(ArrayList<LatLng> polys, FenceListBean.DataBean dataBean, BaiduMap baiduMap) {
        // Both fills use alpha 0x80, so the map shows through the fence; only the colour shows
        // whether it is selected.
        int fillColor;
        if (!dataBean.isSelected()) {
            fillColor = Color.parseColor("#80c0c0c0");//着色
        } else
            fillColor = Color.parseColor("#8000ff00");//着色
        OverlayOptions polygonOption = new PolygonOptions()
                .points(polys)
                .stroke(new Stroke(3, Color.parseColor("#8fb7ed")))
                .fillColor(fillColor);
        Overlay mPolygon = baiduMap.addOverlay(polygonOption);
        return mPolygon;
    }

    /**
     * 创建圆形函数
     *
     * @param latLng   圆心
     * @param radius   半径
     * @param dataBean
     */
    public static Circle drawCircle(LatLng latLng, int radius, FenceListBean.DataBean dataBean, BaiduMap baiduMap) {
        int fillColor;
        if (!dataBean.isSelected()) {
            fillColor = Color.parseColor("#80c0c0c0");//着色
        } else
            fillColor = Color.parseColor("#8000ff00");//着色
        CircleOptions circleOptions = new CircleOptions();
        Stroke stroke = new Stroke(2, Color.parseColor("#8fb7ed"));
        circleOptions.center(latLng).radius(radius)
                .fillColor(fillColor)
                .stroke(stroke);
        Circle mCircle = (Circle) baiduMap.addOverlay(circleOptions);
        return mCircle;
    }

    /**
     * 清除barseMap地图
     */
    public static void clearFence(List<Overlay> mlist, List<Circle> mCircle) {
        // Removes each overlay from the map, then empties both lists so the next draw starts from
        // nothing. Empty lists pass through without effect.
        int size = mlist.size();
        if (size > 0) {
            for (int i = 0; i < mlist.size(); i++) {
                Overlay Polygon = mlist.get(i);
                Polygon.remove();
            }
        }
        if (mCircle.size() > 0)
            for (int i = 0; i < mCircle.size(); i++) {
                Circle circle = mCircle.get(i);
                circle.remove();
            }
        mlist.clear();
        mCircle.clear();
    }

    @NonNull
    private static ArrayList<LatLng> areaToLatLngs(String area) {
        LatLng latLng;
        ArrayList<LatLng> historyLats = new ArrayList<>();
        // A polygon area is comma-separated "lat lon" pairs. Turning ", " into "," matters because
        // in "30.1 114.2, 30.3 114.4" the second pair would otherwise start with a space, give an
        // empty first token and be skipped below.
        String[] split = area.replace(", ", ",").split(",");
        for (int j = 0; j < split.length; j++) {
            String latString = split[j];
            String[] latString1 = latString.split(" ");
            // A pair whose latitude or longitude part is blank is skipped instead of parsed.
            if (!TextUtils.isEmpty(latString1[0].trim()) && !TextUtils.isEmpty(latString1[1].trim())) {
                double lat = Double.parseDouble(latString1[0].trim());
                double lon = Double.parseDouble(latString1[1].trim());
                latLng = new LatLng(lat, lon);
                LatLng latLng1 = GPSChangeUtils.converGPStoBaidu(latLng);
                historyLats.add(latLng1);
            }
        }
        return historyLats;
    }

    public static void getDataDeviceIdFence(final Context context, final int type, String id, IResultSellectCar iResultSellectCar) {

        // Filled once in onResponse and then passed to the callback; an id that the server sends
        // twice is added only once.
        final List<Integer> selectedFenceIds = new ArrayList<Integer>();
        OkHttpHelper.getAsyn(NetUrl.DEVICE_FENCE + "/" + id,
                new OkHttpHelper.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        DisplayUtils.closePopwindow();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // Only type 0 opens the loading popup; other types load without it.
                        if (type == 0) {
                            DisplayUtils.inItPopwin(context, "请稍后");
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        // On a JSON error, the ids read so far (possibly none) are still passed on
                        // and drawn as selected. onError only closes the popup and does not call
                        // the callback.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray data = jsonObject.getJSONArray("data");// 设备已选中的围栏id列表
                            for (int i = 0; i < data.length(); i++) {
                                int fenceId = data.getInt(i);
                                if (!selectedFenceIds.contains(fenceId))
                                    selectedFenceIds.add(fenceId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        iResultSellectCar.getSellectCar(selectedFenceIds);
                    }

                });
    }

    /**
     * 获取当前设备已选中的围栏
     */
    public interface IResultSellectCar {
        void getSellectCar(List<Integer> mList);
    }

    /**
     * 判断给设备是否有设防区
     */
    public interface IselectFence {
        void getStart(boolean flag);
    }
}
