/*
 * Runs the main map screen. onCreate copies the saved token into HttpManager, holds a screen wake
 * lock, builds a MapModel around the MapView and its side views, and hands that model to the
 * shared WSManager. Button clicks and marker taps go to MapModel, which draws overlays and
 * selections. notifyData takes a batch of device positions, fits and redraws the markers, and only
 * then sets up the websocket. The public mapModel field is read by other screens, such as
 * NotifyMessageActivity.resetMsgNum. onDestroy reverses the setup: it releases the wake lock,
 * disconnects and resets the websocket, and clears the device cache.
 */
package com.lorrono.operator.client.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.HttpManager;
import com.lorrono.operator.client.api.base.BaseActivity;
import com.lorrono.operator.client.app.GpsApplication;
import com.lorrono.operator.client.bean.DeviceMsg;
import com.lorrono.operator.client.bean.DevicePositionBean;
import com.lorrono.operator.client.manager.DeviceWarpManager;
import com.lorrono.operator.client.model.MapModel;
import com.lorrono.operator.client.utils.AppManager;
import com.lorrono.operator.client.utils.CheckVersionUtlils;
import com.lorrono.operator.client.utils.CmdUtils;
import com.lorrono.operator.client.utils.FontHelper;
import com.lorrono.operator.client.utils.SPUtil;
import com.lorrono.operator.client.utils.ToastUtils;
import com.lorrono.operator.client.websocket1.WSManager;
import com.lorrono.operator.client.widget.CircleImageView;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    public MapModel mapModel;
    private BaiduMap mBaiduMap;
    private RadioGroup radioGroup;
    @BindView(R.id.mapView)
    MapView mapView;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.lv_device_list)
    View lv_device_list;
    @BindView(R.id.fragment_tv_fence)
    TextView fragment_tv_fence;
    @BindView(R.id.fragment_tv_car)
    TextView fragment_tv_car;
    @BindView(R.id.img_url)
    CircleImageView circleImageView;
    @BindView(R.id.fragment_car_address)
    TextView fragment_car_address;
    @BindView(R.id.text_right)
    TextView text_right;

    private long firstTime;
    private PowerManager.WakeLock mWakeLock;
    private View style_option;
    private WSManager instanceWSManager;


    @Override
    @SuppressLint("InvalidWakeLockTag")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_main);
        // Reads the stored token, or the empty string when none is saved, into the static shared
        // token before any request is started from this screen.
        HttpManager.shareToken = SPUtil.get("token", "").toString();
        // The car button's tag starts as Boolean false; the button itself is later handed to
        // MapModel.selectCar, so it is read outside this class.
        fragment_tv_car.setTag(false);

        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while held. It is acquired below
            // with no timeout and released only in onDestroy.
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        }
        mWakeLock.acquire();

        radioGroup = (RadioGroup) findViewById(R.id.fragment_mapStyle);
        mBaiduMap = mapView.getMap();
        mapModel = new MapModel(mapView, this);
        mapModel.setImageUrl(circleImageView);
        mapModel.setFenceView(fragment_tv_fence);
        mapModel.setAddressView(fragment_car_address);
        mapModel.setRight(text_right);
        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Device ids are stored in the device map under their decimal string, so id 12
                // looks up key "12". A missing key yields null, and that null is still passed on
                // as "data".
                int deviceId = mapModel.getDeviceId();
                DeviceMsg.DataBean data = DeviceWarpManager.getDeviceWarpManager().getDeviceMap().get(deviceId + "");
                doActivity(CorpMessageActivity.class, "data", data);
            }
        });
        // The flag is reset before the singleton is fetched. The model is then attached so that
        // websocket updates can reach this screen's map.
        WSManager.isOut = false;
        instanceWSManager = WSManager.getInstanceWSManager();
        instanceWSManager.setMapModel(mapModel);

        mapView.getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A device's marker carries its DevicePositionBean.DataBean under "data"; the own
                // position's "me" marker carries none and selects nothing.
                if (marker.getExtraInfo() == null) return false;
                DevicePositionBean.DataBean data = (DevicePositionBean.DataBean) marker.getExtraInfo().getSerializable("data");
                // Centres on the tapped device and shows its details, then removes any
                // car-distance and fence overlays left from an earlier selection. Returning false
                // leaves the map's default marker handling in place.
                mapModel.showInformAndMoveMarkerCenter(data);
                mapModel.clearCarDistance();
                mapModel.clearFence();
                return false;
            }
        });

        mapView.showZoomControls(false);

        style_option = findViewById(R.id.style_option);
        FontHelper.injectFont(style_option);
        mapModel.setRightView(style_option);
        radioGroup.setOnCheckedChangeListener(this);
        TextView tv_showLeftFragment = (TextView) findViewById(R.id.button_backward);
        tv_showLeftFragment.setText(Html.fromHtml("&#xf0ca;"));
        FontHelper.injectFont(tv_showLeftFragment);
        tv_showLeftFragment.setOnClickListener(v -> drawerLayout.openDrawer(lv_device_list));
        //右上角
        text_right.setVisibility(View.VISIBLE);
        text_right.setText(Html.fromHtml("&#xf0e0;"));
        text_right.setTextSize(24);
        FontHelper.injectFont(text_right);
        text_right.setOnClickListener(v -> doActivity(NotifyMessageActivity.class));


    }

    /**
     * Starts the screen's network requests: the notification list, an automatic version check, and
     * a device-message request that receives this activity.
     */
    public void initNetAsk() {
        mapModel.loadNotifyMsg();
        CheckVersionUtlils checkversion = new CheckVersionUtlils();
        checkversion.getVersion(this, 1);//自动检查更新

        CmdUtils.getInstanceCMD().getDeviceMsg(this);

    }

    @OnClick({R.id.fragment_tv_set, R.id.fragment_tv_play, R.id.fragment_tv_fence, R.id.fragment_tv_car, R.id.fragment_tv_tree, R.id.fragment_tv_nav})
    public void oncliview(View view) {
        if (view.getId() == R.id.fragment_tv_play) {
            mapModel.displayDate();
        } else if (view.getId() == R.id.fragment_tv_set) {
            mapModel.displayDevice();
        } else if (view.getId() == R.id.fragment_tv_fence) {
            // A non-empty tag string takes the clear branch; an empty one draws every fence and
            // passes the button to MapModel.
            if (!TextUtils.isEmpty(fragment_tv_fence.getTag().toString())) {
                mapModel.clearFence();
            } else {
                mapModel.drawAllFence(fragment_tv_fence);
            }
        } else if (R.id.fragment_tv_car == view.getId()) {
            //查看车辆定位
            mapModel.selectCar(fragment_tv_car);
        } else if (R.id.fragment_tv_tree == view.getId()) {
            mapModel.toPan();
        } else if (R.id.fragment_tv_nav == view.getId()) {
            mapModel.toSelectMap();
        }
    }

    /**
     * Fits the map to the positions before drawing their markers. The websocket is configured only
     * after the first position batch has been drawn.
     */
    public void notifyData(DevicePositionBean devicePositionBean) {

        mapModel.pansMapShow(devicePositionBean.getData());
        mapModel.drawAllMarker(devicePositionBean.getData());
        instanceWSManager.initConfig(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the wake lock first. It then closes and resets the websocket singleton,
        // deregisters from AppManager, clears the cached devices and stops the application's
        // location updates.
        super.onDestroy();
        mWakeLock.release();
        instanceWSManager.disconnect();
        AppManager.getInstance().removeActivity(this);
        DeviceWarpManager.getDeviceWarpManager().clearAllDevice();
        GpsApplication.gpsApplication.stopLocation();
        instanceWSManager.resetWSManager();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The drawer's add button scans the device's serial (request code 201).
        if (requestCode == 201 && resultCode == RESULT_OK) {
            // Forwards the scanner's "result" extra to AddeviceActivity under the key "imei".
            doActivity(AddeviceActivity.class, "imei", data.getStringExtra("result"));
        }
    }

    public void closeLeftFragment() {
        drawerLayout.closeDrawer(lv_device_list);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the satellite and street buttons change the map type; any other id leaves it
        // unchanged.
        switch (checkedId) {
            case R.id.fragment_moonsStyle:
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                break;
            case R.id.fragment_streetStyle:
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back exits only on a second press within 2000 ms. For example, a press at t=10000 shows
        // the toast and stores 10000, and a press at t=11500 gives 1500 < 2000, so the process
        // exits. Because firstTime starts at 0, the first press always shows the toast. Returning
        // true consumes Back, so the activity is never finished by the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime < 2000) {
                System.exit(0);
            } else {
                ToastUtils.SingleToastUtil(this, getString(R.string.out_app));
                firstTime = System.currentTimeMillis();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
