/*
 * Replays a stored GPS track on a Baidu map. onCreate reads the point list from the application
 * object, centres the map on the first point and hands the list to the shared
 * PlayTrajectoryThread, which reports back through setDate. The first setDate draws the whole
 * route once (speed-coloured polyline, start, end and stop markers), and every call moves the car
 * marker, its info bubble and the progress bar. Dragging the progress bar halts the thread,
 * redraws the car at the chosen point while paused and, on release, gives the thread the points up
 * to there.
 */
package com.lorrono.operator.client.ui;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.base.AppBaseTitleBarActivity;
import com.lorrono.operator.client.app.GpsApplication;
import com.lorrono.operator.client.bean.DeviceTreeBean;
import com.lorrono.operator.client.bean.HistoryPlayData;
import com.lorrono.operator.client.manager.DeviceWarpManager;
import com.lorrono.operator.client.thread.PlayTrajectoryThread;
import com.lorrono.operator.client.utils.GetTypeImg;
import com.lorrono.operator.client.utils.PixelsUtils;
import com.lorrono.operator.client.utils.TimeFromUtils;
import com.lorrono.operator.client.utils.ToastUtils;
import com.lorrono.operator.client.widget.VerticalSeekBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*****
 * 播放速度轨迹
 */
public class HistoricalTrackActivity extends AppBaseTitleBarActivity implements SeekBar.OnSeekBarChangeListener, PlayTrajectoryThread.TNotifyProgress, View.OnClickListener {

