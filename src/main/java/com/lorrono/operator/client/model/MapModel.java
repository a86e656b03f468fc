/*
 * Draws tracked vehicles on a Baidu MapView and keeps them in step with live data. drawAllMarker
 * puts one rotated car marker and one floating name label per device, and both are keyed by the
 * device id as a decimal string in markerHashMap and mapDeviceName. Selecting a device through
 * showInformAndMoveMarkerCenter fills one floating info panel from the position, device and
 * heartbeat maps got from DeviceWarpManager, and those records are also updated in place here.
 * Position and status batches are applied on the UI thread. For the selected device each new fix
 * goes to RouteManager, whose move, setCenter and endStop callbacks step the marker along and
 * chain on to the latest fix. drawAllMarker has to run before any update or selection, because
 * those look up each device's marker and label by id.
 */
package com.lorrono.operator.client.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.NetUrl;
import com.lorrono.operator.client.api.base.AppBaseTitleBarActivity;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.app.GpsApplication;
import com.lorrono.operator.client.bean.Attributes;
import com.lorrono.operator.client.bean.CurrentPositionBean;
import com.lorrono.operator.client.bean.DeviceMsg;
import com.lorrono.operator.client.bean.DevicePositionBean;
import com.lorrono.operator.client.bean.DeviceStatusBean;
import com.lorrono.operator.client.bean.HeartBean;
import com.lorrono.operator.client.bean.UserBean;
import com.lorrono.operator.client.manager.DeviceWarpManager;
import com.lorrono.operator.client.ui.DeviceMessageActivity;
import com.lorrono.operator.client.ui.PanMapActivity;
import com.lorrono.operator.client.ui.fence.SelectFenceActivity;
import com.lorrono.operator.client.utils.AskAddress;
import com.lorrono.operator.client.utils.CmdDisPlayUtils;
import com.lorrono.operator.client.utils.DisplayUtils;
import com.lorrono.operator.client.utils.FontHelper;
import com.lorrono.operator.client.utils.HistoryTrackUtils;
import com.lorrono.operator.client.utils.JsonUtils;
import com.lorrono.operator.client.utils.NavUtils;
import com.lorrono.operator.client.utils.PixelsUtils;
import com.lorrono.operator.client.utils.RouteManager;
import com.lorrono.operator.client.utils.ShowDeviceAllFenceUtils;
import com.lorrono.operator.client.utils.TimeDataSelectUtils;
import com.lorrono.operator.client.utils.TimeFomatUtils;
import com.lorrono.operator.client.utils.ToastUtils;
import com.lorrono.operator.client.widget.CircleImageView;
import com.jauker.widget.BadgeView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;

/**
 * Serves as the RouteManager movement listener, the click handler for every popup and bottom-sheet
 * item it inflates, the date and time picker listener, and the reverse-geocoding listener for
 * AskAddress.
 */
public class MapModel implements RouteManager.IMoveShowMessage, View.OnClickListener, TimeDataSelectUtils.ISelectedTime, AskAddress.IAddres {

    /**
     * Holds one car marker per device, keyed by the device id as a string. drawMark fills it,
     * notifySingleCarStatu replaces entries with re-created markers, and clearMarkView empties it.
     */
    HashMap<String,Marker>markerHashMap=new HashMap<>();

    MapView mapView;
    Context context;

    /**
     * Holds the name-label views added to the MapView, under the same string keys as
     * markerHashMap. Several methods call get(id).setVisibility directly, so a label must exist
     * for every id they receive.
     */
    private final Map<String, View> mapDeviceName;
    private final BaiduMap map;
    /**
     * The id of the device whose label was last hidden for the info panel. "-2" means none, and
     * showLastCarMarkerName then has nothing to restore.
     */
    private String lastId="-2";
    private final Map<String, DeviceMsg.DataBean> deviceMap;
    private final Map<String, DevicePositionBean.DataBean> positionMap;
    /**
     * Heartbeat records by device id. showInformSingleDevice adds an entry when one is missing, so
     * notifyHeaderTime can read it afterwards.
     */
    private final Map<String, HeartBean.HeartsBean> headreMap;
    /**
     * The single info panel. It is inflated lazily by showInformSingleDevice and its tag holds the
     * shown device id. updateDevice sets it to null so the next selection inflates a new one.
     */
    private View device_infrom_view;
    private TextView statueTextView;
    private TextView tv_name;
    /**
     * Marker icons are decoded once and shared by every marker. drawMark uses car0 for status 0
     * and car1 otherwise, while notifySingleCarStatu uses car1 only for status 1.
     */
    private final BitmapDescriptor car1;
    private final BitmapDescriptor car0;
    /**
     * The currently selected device, or null after updateDevice. getDeviceId, hidAll,
     * drawAllFence, sellectTime, toPan, disPlayCmd and most click actions dereference it.
     */
    private DevicePositionBean.DataBean mDataBean;
    private TextView tv_device_trip;
    private View style_option;
    private PopupWindow popupWindow;
    private ImageView img_device_sign;
    private ImageView img_view;
    private TextView tv_device_last_time;
    private TextView tv_sta_num;
    private ImageView img_power;
    private TextView tv_voltage_value;
    private ImageView img_desn_value;
    private TextView tv_device_alarm;
    private ImageView img_acc_state;
    private TextView tv_header_time;
    private final RouteManager routeManagerInstance;
    /**
     * The point the selected marker's next animated leg starts from. It is volatile so a write
     * from one thread is seen by the movement callbacks running on another.
     */
    private volatile com.baidu.mapapi.model.LatLng startLatLng;
    private long lastTime;
    /**
     * The duration handed to RouteManager.startDriving, computed in startDiverMove as the new fix
     * time minus lastTime. endStop reuses it for the follow-up leg.
     */
    private long timeValue;
    /**
     * The marker currently being animated. startDiverMove sets it, and both endStop and the stop
     * branch of showInformAndMoveMarkerCenter reuse it.
     */
    private Marker marker;
    private final Activity activity;
    private final View displayContent;
    private View pp_select_map;
    private final BottomSheetDialog bottomSheetDialog;
    /**
     * Fence overlays drawn by ShowDeviceAllFenceUtils.showAllFence are collected here and in
     * fenceCircles, so clearFence can hand the same lists back for removal.
     */
    private List<Overlay> fencePolygons=new ArrayList<>();
    private List< Circle> fenceCircles=new ArrayList<>();


    CircleImageView circleImageView;

    /**
     * Stores the round avatar view that showInformAndMoveMarkerCenter shows and loads the device
     * logo into, and that updateDevice hides.
     */
    public void setImageUrl(CircleImageView circleImageView) {
            this.circleImageView=circleImageView;
    }

    TextView tv_address_view;
    TextView tv_fragment_fence;
    private final AskAddress askAddress;
    private TextView distance_textView;

    /**
     * Stores the fence toggle text. Its colour and tag are set by drawAllFence's callback and
     * reset by clearFence.
     */
    public void setFenceView(TextView tv_fragment_fence) {
            this.tv_fragment_fence=tv_fragment_fence;
    }

  /**
   * Stores the address line. showInformSingleDevice makes it visible, onSuccess fills it, and
   * updateDevice hides it.
   */
  public void setAddressView(TextView tv_address_view){
      this.tv_address_view=tv_address_view;
  }

