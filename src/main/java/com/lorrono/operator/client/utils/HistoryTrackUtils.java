/*
 * Fetches a device's track points for a time range, prepares them for playback and opens the
 * history track screen. historicalTrack requests the points asynchronously. onResponse converts
 * each point to Baidu coordinates in place, accumulates distance, marks long stops and collects
 * the first point plus every later point with mode 0. With more than two collected points it
 * stores the list on GpsApplication and starts HistoricalTrackActivity; otherwise a toast reports
 * that there is no track.
 */
package com.lorrono.operator.client.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.NetUrl;
import com.lorrono.operator.client.api.base.AppBaseTitleBarActivity;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.app.GpsApplication;
import com.lorrono.operator.client.bean.DevicePositionBean;
import com.lorrono.operator.client.bean.HistoryPlayData;
import com.lorrono.operator.client.net.GetUrlUtils;
import com.lorrono.operator.client.ui.HistoricalTrackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class HistoryTrackUtils {
    /**
     * dataBean supplies only the device id passed to the next screen; context must be an Activity
     * because it is cast when that screen is started.
     */
    public static void historicalTrack(int id, String start, String end, final DevicePositionBean.DataBean dataBean, final Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("id", "" + id);
        map.put("start", start);
        map.put("end", end);

        String url = GetUrlUtils.getUrl(map, NetUrl.historyRoute);
        OkHttpHelper.getAsyn(url, new OkHttpHelper.ResultCallback<HistoryPlayData>() {
            @Override
            public void onError(Request request, Exception e) {
                // Closes the waiting popup without showing any message.
                DisplayUtils.closePopwindow();
            }

            @Override
            public void onResponse(HistoryPlayData response) {
                List<HistoryPlayData.DataBean> data = response.getData();
                double route = 0.0;
                ArrayList<HistoryPlayData.DataBean> marratlist = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    HistoryPlayData.DataBean dataBeen = data.get(i);

                    double latitude = dataBeen.getLatitude();
                    double longitude = dataBeen.getLongitude();

                    LatLng latLng = new LatLng(latitude, longitude);
                    // Overwrites the point's coordinates with Baidu ones, so every later distance
                    // uses converted values.
                    LatLng baiduLng = GPSChangeUtils.converGPStoBaidu(latLng);

                    dataBeen.setLongitude(baiduLng.longitude);
                    dataBeen.setLatitude(baiduLng.latitude);
                    if (i > 0) {
                        HistoryPlayData.DataBean dataBeena = data.get(i - 1);

                        long timeBetweenTwoPoint=0;
                        // The gap is measured from the last collected point rather than from the
                        // point just before this one in the list.
                        if (marratlist.size()>0){
                            timeBetweenTwoPoint = dataBeen.getTime() - marratlist.get(marratlist.size() - 1).getTime();
                        }else{
                            timeBetweenTwoPoint = dataBeen.getTime() - dataBeena.getTime();
                        }
                        // Division by 60000 treats times as milliseconds and truncates: a gap of
                        // 420000 gives 7 minutes, while 300000 gives 5, which does not count as a
                        // stop.
                        long minuate = timeBetweenTwoPoint / 60000;
                        LatLng startLatLng = new LatLng(dataBeen.getLatitude(), dataBeen.getLongitude());
                        LatLng lestPointLatLng = new LatLng(data.get(i - 1).getLatitude(), data
                                .get(i - 1).getLongitude());
                        // Distance in metres between this point and the one just before it in the
                        // full list, whether or not that one was collected.
                        double dis = DistanceUtil.getDistance(startLatLng, lestPointLatLng);

                        route += dis;
                        // Running total in kilometres: segments of 300 m and 450 m give 0.75 on
                        // the third point.
                        double kiloRoute = route / 1000;

                        dataBeen.setRoute(kiloRoute);
                        // a stop of more than five minutes is recorded on the previous point
                        if (minuate > 5){
                            dataBeena.setValueTime((int) minuate);
                        }else{
                            dataBeen.setValueTime(0);
                        }

                        // After the first point, only mode 0 points join the playback list, but
                        // every point still adds to the distance.
                        if (dataBeen.getMode() == 0) {
                            latitude = dataBeen.getLatitude();
                            longitude = dataBeen.getLongitude();
                            dataBeen.setLatitude(latitude);
                            dataBeen.setLongitude(longitude);
                            marratlist.add(dataBeen);
                        }
                    }
                    // The first point is always collected, whatever its mode, and is not given a
                    // route value.
                    if (i == 0) {
                        latitude = dataBeen.getLatitude();
                        longitude = dataBeen.getLongitude();
                        dataBeen.setLatitude(latitude);
                        dataBeen.setLongitude(longitude);
                        marratlist.add(dataBeen);
                    }

                }
                // Needs at least three collected points; an empty response yields none and shows
                // the no-trace toast.
                if (marratlist.size() > 2) {
                    // Only the device id travels in the Intent; the points are handed over through
                    // the application object.
                    GpsApplication.gpsApplication.setGpsLocationList(marratlist);
                    Intent intent = new Intent(context, HistoricalTrackActivity.class);
                    intent.putExtra("id", "" + dataBean.getDeviceId());
                    AppBaseTitleBarActivity.doAcitivity(intent, (Activity) context);
                } else {
                    ToastUtils.SingleToastUtil(context, context.getString(R.string.no_trace_data));
                }

            }

            @Override
            public void onBefore(okhttp3.Request request) {
                DisplayUtils.inItPopwin(context, context.getString(R.string.wait_for));
            }

            @Override
            public void onAfter() {
                DisplayUtils.closePopwindow();
            }
        });
    }
}