    private TextView tripTextView, time, speedTextView, nameTextView;
    private TextView tv_reminder_minuter;//剩余时间
    private ImageView playImageView;//播放图标
    //定位信息
    private MarkerOptions ooA;
    /**
     * Created by the first initOverlayBackPlay call and only moved afterwards; onDestroy sets it
     * back to null.
     */
    private Marker mMarkerCar;//汽车标签
    /**
     * Reused buffer: onStopTrackingTouch refills it with the points before the drag position and
     * passes it to the thread.
     */
    List<HistoryPlayData.DataBean> nowDatas = new ArrayList<>();//当前已经播放的集合
    private SeekBar seekBar;
    private MapView mapView;
    private BaiduMap baiduMap;//地图
    /**
     * onCreate replaces this icon with the one from GetTypeImg before any car marker is drawn.
     */
    BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.mipmap.icon_car_1);
    BitmapDescriptor startPoint = BitmapDescriptorFactory.fromResource(R.mipmap.start);
    BitmapDescriptor endPoint = BitmapDescriptorFactory.fromResource(R.mipmap.end);
    BitmapDescriptor stopPoint = BitmapDescriptorFactory.fromResource(R.mipmap.stop);
    private Polyline mPolylineHistoryTraci;//轨迹
    /**
     * Read from the application object in onCreate; the screen finishes if it is null, empty or
     * starts with a null entry.
     */
    private List<HistoryPlayData.DataBean> arrayListAll;//全部数据源
    private VerticalSeekBar ver_speedView;
    private MapStatusUpdate mMapStatusUpdate;//更新地图
    private View infromView;
    private String name;

    //加载时需要记录当前进行数目，然后进行时间转换。刷新
    int nowPotSize = 1;
    private PlayTrajectoryThread playTrajectoryThread;
    private String pauseStr;
    private String playStr;
    private String speedStr;
    private String courseStr;
    private String timeStr;
    private String trackplaybackStr;
    private DecimalFormat df;
    private DecimalFormat df1;
    private String minuteStr;
    private String hourStr;
    private GpsApplication myApplication;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historytract);
        GetTypeImg getTypeImg = new GetTypeImg();
        df = new DecimalFormat("#.00");
        df1 = new DecimalFormat("#.0");
        // dataBean.getName() is called without a null check, so the id extra must match an entry
        // in the device map.
        String id = getIntent().getStringExtra("id");
        Map<String, DeviceTreeBean.DataBean> mapDeviceTreeBean = DeviceWarpManager.getDeviceWarpManager().getMapDeviceTreeBean();
        DeviceTreeBean.DataBean dataBean = mapDeviceTreeBean.get(id);
        name = dataBean.getName();
        bdA = getTypeImg.getOnlineCart("icon_car");//实时在线

        intView();
        speedStr = getString(R.string.speedStr);
        courseStr = getString(R.string.ccourseStr);
        timeStr = getString(R.string.timeStr);
        trackplaybackStr = getString(R.string.trackplaybackStr);
        playStr = getString(R.string.playStr);
        pauseStr = getString(R.string.pauseStr);
        hourStr = getString(R.string.hourStr);
        minuteStr = getString(R.string.minuteStr);
        // The tag holds the button state: playStr while playing, pauseStr after the user paused;
        // onClick and onStopTrackingTouch compare against it.
        playImageView.setTag(playStr);
        myApplication = GpsApplication.gpsApplication;
        setTitle(trackplaybackStr);
        seekBar.setOnSeekBarChangeListener(this);//滚动拖动条监听事件
        playImageView.setOnClickListener(this);
        baiduMap = mapView.getMap();
        mapView.getChildAt(2).setVisibility(View.GONE);//隐藏缩放比例文字
        arrayListAll = myApplication.getHistoryPlayDataList();
        // Everything below reads index 0, so a missing or empty list ends the screen here.
        if (arrayListAll == null || arrayListAll.isEmpty() || arrayListAll.get(0) == null) {
            ToastUtils.SingleToastUtil(HistoricalTrackActivity.this, getString(R.string.no_trace_data));
            finish();
            return;
        }
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(new LatLng(arrayListAll.get(0).getLatitude(), arrayListAll.get(0).getLongitude()))
                .zoom(15)
                .build();
        mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        baiduMap.animateMapStatus(mMapStatusUpdate);
        // One shared thread instance: the listener and data are set first, then a new thread is
        // started or one still alive is unpaused, so the first callbacks already come here with
        // this track.
        playTrajectoryThread = PlayTrajectoryThread.getInstance();
        playTrajectoryThread.setINotifyProgress(this);
        playTrajectoryThread.setData(arrayListAll);
        if (!playTrajectoryThread.isAlive()) {
            playTrajectoryThread.start();
        } else {
            playTrajectoryThread.setPause(false);
        }

        ver_speedView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps the bar to PlayTrajectoryThread.speed: on a 0–100 bar, 50 gives 0.5 × 200 =
                // 100 and the full bar gives 200. getTimeString reads the same static value.
                float fraction = progress / 100.0f;
                float speed = fraction * 200.0f;
                PlayTrajectoryThread.speed = speed;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

        // Seeking only redraws while the thread reports paused, so progress set by setDate during
        // playback does not turn into a seek.
        if (playTrajectoryThread.isPause()) {
            // Example: progress 40 on a 250-point track gives 0.4 × 250 = 100, so point 99 is
            // shown; progress 0 gives 0 and nothing is drawn, progress 100 gives the last point.
            nowPotSize = (int) (progress / 100.0f * arrayListAll.size());//拖动选择到的当前位置
            if (nowPotSize >= 1)
                initOverlayBackPlay(arrayListAll.get(nowPotSize - 1), nowPotSize);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // Halts playback while the finger is down, so the thread does not move the car or the bar
        // during the drag.
        playTrajectoryThread.onThreadWait();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Rebuilds the played prefix, points 0 to nowPotSize - 1, and gives it to the thread so
        // playback continues from the drag position.
        nowDatas.clear();
        for (int i = 0; i < nowPotSize; i++) {
            nowDatas.add(arrayListAll.get(i));

        }
        playTrajectoryThread.setNowData(nowDatas, nowPotSize);
        // If the user had paused with the button, playback stays paused after the seek.
        if (playImageView.getTag().toString().equals(pauseStr)) {
            return;
        }
        playTrajectoryThread.onThreadResume();
    }

    private void intView() {
        seekBar = (SeekBar) findViewById(R.id.seek);
        playImageView = (ImageView) findViewById(R.id.image_playstatue);
        mapView = (MapView) findViewById(R.id.activity_history_mapView);
        ver_speedView = (VerticalSeekBar) findViewById(R.id.spped_seek);
        tv_reminder_minuter = (TextView) findViewById(R.id.remainder_minute);
    }

    /**
     * Moves the car to bean and refreshes the bubble and remaining time; nowDataSize is the count
     * of points played. Synchronized because both the seek bar listener and setDate call it.
     */
    public synchronized void initOverlayBackPlay(final HistoryPlayData.DataBean bean, final int nowDataSize) {
        // runOnUiThread runs the view work at once when already on the UI thread and posts it
        // there from any other thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessageView(bean);
                getTimeString(nowDataSize, arrayListAll.size());
            }
        });
        LatLng latLng = new LatLng(bean.getLatitude(), bean.getLongitude());
        // 轨迹回放，初始位置
        if (mMarkerCar == null) {
            ooA = new MarkerOptions().position(latLng).zIndex(0).icon(bdA).draggable(true);
            mMarkerCar = (Marker) (baiduMap.addOverlay(ooA));
            mMarkerCar.setAnchor(0.5f, 0.5f);// 设置旋转中心
        } else
            mMarkerCar.setPosition(new LatLng(bean.getLatitude(), bean.getLongitude()));// 更新地图上GPS位置
        // The course is negated before rotating, e.g. course 90 sets rotation -90.
        mMarkerCar.setRotate(-bean.getCourse());// 更新地图上图片角度

        // 设置中心点，当有闪动时
        Projection projection = baiduMap.getProjection();
        // The map recentres only when the car's screen point falls outside the screen size from
        // PixelsUtils, so it does not pan on every step.
        if (projection != null) {
            Point screenLoc = projection.toScreenLocation(mMarkerCar.getPosition());

            // 设置位置
            int x = screenLoc.x;
            int y = screenLoc.y;
            if (x > PixelsUtils.getWith(this) || y < 0 || y > PixelsUtils.getHigh(this) || x < 0) {
                mMapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng);
                baiduMap.animateMapStatus(mMapStatusUpdate);
            }
        }
    }

    /**
     * The bubble is inflated and attached to the map once, pinned to the point in map mode; later
     * calls only move it by replacing its layout params, then all calls refresh its texts.
     */
    public View showMessageView(HistoryPlayData.DataBean bean) {
        MapViewLayoutParams mapViewLayoutParams = new MapViewLayoutParams.Builder()
                .position(new LatLng(bean.getLatitude(), bean.getLongitude()))
                .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).build();
        if (infromView == null) {
            infromView = LayoutInflater.from(this).inflate(R.layout.fragment_history, null);
            nameTextView = (TextView) infromView.findViewById(R.id.inform_name);
            tripTextView = (TextView) infromView.findViewById(R.id.inform_trip);
            speedTextView = (TextView) infromView.findViewById(R.id.inform_speed);
            time = (TextView) infromView.findViewById(R.id.inform_time);
            nameTextView.setText(name);
            mapView.addView(infromView, mapViewLayoutParams);
        } else {
            infromView.setLayoutParams(mapViewLayoutParams);
        }
        // Route is shown with two decimals, e.g. 12.3456 becomes 12.35km.
        tripTextView.setText(courseStr + String.format("%.2f", bean.getRoute()) + "km");
        speedTextView.setText(speedStr + bean.getSpeed() + "km/h");
        time.setText(timeStr + TimeFromUtils.getDateStr(bean.getTime()));
        return infromView;
    }


    /**
     * Adds a stop-time label at bean's point, treating getValueTime as minutes: 5 to 59 shows e.g.
     * 30 plus the minute string, 60 or more shows hours with one decimal, e.g. 90 gives 1.5 plus
     * the hour string. Below 5 nothing is attached.
     */
    public void markPot(final HistoryPlayData.DataBean bean) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                View view = LayoutInflater.from(HistoricalTrackActivity.this).inflate(R.layout.fragment_time, null);
                TextView infromTime = (TextView) view.findViewById(R.id.inform_name);
                int timeC = bean.getValueTime();
                if (timeC >= 5 && timeC < 60) {
                    infromTime.setText(timeC + minuteStr);
                    MapViewLayoutParams mapViewLayoutParams = new MapViewLayoutParams.Builder()
                            .position(new LatLng(bean.getLatitude(), bean.getLongitude()))
                            .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).build();
                    mapView.addView(view, mapViewLayoutParams);
                } else if (timeC >= 60) {
                    float hours = (timeC) / 60.0f;
                    String time = (df1.format(hours) + hourStr);
                    infromTime.setText(time);
                    MapViewLayoutParams mapViewLayoutParams = new MapViewLayoutParams.Builder()
                            .position(new LatLng(bean.getLatitude(), bean.getLongitude()))
                            .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).build();
                    mapView.addView(view, mapViewLayoutParams);
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
        // Pauses the shared thread, marks it closed and resets it to the played list with progress
        // 0.
        if (playTrajectoryThread != null) {
            playTrajectoryThread.setPause(true);
            playTrajectoryThread.setClose(true);
            playTrajectoryThread.setNowData(nowDatas, 0);
        }
        mMarkerCar = null;
        Set<HistoryPlayData.DataBean> dataBeans = markerHashMap.keySet();
        for (HistoryPlayData.DataBean bean : dataBeans) {
            Marker marker = markerHashMap.get(bean);
            marker.getIcon().recycle();
            marker.remove();
        }
        // Empties the application's track list; onCreate treats an empty list as having no trace
        // data.
        if (myApplication.getHistoryPlayDataList() != null) {
            myApplication.getHistoryPlayDataList().clear();
        }
    }
    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
        GpsApplication.isHisrotyTrace = true;
    }
    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    /**
     * Estimates remaining playback as mm:ss from points left and the current speed: at speed 100,
     * 1000 / (300 - 100) = 5 points a second, so 600 points left give 120 seconds, shown as 02:00.
     */
    public void getTimeString(int nowPotSize, int totalSize) {
        int pointsLeft = totalSize - nowPotSize;
        float pointsPerSecond = 1000.0f / (300.0f - PlayTrajectoryThread.speed);
        int min = (int) (pointsLeft / pointsPerSecond / 60.0f);
        int sen = (int) ((pointsLeft / pointsPerSecond) % 60.0f);
        String minuters = min + "";
        String second = sen + "";
        // Single digits are zero-padded, e.g. 7 minutes 5 seconds becomes 07:05.
        if (min < 10) {
            minuters = 0 + "" + min;

        }
        if (sen < 10) {
            second = 0 + "" + sen;
        }
        tv_reminder_minuter.setText(minuters + ":" + second);
    }

    /**
     * Makes setDate draw the route overlays only on its first callback.
     */
    private boolean isFristLoad = true;

    //更新位置点
    HashMap<HistoryPlayData.DataBean, Marker> markerHashMap = new HashMap();

    /**
     * Progress callback registered through setINotifyProgress; objectList must not be empty, since
     * its last element is where the car is placed.
     */
    @Override
    public void setDate(final List<HistoryPlayData.DataBean> objectList, final int progress) {
        if (isFristLoad) {
            MarkerOptions ooD;
            // ooD is reused for every fixed marker; its icon and position are set again before
            // each addOverlay.
            ooD = new MarkerOptions().zIndex(0).draggable(true);

            ArrayList<HistoryPlayData.DataBean> historyDatas = myApplication.getHistoryPlayDataList();
            List<Integer> colours = new ArrayList<>();//速度对应轨迹颜色集
            ArrayList<LatLng> latLngs = new ArrayList<>();//经纬度集合
            for (int i = 0; i < historyDatas.size(); i++) {
                HistoryPlayData.DataBean positionHistory = historyDatas.get(i);
                //存在停留时间大于5分钟就标点
                if (positionHistory.getValueTime() > 5) {
                    // markPot adds the stop-time label, while the lines below add the stop icon.
                    markPot(positionHistory);
                    ooD.icon(stopPoint);
                    ooD.position(new LatLng(positionHistory.getLatitude(), positionHistory.getLongitude()));
                    baiduMap.addOverlay(ooD);
                }
                LatLng latLng = new LatLng(positionHistory.getLatitude(), positionHistory.getLongitude());
                //添加每个坐标
                latLngs.add(latLng);
                // 画轨迹颜色
                double speed = Double.parseDouble(positionHistory.getSpeed().split("km/h")[0]);
                int colour = 0;
                if (speed < 60) {
                    colour = Color.GREEN;
                } else if (speed >= 60 && speed <= 120) {
                    colour = Color.BLUE;
                } else if (speed > 120) {
                    colour = Color.RED;
                }
                // colours holds one entry per point, parallel to latLngs, for colorsValues.
                colours.add(colour);
                if (i == 0) {
                    ooD.position(new LatLng(positionHistory.getLatitude(), positionHistory.getLongitude()));
                    ooD.icon(startPoint);
                    baiduMap.addOverlay(ooD);
                }
                // The last point gets the end icon; on a one-point track that point has already
                // received the start icon too.
                if (i == arrayListAll.size() - 1) {
                    ooD.position(new LatLng(positionHistory.getLatitude(), positionHistory.getLongitude()));
                    ooD.icon(endPoint);
                    baiduMap.addOverlay(ooD);
                }
            }
            OverlayOptions ooPolyline = new PolylineOptions().width(10).colorsValues((colours)).points(latLngs);//设置轨迹颜色
            mPolylineHistoryTraci = (Polyline) (baiduMap.addOverlay(ooPolyline));
            isFristLoad = false;
        }
        // Runs on every callback: moves the car to the newest played point, then sets the bar on
        // the UI thread.
        initOverlayBackPlay(objectList.get(objectList.size() - 1), objectList.size());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekBar.setProgress(progress);
            }
        });
    }


    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.image_playstatue) {
            // Tag playStr means playing: a tap pauses the thread and shows the pause icon;
            // otherwise it resumes and the tag goes back to playStr.
            if (playImageView.getTag().toString().equals(playStr)) {
                playImageView.setTag(pauseStr);
                playImageView.setImageResource(R.mipmap.icon_pause);
                playTrajectoryThread.onThreadWait();

            } else {
                playImageView.setImageResource(R.mipmap.icon_play);
                playTrajectoryThread.onThreadResume();
                playImageView.setTag(playStr);

            }
        }
    }
}