    /**
     * Needs a selected device, because it dereferences mDataBean. getCurrentShowDeviceId returns
     * -1 instead when nothing is selected.
     */
    public int getDeviceId() {
        return mDataBean.getDeviceId();
    }

    @SuppressLint("HandlerLeak")
    public MapModel(MapView mapView, Context context) {
        this.activity = (Activity) context;
        this.displayContent = activity.findViewById(android.R.id.content);
        mapDeviceName=new HashMap<>();
         // All three data maps come from the DeviceWarpManager singleton, and this class reads
         // them by "" + id keys.
         deviceMap = DeviceWarpManager.getDeviceWarpManager().getDeviceMap();
         positionMap = DeviceWarpManager.getDeviceWarpManager().getPositionMap();
         headreMap = DeviceWarpManager.getDeviceWarpManager().getHeadreMap();

        markerHashMap.clear();

        this.mapView =  mapView;
        this.context = context;
        this.map = mapView.getMap();
        car1 = BitmapDescriptorFactory.fromResource(R.mipmap.icon_car_1);
        car0 = BitmapDescriptorFactory.fromResource(R.mipmap.icon_car_0);
        routeManagerInstance = RouteManager.getRouteManagerInstance();
        bottomSheetDialog = new BottomSheetDialog(context);
        askAddress = new AskAddress();
        // Registers this instance so the result of each askAddress.getAddress call arrives in
        // onSuccess.
        askAddress.setIAddresslisten(this);
        badgeView = new BadgeView(context);


    }

    /**
     * Converts position beans into Baidu LatLng points in the same order, using the stored
     * latitude and longitude as they are.
     */
    private List<com.baidu.mapapi.model.LatLng> getCurrentCarConnect(List<DevicePositionBean.DataBean> mlist) {
        List<com.baidu.mapapi.model.LatLng> mlatLngs = new ArrayList<>();
        for (int i = 0; i < mlist.size(); i++) {
            DevicePositionBean.DataBean dataBean = mlist.get(i);
            mlatLngs.add(new com.baidu.mapapi.model.LatLng(dataBean.getLatitude(), dataBean.getLongitude()));
        }
        return mlatLngs;
    }

    /**
     * Animates the camera to the smallest bounds that hold every device in the list, for example
     * all fleet positions after updateDevice.
     */
    public void pansMapShow(List<DevicePositionBean.DataBean> mlist) {
        List<com.baidu.mapapi.model.LatLng> list = getCurrentCarConnect(mlist);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < list.size(); i++) {
            builder.include(list.get(i));
        }
        if (map != null)
            map.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));

    }

    /**
     * Draws the marker first and then the name label for each device. drawInformView needs a
     * device record in deviceMap for every id, because it reads the name from it.
     */
    public void drawAllMarker(List<DevicePositionBean.DataBean> mlist) {

        for (int i = 0; i < mlist.size(); i++) {
            DevicePositionBean.DataBean dataBean = mlist.get(i);
            drawMark(dataBean);
            drawInformView(new com.baidu.mapapi.model.LatLng(dataBean.getLatitude(), dataBean.getLongitude()), dataBean);
        }
    }

    /**
     * Inflates a name label and pins it to the geographic point through mapMode layout params, so
     * it follows pans and zooms. It is then recorded in mapDeviceName for later show, hide and
     * move calls.
     */
    public void drawInformView(com.baidu.mapapi.model.LatLng po, DevicePositionBean.DataBean dataBean) {
        MapViewLayoutParams mapParams = getMapParams(po);
        View view = LayoutInflater.from(context).inflate(R.layout.map_inform_item, null);
        TextView tv_device_name = view.findViewById(R.id.map_device_name);
        tv_device_name.setText(deviceMap.get(""+dataBean.getDeviceId()).getName());
        mapView.addView(view, mapParams);
        mapDeviceName.put(""+dataBean.getDeviceId(),view);

    }

    /**
     * Fills the floating panel for one device. It restores the previous device's label, hides this
     * one's, creates or moves the panel, requests the address and renders every attribute. isPlay
     * is true for live refreshes from notifyInformCarMsg, where move() repositions the panel
     * instead.
     */
    public void showInformSingleDevice(DevicePositionBean.DataBean dataBean, boolean isPlay) {

        String currentDeviceId=""+dataBean.getDeviceId();
        // Only a change of selection restores the old label. Re-showing the same device keeps its
        // label hidden.
        if(!lastId.equals(currentDeviceId)){

            showLastCarMarkerName();
            lastId=currentDeviceId;

        }
        hideCarMarkerName(currentDeviceId);
        MapViewLayoutParams mapViewLayoutParams = getMapParams(new com.baidu.mapapi.model.LatLng(dataBean.getLatitude(), dataBean.getLongitude()));
        // The first call inflates the panel and binds all of its child views once. Later calls
        // only update them, until updateDevice sets the panel back to null.
        if (device_infrom_view == null) {

            device_infrom_view = LayoutInflater.from(context).inflate(R.layout.fragment_dev_msg, null);
            tv_name = device_infrom_view.findViewById(R.id.tv_device_name);
            statueTextView = device_infrom_view.findViewById(R.id.tv_device_state_time);
            img_power = device_infrom_view.findViewById(R.id.tv_inform_power);
            img_device_sign = device_infrom_view.findViewById(R.id.img_device_sign);
            img_view = device_infrom_view.findViewById(R.id.img_device_model_state);
            tv_device_trip = device_infrom_view.findViewById(R.id.tv_device_trip);
            tv_voltage_value = device_infrom_view.findViewById(R.id.tv_voltage_value);
            img_desn_value = device_infrom_view.findViewById(R.id.tv_desn_value);
            tv_device_alarm = device_infrom_view.findViewById(R.id.tv_device_alarm);
            img_acc_state = device_infrom_view.findViewById(R.id.acc_state);
            tv_sta_num = device_infrom_view.findViewById(R.id.tv_sta_num);
            tv_header_time = device_infrom_view.findViewById(R.id.tv_header_time);
            tv_device_last_time = device_infrom_view.findViewById(R.id.tv_device_last_time);
            mapView.addView(device_infrom_view, mapViewLayoutParams);

        } else {

            // During playback the layout is left alone, so the panel doesn't jump ahead of the
            // animated marker that move() drags it along with.
            if (!isPlay) {
                device_infrom_view.setLayoutParams(mapViewLayoutParams);
            }

        }


        // notifyInformCarMsg parses this tag back as an int, and updateDevice uses it as the key
        // for the marker and label to restore.
        device_infrom_view.setTag("" + dataBean.getDeviceId());
        DeviceMsg.DataBean dataBean1 = deviceMap.get(""+dataBean.getDeviceId());
        tv_name.setText(dataBean1.getName());

        //地址显示
        isClickedAndStopPlay=true;
        // setAddressView must have been called first. The text is filled asynchronously through
        // onSuccess once askAddress has the address for the latitude,longitude string.
        tv_address_view.setVisibility(View.VISIBLE);
        askAddress.getAddress(dataBean.getLatitude() + "," + dataBean.getLongitude());


        // The attributes JSON is parsed into Attributes. Each optional field is then gated on
        // whether its key appears in the raw string, and not on the parsed default.
        String attributes = dataBean.getAttributes();
        Gson gson = new Gson();
        Attributes attributes1 = gson.fromJson(attributes, Attributes.class);

        if (attributes.contains("defense")) {
            img_desn_value.setVisibility(View.VISIBLE);
            if (attributes1.isDefense()) {
                img_desn_value.setImageResource(R.mipmap.ic_suo_on);
            } else {
                img_desn_value.setImageResource(R.mipmap.ic_suo_off);
            }

        } else {
            img_desn_value.setVisibility(View.GONE);
        }

        // The alarm value is mapped to display text by JsonUtils.getValue and shown in red square
        // brackets. Without the key the alarm text is cleared.
        if (attributes.contains("alarm")) {
            String alarm = attributes1.getAlarm();
            String value = JsonUtils.getValue(alarm);
            tv_device_alarm.setText("[" + value + "]");
            tv_device_alarm.setTextColor(Color.RED);
        } else {
            tv_device_alarm.setText("");
        }


        // Besides returning the last update time, this call writes the status line as a side
        // effect.
        long lastUpdate = getLastUpdate(dataBean, dataBean1);

        tv_device_last_time.setText(context.getString(R.string.timeStr) + TimeFomatUtils.getDateStr(lastUpdate));
        float voltage = attributes1.getVoltage();
        // -1 hides the voltage. Any other value is shown with a "v" suffix.
        if (voltage == -1) {
            tv_voltage_value.setVisibility(View.GONE);
        } else {
            tv_voltage_value.setText(voltage + "v");
            tv_voltage_value.setVisibility(View.VISIBLE);
        }

        // Shows the trip text as the label followed by today's trip, a slash, the total trip and
        // "km". For example, values 12 and 340 give the label plus "12/340km".
        tv_device_trip.setText(context.getString(R.string.ccourseStr) + attributes1.getTodaytrip() + "/" + attributes1.getTrip() + "km");
        // rssi -1 hides the signal icon. Values 0 to 3 select their own icons, and any other
        // value, for example 7, falls through to the last icon in the chain.
        int rssi = attributes1.getRssi();
        if (rssi != -1) {
            img_device_sign.setVisibility(View.VISIBLE);
            if (rssi == 0) {
                img_device_sign.setImageResource(R.mipmap.dianliang_0);
            } else if (rssi == 1) {
                img_device_sign.setImageResource(R.mipmap.dianliang_1);
            } else if (rssi == 2) {
                img_device_sign.setImageResource(R.mipmap.dianliang_2);
            } else if (rssi == 3) {
                img_device_sign.setImageResource(R.mipmap.dianliang_3);
            } else {
                img_device_sign.setImageResource(R.mipmap.dianliang_4);
            }

        } else {
            img_device_sign.setVisibility(View.GONE);
        }
        // Mode 0 shows the satellite count, with an empty string when it is 0, and doesn't change
        // the count's visibility. Modes 1 and 2 show accuracy in metres with different icons. Any
        // other mode leaves the previous icon and text.
        int mode = dataBean.getMode();
        if (mode == 0) {
            img_view.setImageResource(R.mipmap.ic_state);
            tv_sta_num.setText(attributes1.getSat() == 0 ? "" : attributes1.getSat() + "");

        } else if (mode == 1) {

            tv_sta_num.setText(dataBean.getAccuracy() + "m");
            tv_sta_num.setVisibility(View.VISIBLE);
            img_view.setImageResource(R.mipmap.ic_ji_zhan);

        } else if (dataBean.getMode() == 2) {
            tv_sta_num.setText(dataBean.getAccuracy() + "m");
            tv_sta_num.setVisibility(View.VISIBLE);
            img_view.setImageResource(R.mipmap.ic_wifi);
        }
        // When no heartbeat entry exists for this device, one is seeded from the device record's
        // heartTime. The re-read below then always finds an entry.
        long heartTime = dataBean1.getHeartTime();
        HeartBean.HeartsBean heartsBean1 = headreMap.get("" + dataBean1.getId());
        if (heartsBean1 == null) {
            heartsBean1 = new HeartBean.HeartsBean();
            heartsBean1.setHeartTime(heartTime);
            headreMap.put("" + dataBean1.getId(), heartsBean1);
        }

        HeartBean.HeartsBean heartsBean = headreMap.get("" + dataBean1.getId());
        if (heartsBean != null) {
            tv_header_time.setText(context.getString(R.string.head_time) + TimeFomatUtils.getDateStr(heartsBean.getHeartTime()));
        }

        // Battery -1 hides the icon. Otherwise the first matching upper bound picks the icon: 55
        // fails 20 and 40 and matches 60, which gives ic_dian_1. Values above 100 leave the
        // previous icon visible.
        float power = attributes1.getBattery();
        if (power == -1) {
            img_power.setVisibility(View.GONE);
        } else {
            img_power.setVisibility(View.VISIBLE);
            if (power <= 20) {
                img_power.setImageResource(R.mipmap.ic_dian_0);

            } else if (power <= 40) {
                img_power.setImageResource(R.mipmap.ic_dian_0_1);
            } else if (power <= 60) {
                img_power.setImageResource(R.mipmap.ic_dian_1);
            } else if (power <= 80) {
                img_power.setImageResource(R.mipmap.ic_dian_2);
            } else if (power <= 100) {
                img_power.setImageResource(R.mipmap.ic_dian_3);
            }


        }

        // Without an "ignition" key the state icon is hidden. Otherwise it shows the on or off
        // image for the parsed flag.
        if (!attributes.contains("ignition")) {
            img_acc_state.setVisibility(View.GONE);
        } else {
            img_acc_state.setVisibility(View.VISIBLE);
            boolean ignition = attributes1.isIgnition();
            if (!ignition) {
                img_acc_state.setImageResource(R.mipmap.ic_map_off);
                img_acc_state.setVisibility(View.VISIBLE);
            } else {
                img_acc_state.setImageResource(R.mipmap.ic_map_on);
                img_acc_state.setVisibility(View.VISIBLE);

            }

        }


    }

    /**
     * Returns the device record's lastUpdate in milliseconds and writes the status line. A
     * maintainId other than -1 shows the maintenance text. Otherwise, more than 5 whole minutes
     * since the update shows elapsed time, and anything less shows speed. For example, 7 minutes
     * gives 420000 ms and minutes = 7, so elapsed time is shown. 5:59 gives minutes = 5, so speed
     * is shown. The panel must already be inflated.
     */
    private long getLastUpdate(DevicePositionBean.DataBean dataBean, DeviceMsg.DataBean dataBean1) {
        long lastUpdate = dataBean1.getLastUpdate();
        int maintainId = dataBean1.getMaintainId();
        long time = System.currentTimeMillis() - lastUpdate;
        long minutes = time / 1000 / 60;

        if (maintainId != -1) {
            String isMainTain = this.context.getString(R.string.weihu);
            statueTextView.setText(this.context.getString(R.string.statusStr) + isMainTain);

        } else {
            if (minutes > 5) {
                statueTextView.setText(context.getString(R.string.statusStr) + TimeFomatUtils.getTimeValue(time));

            } else {
                statueTextView.setText(context.getString(R.string.statusStr) + dataBean.getSpeed() + " km/h");
            }
        }

        return lastUpdate;

    }


    /**
     * Re-reads the manager's maps and writes the device's name into the panel. It does nothing
     * when the id has no position. tv_name exists only after a panel has been inflated.
     */
    public void notifyData(String deviceId) {

        Map<String, DevicePositionBean.DataBean> positionMap = DeviceWarpManager.getDeviceWarpManager().getPositionMap();
        DevicePositionBean.DataBean dataBean = positionMap.get(deviceId);
        if (dataBean != null) {

            Map<String, DeviceMsg.DataBean> deviceMap = DeviceWarpManager.getDeviceWarpManager().getDeviceMap();
            DeviceMsg.DataBean dataBean1 = deviceMap.get(deviceId);
            String name = dataBean1.getName();
            tv_name.setText(name);

        }


    }

    /**
     * Returns -1 when no device is selected. This lets callers check the selection without risking
     * getDeviceId's dereference.
     */
    public int getCurrentShowDeviceId() {

        if (mDataBean != null) {
            return mDataBean.getDeviceId();

        } else {
            return -1;
        }

    }

    /**
     * Posts to the UI thread, so it can be called from any thread. It needs a selected device and
     * a heartbeat entry under that device's id.
     */
    public void notifyHeaderTime() {
        activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    HeartBean.HeartsBean heartsBean = headreMap.get("" + mDataBean.getDeviceId());
                                                    tv_header_time.setText(context.getString(R.string.head_time) + TimeFomatUtils.getDateStr(heartsBean.getHeartTime()));
                                                }
                                            }
        );
    }

    /**
     * mapMode anchors a child view to a geographic point rather than to screen pixels, so labels
     * and the panel move with the map.
     */
    public MapViewLayoutParams getMapParams(com.baidu.mapapi.model.LatLng latLng) {
        MapViewLayoutParams mapViewLayoutParams = new MapViewLayoutParams.Builder()
                .position(latLng)
                .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).build();
        return mapViewLayoutParams;
    }

    /**
     * Adds one car marker, centres its anchor so rotation turns around the icon's middle, and
     * rotates it by the negated course. The bean is stored in the marker's extras under "data",
     * where notifySingleCarStatu reads it back.
     */
    private void drawMark(DevicePositionBean.DataBean dataBean) {

        MarkerOptions markerOptions = new MarkerOptions().position(new com.baidu.mapapi.model.LatLng(dataBean.getLatitude(), dataBean.getLongitude()))
                .zIndex(0)
                .draggable(true);
        if (dataBean.getStatus() == 0) {
            markerOptions.icon(car0);
        } else {
            markerOptions.icon(car1);
        }

        Marker marker = (Marker) map.addOverlay(markerOptions);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", dataBean);
        marker.setExtraInfo(bundle);
        marker.setAnchor(0.5f,0.5f);
        marker.setRotate(-dataBean.getCourse());
        markerHashMap.put(""+dataBean.getDeviceId(),marker);

    }

    /**
     * The device must have a label in mapDeviceName, or this throws.
     */
    public void hideCarMarkerName(String deviceId){
        mapDeviceName.get(deviceId).setVisibility(View.GONE);
    }
    /**
     * Restores the label hidden by the previous selection, and skips when lastId is still the "-2"
     * marker.
     */
    public void showLastCarMarkerName(){
       if(!lastId.equals("-2")){
           mapDeviceName.get(lastId).setVisibility(View.VISIBLE);
       }

    }

    /**
     * Applies one live fix, but only for devices that have a label. The label always moves to the
     * fix. The marker jumps directly except for the selected device, which is animated through
     * notifyInformCarMsg and startDiverMove instead. The fix is merged into the stored bean, and
     * the device record's update time and online status are refreshed.
     */
    public void notifySingleCarPosition(CurrentPositionBean.PositionsBean positionsBean) {

        int deviceId = positionsBean.getDeviceId();
        Marker carMarker = markerHashMap.get(""+deviceId);
        View carNameView = mapDeviceName.get(""+deviceId);

            if (carNameView != null) {


                MapViewLayoutParams mapParams = getMapParams(new com.baidu.mapapi.model.LatLng(positionsBean.getLatitude(), positionsBean.getLongitude()));
                carNameView.setLayoutParams(mapParams);

                // With nothing selected, every device's marker simply jumps to its new fix.
                if(mDataBean==null){

                   carMarker.setPosition(new com.baidu.mapapi.model.LatLng(positionsBean.getLatitude(), positionsBean.getLongitude()));

                }else {
                    if(mDataBean.getDeviceId()!=positionsBean.getDeviceId()){
                        carMarker.setPosition(new com.baidu.mapapi.model.LatLng(positionsBean.getLatitude(), positionsBean.getLongitude()));

                    }
                }

                DevicePositionBean.DataBean dataBean = evaluateDevicePosition(positionsBean, deviceId);

                Map<String, DeviceMsg.DataBean> deviceMap = DeviceWarpManager.getDeviceWarpManager().getDeviceMap();
                DeviceMsg.DataBean dataBean1 = deviceMap.get("" + positionsBean.getDeviceId());
                // A fix newer than 5 * 60 * 1000 = 300000 ms marks the device online. For example,
                // a fix 120000 ms old sets status 1. Older fixes leave the status as it was.
                dataBean1.setLastUpdate(positionsBean.getTime());
                long timeValue = System.currentTimeMillis() - positionsBean.getTime();
                if (timeValue < 5 * 60 * 1000) {
                    dataBean1.setStatus(1);
                }
                // Refreshes and animates only when the visible panel shows this same device.
                notifyInformCarMsg(deviceId, dataBean);

            }
        }



    /**
     * Applies an online-status change by removing the marker and adding a new one with the
     * matching icon at the stored position. The bean is re-attached and the map entry replaced, so
     * later lookups by id get the new marker.
     */
    public void notifySingleCarStatu(DeviceStatusBean.DevicesBean devicesBean) {
        int deviceId = devicesBean.getId();
        Marker marker = markerHashMap.get(""+deviceId);
        // A device without a position has no marker to swap.
        if (marker == null) {
            return;
        }
        // Reads back the position bean that drawMark stored under "data".
        DevicePositionBean.DataBean dataBean= (DevicePositionBean.DataBean) marker.getExtraInfo().getSerializable("data");

        // Nothing is redrawn when the status hasn't changed. This keeps repeated status batches
        // from churning overlays.
        int oldStatus = dataBean.getStatus();
        int status = devicesBean.getStatus();

        if (oldStatus != status) {

            MarkerOptions markerOptions = new MarkerOptions().position(new com.baidu.mapapi.model.LatLng(dataBean.getLatitude(), dataBean.getLongitude()))
                    .zIndex(0)
                    .draggable(true);
            if(status==1){
                markerOptions.icon(car1);
            }else {
                markerOptions.icon(car0);
            }
            // The new status is written into the bean before it is re-attached, so the next
            // comparison starts from it.
            dataBean.setStatus(status);
            marker.remove();
            marker = (Marker) map.addOverlay(markerOptions);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", dataBean);
            marker.setExtraInfo(bundle);
            marker.setAnchor(0.5f,0.5f);
            marker.setRotate(-dataBean.getCourse());
            markerHashMap.put(""+dataBean.getDeviceId(),marker);

        }

    }

    /**
     * Runs only while the panel is visible and its tag parses to this device id. It then refreshes
     * the panel in play mode and starts the animated move to the new fix.
     */
    private void notifyInformCarMsg(int deviceId, DevicePositionBean.DataBean dataBean) {
        if (device_infrom_view != null && device_infrom_view.getVisibility() == View.VISIBLE) {
            int currentDeviceId = Integer.parseInt(device_infrom_view.getTag().toString());
            if (currentDeviceId == deviceId) {
                showInformSingleDevice(dataBean, true);
                startDiverMove(dataBean);
            }
        }
    }


    /**
     * The first fix with no start point only records the start and lastTime. Each later fix
     * animates from the previous end point to the new fix over timeValue milliseconds. For
     * example, with start A, a fix at B starts the leg A to B, and startLatLng becomes B.
     */
    public void startDiverMove(DevicePositionBean.DataBean dataBean) {

        // The marker is fetched again by id each time, so a marker re-created by
        // notifySingleCarStatu is the one that gets animated.
        marker = markerHashMap.get(""+dataBean.getDeviceId());
        if (startLatLng == null) {
            lastTime = dataBean.getTime();
            startLatLng = new com.baidu.mapapi.model.LatLng(dataBean.getLatitude(), dataBean.getLongitude());
        } else {
            long time = dataBean.getTime();
            timeValue = time - lastTime;
            com.baidu.mapapi.model.LatLng endLatLng = new com.baidu.mapapi.model.LatLng(dataBean.getLatitude(), dataBean.getLongitude());

            com.baidu.mapapi.model.LatLng from = startLatLng;
            // The end becomes the next start before the move runs, since the move's endStop on
            // the route thread drives the car on to startLatLng.
            startLatLng = endLatLng;
            routeManagerInstance.startDriving(from, endLatLng, ""+dataBean.getDeviceId(), timeValue, marker, this);

        }


    }

    /**
     * Copies course, coordinates, speed, mode, time, accuracy and any non-null attributes into the
     * bean already stored in positionMap, and returns it. A fix without attributes keeps the old
     * ones. An entry must exist for the id.
     */
    private DevicePositionBean.DataBean evaluateDevicePosition(CurrentPositionBean.PositionsBean positionsBean, int deviceId) {
        float accuracy = positionsBean.getAccuracy();
        long time = positionsBean.getTime();
        int mode = positionsBean.getMode();
        float speed = positionsBean.getSpeed();
        double latitude = positionsBean.getLatitude();
        double longitude = positionsBean.getLongitude();
        float course = positionsBean.getCourse();
        DevicePositionBean.DataBean dataBean = positionMap.get("" + deviceId);
        dataBean.setCourse(course);
        dataBean.setLatitude(latitude);
        dataBean.setLongitude(longitude);
        if (positionsBean.getAttributes() != null) {
            dataBean.setAttributes(positionsBean.getAttributes());
        }
        dataBean.setSpeed(speed);
        dataBean.setMode(mode);
        dataBean.setTime(time);
        dataBean.setAccuracy(accuracy);
        return dataBean;
    }



    /**
     * The whole batch runs inside one UI-thread runnable, because applying it moves markers and
     * changes view layout params.
     */
    public void notifyAllCarPosition(List<CurrentPositionBean.PositionsBean> positionsBeans) {
        Activity context = (Activity) this.context;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < positionsBeans.size(); i++) {
                    notifySingleCarPosition(positionsBeans.get(i));
                }

            }
        });

    }

    /**
     * Each status in the batch is applied on the UI thread. Devices without a marker are skipped
     * inside notifySingleCarStatu.
     */
    public void notifyAllDeviceStatue(List<DeviceStatusBean.DevicesBean> mlist) {

        Activity context = (Activity) this.context;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mlist.size(); i++) {
                    DeviceStatusBean.DevicesBean devicesBean = mlist.get(i);
                    notifySingleCarStatu(devicesBean);
                }

            }
        });


    }

    /**
     * Centres on the point at a fixed zoom level of 18.
     */
    public void moverMarkerToCenter(com.baidu.mapapi.model.LatLng latLng) {
        map.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 18.0f));
    }
    /**
     * Selects a device. If a route animation is running, it is stopped and the animated marker is
     * snapped on to startLatLng. startLatLng is then reset to this device's position so the next
     * live fix animates from here. setImageUrl, setRightView and setAddressView must have been
     * called first.
     */
    public void showInformAndMoveMarkerCenter(DevicePositionBean.DataBean dataBean){
       this.mDataBean = dataBean;

        if (routeManagerInstance.isPlaying) {
            routeManagerInstance.isPlaying=false;
            routeManagerInstance.isAutoOver=false;
            this.marker.setPosition(startLatLng);
        }
        circleImageView.setVisibility(View.VISIBLE);
        // The logo URL comes from the device record. ImageLoader displays it into the avatar view.
        String logo = deviceMap.get(""+dataBean.getDeviceId()).getLogo();

        ImageLoader.getInstance().displayImage(logo,circleImageView);


        // The marker is snapped to the bean's stored position, which drops any in-between point
        // left by an interrupted animation.
        Marker marker = markerHashMap.get(""+dataBean.getDeviceId());
        marker.setPosition(new com.baidu.mapapi.model.LatLng(dataBean.getLatitude(), dataBean.getLongitude()));
        //显示屏右
        style_option.setVisibility(View.VISIBLE);
        startLatLng=new com.baidu.mapapi.model.LatLng(dataBean.getLatitude(), dataBean.getLongitude());
        //显示车辆信息
        showInformSingleDevice(dataBean, false);
        double latitude = dataBean.getLatitude();
        double longitude = dataBean.getLongitude();
        moverMarkerToCenter(new com.baidu.mapapi.model.LatLng(latitude, longitude));
    }

    public void setRightView(View v_right) {
        this.style_option = v_right;

    }

    /**
     * A static flag shared by every MapModel instance. showInformSingleDevice sets it, and move()
     * clears it before posting its UI update. That posted update skips moving the panel only if a
     * new showInformSingleDevice call runs before it executes.
     */
    public static boolean isClickedAndStopPlay=false;
    private Polyline polylineCarman;
    private PolylineOptions ooPolyline;
    private boolean isSelectCar;
    private Circle distanceCircle;
    /**
     * Called for each animation step with the step's position. In car-to-user mode it first
     * redraws the distance line to that point. It then moves the marker on the calling thread and
     * posts the panel move to the UI thread.
     */
    @Override
    public void move(final com.baidu.mapapi.model.LatLng latLng, Marker mark, String deviceId) {

      if(isClickedAndStopPlay){
          isClickedAndStopPlay=false;
      }

        if(isSelectCar){

            drawPolyline(latLng);
        }
        mark.setPosition(latLng);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(!isClickedAndStopPlay){
                    MapViewLayoutParams mapParams = getMapParams(latLng);
                    device_infrom_view.setLayoutParams(mapParams);
                }

            }
        });

    }

    /**
     * Re-renders the selected panel's status line for this device, for example after its
     * maintenance state changes. The return value of getLastUpdate isn't needed here. The panel
     * must already be inflated.
     */
    public void setweihu(String deviceId) {
        DeviceMsg.DataBean dataBean = deviceMap.get(deviceId);
        DevicePositionBean.DataBean dataBean1 = positionMap.get(deviceId);
        getLastUpdate(dataBean1,dataBean);


    }

    /**
     * Recentres the map on the moving car only when the car has left the screen. See centerCar.
     */
    @Override
    public void setCenter(com.baidu.mapapi.model.LatLng latLng) {
        centerCar(latLng);


    }

    /**
     * An animation leg has finished. If startLatLng still equals its end point, no newer fix has
     * arrived and the marker stays put. Otherwise the marker drives on from endPoint to the latest
     * fix, reusing the last timeValue. The coordinates are compared exactly.
     */
    @Override
    public void endStop(com.baidu.mapapi.model.LatLng endPoint) {
        if(endPoint.latitude==startLatLng.latitude&&endPoint.longitude==startLatLng.longitude){
            return;
        }

        routeManagerInstance.startDriving(endPoint,startLatLng,""+mDataBean.getDeviceId(),timeValue,marker,this);



    }

    /**
     * Projects the point to screen pixels and pans only when it lies outside 0..width or
     * 0..height. For example, x = -10 is off the left edge and triggers the pan. Nothing happens
     * while the map has no projection yet.
     */
    public void centerCar(com.baidu.mapapi.model.LatLng latLng) {
        Projection projection = map.getProjection();
        if(projection!=null){

            Point point = projection.toScreenLocation(latLng);
            int x = point.x;
            int y=point.y;
            if(x>PixelsUtils.getWith(activity)||y<0||y>PixelsUtils.getHigh(activity)||x<0){

                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng);
                map.animateMapStatus(mapStatusUpdate);

            }

        }

    }
    /**
     * The floating label at the midpoint of the car-to-user line, holding distance_textView. It is
     * null whenever car-to-user mode is off.
     */
    private View distanceView;
    /**
     * Opens the history-day popup. Its items reach onClick, which maps tv_today, tv_yes and
     * tv_after to offsets 0, -1 and -2 and sends tv_custom to the custom picker.
     */
    public void displayDate() {

        View ppw_view = LayoutInflater.from(context).inflate(R.layout.ppw_select_time, null);
        popupWindow = DisplayUtils.showPopwindow(ppw_view,activity.getWindow(),displayContent);
        ppw_view.findViewById(R.id.tv_today).setOnClickListener(this);
        ppw_view.findViewById(R.id.tv_yes).setOnClickListener(this);
        ppw_view.findViewById(R.id.tv_after).setOnClickListener(this);
        ppw_view.findViewById(R.id.tv_custom).setOnClickListener(this);
    }

    /**
     * The view the unread badge attaches to. loadData requires setRight to have been called first.
     */
    TextView tv_right;
    /**
     * Clears the selection: hides the address, side panel and avatar, stops playback and drops
     * mDataBean. It then hides the panel and restores the marker and label of the device it
     * showed, leaves car-to-user mode and fits the camera to every stored position.
     */
    public void updateDevice(){

        tv_address_view.setVisibility(View.INVISIBLE);
        style_option.setVisibility(View.GONE);
        circleImageView.setVisibility(View.GONE);

        routeManagerInstance.isPlaying = false;
        routeManagerInstance.isAutoOver = false;
        mDataBean = null;

        if(device_infrom_view!=null){
            device_infrom_view.setVisibility(View.GONE);
       String tag = device_infrom_view.getTag().toString();
       markerHashMap.get(tag).setVisible(true);
       mapDeviceName.get(tag).setVisibility(View.VISIBLE);
       // Setting the panel to null makes the next showInformSingleDevice inflate and add a new
       // panel.
       device_infrom_view=null;

       }
      // Resetting to "-2" stops the next selection from re-showing a label that was just restored
      // here.
      lastId="-2";
        List<DevicePositionBean.DataBean>mlist=new ArrayList<>();

        // Gathers the bean for every key in positionMap, so pansMapShow fits the whole fleet.
        Set<String> deviceIds = positionMap.keySet();

        Iterator<String> iterator= deviceIds.iterator();
        String next;
        while (iterator.hasNext()){
            next = iterator.next();
            DevicePositionBean.DataBean dataBean = positionMap.get(""+next);
            mlist.add(dataBean);
        }
        if(isSelectCar){
               clearCarDistance();
            isSelectCar=false;
        }
       pansMapShow(mlist);


    }

    /**
     * Hides and removes every marker overlay, hides every name label, leaves car-to-user mode and
     * then empties both maps. Every marker id must have a label, or the loop throws.
     */
    public void clearMarkView() {

        Set<String> deviceIds = markerHashMap.keySet();
        Iterator<String> iterator = deviceIds.iterator();
        String next;
        while (iterator.hasNext()){
            next = iterator.next();
            markerHashMap.get(next).setVisible(false);
            markerHashMap.get(next).remove();
            mapDeviceName.get(next).setVisibility(View.GONE);
        }
        if(isSelectCar){
            isSelectCar=false;
            clearCarDistance();
        }
        mapDeviceName.clear();
        markerHashMap.clear();

    }

    /**
     * Empty implementation. Picking a date has no effect on this class.
     */
    @Override
    public void selectDate(int year, int monthOfYear, int dayOfMonth) {


    }

    /**
     * Opens the device-actions popup. Its items for messages, fences and commands are handled in
     * onClick.
     */
    public void displayDevice() {

        View ppw_view = LayoutInflater.from(context).inflate(R.layout.ppw_order_set, null);
        popupWindow = DisplayUtils.showPopwindow(ppw_view,activity.getWindow(),displayContent);
        ppw_view.findViewById(R.id.tv_device_message).setOnClickListener(this);
        ppw_view.findViewById(R.id.tv_dianzi_weilan).setOnClickListener(this);
        ppw_view.findViewById(R.id.tv_order_send).setOnClickListener(this);



    }


    /**
     * The text's tag works as the on/off state. A non-empty tag means fences are already drawn, so
     * the method returns. The tag must not be null, because toString is called on it. Once drawing
     * starts, the callback turns the text green and sets the tag to "true". clearFence resets the
     * tag to "" so fences can be drawn again.
     */
    public void drawAllFence(TextView fragment_tv_fence) {
         if(!TextUtils.isEmpty(fragment_tv_fence.getTag().toString())){
             return;
         }
        ShowDeviceAllFenceUtils.showAllFence(context,""+mDataBean.getDeviceId(),map,fencePolygons,fenceCircles,0, new ShowDeviceAllFenceUtils.IselectFence() {
            @Override
            public void getStart(boolean flag) {
               fragment_tv_fence.setTextColor(Color.GREEN);
                fragment_tv_fence.setTag("true");
            }
        });




    }
    /**
     * Resets the fence toggle to white with an empty tag, then removes the collected fence
     * overlays. setFenceView must have been called first.
     */
    public void clearFence(){
        tv_fragment_fence.setTextColor(Color.parseColor("#ffffff"));
        tv_fragment_fence.setTag("");
        ShowDeviceAllFenceUtils.clearFence(fencePolygons,fenceCircles);

    }

    // Loads the history track of the shown device for today or dayOffset days before it (0, -1 or -2)
    public void sellectTime(int dayOffset) {
        // Any dayOffset other than 0, -1 or -2 falls back to today. The range covers the whole local
        // calendar day from 00:00:00 to 23:59:59.
        popupWindow.dismiss();
        Calendar cal = Calendar.getInstance();
        int day = 0;
        if (dayOffset == 0) {
            day = 0;
        } else if (dayOffset == -1) {
            day = -1;
        } else if (dayOffset == -2) {
            day = -2;
        }
        cal.add(Calendar.DAY_OF_MONTH, day);
        Date date = cal.getTime();
        // The pattern gives a "yyyy-MM-dd" day string, so the range runs from "yyyy-MM-dd
        // 00:00:00" to "yyyy-MM-dd 23:59:59" in local time. The request needs a selected device.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String format = df.format(date);
        String startTime = format + " 00:00:00";
        String endTime = format + " 23:59:59";
        HistoryTrackUtils.historicalTrack(mDataBean.getDeviceId(), startTime, endTime, mDataBean, context);
    }

    @Override
    public void selectTime(int hourOfDay, int minute) {


    }

    TextView tv_car;
    @Override
    public void onClick(View v) {
        // Dispatches clicks by view id from the device-actions popup, the history-day popup and
        // the map-app bottom sheet. Most branches need a selected device.
        switch (v.getId()){
            case R.id.tv_device_message:

               int deviceId = mDataBean.getDeviceId();
               Intent intent = new Intent(context,DeviceMessageActivity.class);
               intent.putExtra("deviceId",""+deviceId);
               AppBaseTitleBarActivity.doAcitivity(intent,activity);

                break;
            case R.id.tv_baidu:
                bottomSheetDialog.dismiss();
                // With no selection, carLating and amplatLng keep whatever values they had before.
                // The last argument passed to the navigation helpers is 1 in car-to-user mode and
                // 0 otherwise.
                if(mDataBean!=null){
                    carLating = new com.baidu.mapapi.model.LatLng(mDataBean.getLatitude(), mDataBean.getLongitude());
                    // amplatLng is the AMap LatLng type, built from the same latitude and
                    // longitude numbers without conversion.
                    amplatLng = new LatLng(mDataBean.getLatitude(), mDataBean.getLongitude());
                }
         if(isSelectCar){
             NavUtils.startRoutePlanDriving(GpsApplication.gpsApplication.getNowLating(), carLating, context,1);

         }else {
             NavUtils.startRoutePlanDriving(GpsApplication.gpsApplication.getNowLating(), carLating, context,0);
         }
                break;
            case R.id.tv_gaode:
                bottomSheetDialog.dismiss();
                if(mDataBean!=null){
                    carLating = new com.baidu.mapapi.model.LatLng(mDataBean.getLatitude(), mDataBean.getLongitude());
                    amplatLng = new LatLng(mDataBean.getLatitude(), mDataBean.getLongitude());
                }
                if(isSelectCar){
                    NavUtils.startGeoDeRoutePlanDriving(amplatLng,context,1);

                }else {
                    NavUtils.startGeoDeRoutePlanDriving(amplatLng,context,0);
                }
                break;

            case R.id.tv_cance_map:
                bottomSheetDialog.dismiss();
                break;
            case R.id.tv_dianzi_weilan:
                Intent intent1 = new Intent(context,SelectFenceActivity.class);
                intent1.putExtra("deviceId",""+mDataBean.getDeviceId());
                AppBaseTitleBarActivity.doAcitivity(intent1,activity);

                break;
            case R.id.tv_order_send:
                // The popup is dismissed before the command view opens over the same content root.
                popupWindow.dismiss();
               disPlayCmd();
                break;
            case R.id.tv_today:
                sellectTime(0);
                break;
            case R.id.tv_yes:
                sellectTime(-1);
                break;
            case R.id.tv_after:
                sellectTime(-2);
                break;
            case R.id.tv_custom:
                // The custom range picker receives the selected bean and the content root as its
                // anchor.
                TimeDataSelectUtils timeDataSelectUtils = new TimeDataSelectUtils(context,mDataBean,displayContent);
                timeDataSelectUtils.showTimeSelectView();

                break;



        }

    }

    /**
     * Toggles car-to-user mode. The TextView's tag must already hold a Boolean, because it is cast
     * and unboxed. Turning on draws the line, hides every other marker and all labels, and sets
     * isFirst so the first draw fits both ends. Turning off removes the line, user marker and
     * distance label, hides the circle, restores the other markers and recentres on the car.
     */
    public void selectCar(TextView textView){
        this.tv_car = textView;
        Boolean isCheck = (Boolean) textView.getTag();
     if(!isCheck){
         isSelectCar=true;
         textView.setText(Html.fromHtml("&#xf183;"));
         textView.setTag(true);
         isFirst=true;

         drawPolyline( new com.baidu.mapapi.model.LatLng(mDataBean.getLatitude(), mDataBean.getLongitude()));
         hidAll();



     }else {
         isSelectCar=false;
         mapView.removeView(distanceView);
         distanceView=null;
            if(polylineCarman!=null){
                polylineCarman.remove();
                polylineCarman=null;
                markerMan.remove();
                markerMan=null;

            }
         if(distanceCircle!=null){
             distanceCircle.setVisible(false);
         }
         textView.setText(Html.fromHtml("&#xf1b9;"));
         textView.setTag(false);
         showAll();

         moverMarkerToCenter(new com.baidu.mapapi.model.LatLng(mDataBean.getLatitude(),mDataBean.getLongitude()));
     }

          // The icon font is applied to the view after its glyph text changes.
          FontHelper.injectFont(textView);




    }

    /**
     * Passes the selected device's coordinates as strings under "lon" and "lat".
     */
    public void toPan() {
        Intent intent = new Intent(context, PanMapActivity.class);
        intent.putExtra("lon", "" + mDataBean.getLongitude());
        intent.putExtra("lat", "" + mDataBean.getLatitude());
        context.startActivity(intent);
    }

    /**
     * Inflates a new choice sheet each time, wires its three items to onClick and shows it in the
     * shared bottom sheet.
     */
    public void toSelectMap() {
        pp_select_map = LayoutInflater.from(context).inflate(R.layout.pp_select_map, null);
        pp_select_map.findViewById(R.id.tv_baidu).setOnClickListener(this);
        pp_select_map.findViewById(R.id.tv_gaode).setOnClickListener(this);
        pp_select_map.findViewById(R.id.tv_cance_map).setOnClickListener(this);
        bottomSheetDialog.setContentView(pp_select_map);
        bottomSheetDialog.show();
    }


    /**
     * Set by selectCar when the mode turns on, so that only the first drawPolyline fits the camera
     * to both ends.
     */
    private Boolean isFirst=false;
    BitmapDescriptor man = BitmapDescriptorFactory.fromResource(R.mipmap.me);
    private LatLng amplatLng;
    private com.baidu.mapapi.model.LatLng carLating;
    /**
     * The user's own marker in car-to-user mode. It is created by drawPolyline and removed
     * together with polylineCarman.
     */
    private Marker markerMan;

    /**
     * Connects the car point to the phone's location. If no location is known yet, a toast is
     * shown on the UI thread and nothing is drawn. Otherwise the user marker is created or moved,
     * the radius circle updated, the distance label placed at the midpoint and a new polyline
     * added. Each call from move() redraws the line.
     */
    public void drawPolyline(final com.baidu.mapapi.model.LatLng nowLating){
        if(GpsApplication.gpsApplication.getNowLating()==null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.SingleToastUtil(context,context.getString(R.string.location_no_complete));

                }
            });

            return ;
        }
        com.baidu.mapapi.model.LatLng selfLatlng = GpsApplication.gpsApplication.getNowLating();
        final ArrayList<com.baidu.mapapi.model.LatLng> positionsLating=new ArrayList<>();
        positionsLating.clear();
        positionsLating.add(nowLating);
        positionsLating.add(selfLatlng);
        ooPolyline = new PolylineOptions().width(10).color(Color.GREEN).points(positionsLating);


        if(markerMan==null){
            MarkerOptions selfOptionMan = new MarkerOptions().position(selfLatlng)
                    .zIndex(0).icon(man).draggable(true);

                 markerMan = (Marker) map.addOverlay(selfOptionMan);

        }else {
              markerMan.setPosition(selfLatlng);
              // The old line is removed before a new one is added below, so only one line stays on
              // the map. The first call has no line to remove.
              if(polylineCarman!=null){
                  polylineCarman.remove();
                  polylineCarman=null;
              }
        }
        // The circle is centred on the user, with the radius supplied by the application.
        setDistanceCircle(selfLatlng,GpsApplication.gpsApplication.getRadius());

        double longitude = nowLating.longitude;
        double lat = nowLating.latitude;
        double myselfLong = selfLatlng.longitude;
        double myselfLat = selfLatlng.latitude;
        // The midpoint is the plain average of each coordinate. For example, latitudes 30.0 and
        // 30.2 give 30.1.
        double middleLat = (lat + myselfLat) / 2;
        double middleLong = (longitude + myselfLong) / 2;
        com.baidu.mapapi.model.LatLng middleLatlng = new com.baidu.mapapi.model.LatLng(middleLat,middleLong);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setDistanceView(middleLatlng);
                // DistanceUtil returns metres, which are divided by 1000 and shown to two
                // decimals. For example, 1534.2 m gives "1.53km".
                distance_textView.setText(String.format("%.2f",DistanceUtil.getDistance(nowLating, selfLatlng)/1000)+"km");

            }
        });
        polylineCarman = (Polyline) map.addOverlay(ooPolyline);
        // The camera is fitted to both ends only on the first draw after the mode turns on, so
        // later animation steps don't keep re-zooming.
        if(isFirst){
            pansMapShow(positionsLating);
            isFirst=false;

        }

}

    /**
     * Creates the circle once, then only shows it and updates its centre and radius. The (int)
     * cast truncates the radius, so 150.9 becomes 150.
     */
    public void setDistanceCircle(com.baidu.mapapi.model.LatLng selfLatlng, float radius) {
        if(distanceCircle==null){
            CircleOptions mCircleOptions = new CircleOptions();
            Stroke stroke = new Stroke(2, Color.parseColor("#8fb7ed"));
            mCircleOptions.center(selfLatlng).radius((int)radius).fillColor(Color.parseColor("#80b3e6d8")).stroke(stroke);
            distanceCircle = (Circle) map.addOverlay(mCircleOptions);
        }else {
            distanceCircle.setVisible(true);
            distanceCircle.setCenter(selfLatlng);
            distanceCircle.setRadius((int)radius);
        }

    }

    /**
     * Fits the camera to the given points. It is used for the car and user pair.
     */
    private void pansMapShow(ArrayList<com.baidu.mapapi.model.LatLng> positionsLating) {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < positionsLating.size(); i++) {
            builder.include(positionsLating.get(i));
        }
        if (map != null)
            map.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));

    }



    /**
     * Adds the distance label the first time and only moves it afterwards. distance_textView is
     * re-bound on every call, so it always points into the current label.
     */
    public View setDistanceView(com.baidu.mapapi.model.LatLng middleLatlng) {

        if(distanceView==null){
            MapViewLayoutParams mapParams = getMapParams(middleLatlng);
            distanceView = LayoutInflater.from(context).inflate(R.layout.distance_text_view, null);
            mapView.addView(distanceView,mapParams);
        }else {
            MapViewLayoutParams mapParams = getMapParams(middleLatlng);
            distanceView.setLayoutParams(mapParams);

        }
        distance_textView = distanceView.findViewById(R.id.distance);
        return distanceView;
    }

    /**
     * Does nothing until selectCar has been used once and set tv_car. Otherwise it performs the
     * same teardown as turning the mode off in selectCar, but without recentring.
     */
    public void clearCarDistance(){
        if(tv_car==null){
            return;
        }

        if(distanceView!=null){
            mapView.removeView(distanceView);
            distanceView=null;
        }
        isSelectCar=false;
        if(polylineCarman!=null){
            polylineCarman.remove();
            polylineCarman=null;
            markerMan.remove();
            markerMan=null;

        }

        if(distanceCircle!=null){
            distanceCircle.setVisible(false);
        }
        tv_car.setText(Html.fromHtml("&#xf1b9;"));
        tv_car.setTag(false);
        showAll();


    }

    /**
     * Keeps only the selected device's marker visible and hides every name label, including the
     * selected one's. A device must be selected.
     */
    public void hidAll(){
        Set<String> deviceIds = markerHashMap.keySet();
        for (String deviceId : deviceIds) {
            Marker marker = markerHashMap.get(deviceId);
            View view= mapDeviceName.get(deviceId);
            if(!(deviceId).equals(""+mDataBean.getDeviceId())){
                marker.setVisible(false);
            }else {
                marker.setVisible(true);
            }
            view.setVisibility(View.GONE);
        }

    }
    /**
     * With no selection, every marker and label is shown. Otherwise all other devices are shown,
     * and the selected device's label stays hidden under the panel while its marker keeps its
     * current visibility.
     */
    public void showAll(){
        Set<String> deviceIds = markerHashMap.keySet();
        for (String deviceId : deviceIds) {
            Marker marker = markerHashMap.get(deviceId);
            View view = mapDeviceName.get(deviceId);
           if(mDataBean==null){
               marker.setVisible(true);
               view.setVisibility(View.VISIBLE);

           }else {
               if(!(String.valueOf(mDataBean.getDeviceId())).equals(deviceId)){
                   marker.setVisible(true);
                   view.setVisibility(View.VISIBLE);

               }else {
                   view.setVisibility(View.GONE);
               }
           }


        }

    }

    /**
     * Opens the command view for the selected device, passing its type id and record id as
     * strings.
     */
    public void disPlayCmd(){
        Map<String, DeviceMsg.DataBean> deviceMap = DeviceWarpManager.getDeviceWarpManager().getDeviceMap();
        DeviceMsg.DataBean dataBean = deviceMap.get("" + mDataBean.getDeviceId());
        new CmdDisPlayUtils(context, "" + dataBean.getTypeId(),""+dataBean.getId(),displayContent);

    }
    public void setRight(TextView tv_right) {

        this.tv_right=tv_right;

    }


    @Override
    public void onSuccess(final String address) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_address_view.setText(address);
            }
        });
    }

    //报警信息条数处理
    private final BadgeView badgeView;
    /**
     * Attaches the badge to tv_right in its top-right corner on each call and shows size as the
     * count.
     */
    public void loadData(int size) {
        badgeView.setTargetView(tv_right);
        badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        badgeView.setBadgeCount(size);
    }


    //获取通知信息
    public void loadNotifyMsg() {
        // Requests the user record from NetUrl.USER and puts its unread event count on the badge.
        // On error, only the open popup is closed.
        OkHttpHelper.getAsyn(NetUrl.USER, new OkHttpHelper.ResultCallback<UserBean>() {
            @Override
            public void onError(Request request, Exception e) {
                DisplayUtils.closePopwindow();
            }

            @Override
            public void onResponse(UserBean response) {
                int total = response.getData().getMessages().getUnReadEventCount();
                loadData(total);

            }
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {

            }
        });





    }
}
