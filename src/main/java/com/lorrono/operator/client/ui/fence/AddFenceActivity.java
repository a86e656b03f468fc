/*
 * Lets the user draw a geofence on a Baidu map, as a circle or a polygon, and passes it to
 * FenctAddDiagoUtils from the title bar's right button. A circle is centred on the map's current
 * target. Its radius rad moves in 50 m steps from 0 to 5000 m through the seek bar and the add,
 * reduce and reset buttons, and DistanceCircle draws the ring. In polygon mode each map tap
 * appends a vertex to currLats and redraws the markers, line or filled polygon. The type field
 * selects the mode, and changing it clears the drawing. The ring needs the projection, which
 * exists only after onMapLoaded.
 */
package com.lorrono.operator.client.ui.fence;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.base.AppBaseTitleBarActivity;
import com.lorrono.operator.client.app.GpsApplication;
import com.lorrono.operator.client.utils.FenctAddDiagoUtils;
import com.lorrono.operator.client.utils.FontHelper;
import com.lorrono.operator.client.utils.GPSChangeUtils;
import com.lorrono.operator.client.utils.ListBaiduToGpsString;
import com.lorrono.operator.client.utils.SPUtil;
import com.lorrono.operator.client.widget.DistanceCircle;

import java.util.ArrayList;

public class AddFenceActivity extends AppBaseTitleBarActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private TextureMapView mapView;
    private BaiduMap map;
    private DistanceCircle img_radius;
    private Projection projection;
    private Point point;
    private SeekBar distanceSeek;
    private TextView tv_distance;
    /**
     * Circle radius in metres, kept equal to the seek bar step × 50 where the step runs 0–100. The
     * default 200 m is step 4.
     */
    private float rad = 200;
    private RadioGroup radioGroup;
    private RadioButton rb_circle, rb_polygone1, rb_xz, rb_hf;
    /**
     * The first onProgressChanged call only sets this flag and skips the zoom, so the starting
     * progress set by initCircleArea does not re-zoom the map.
     */
    private boolean isProgressChange = false;
    private float progress;
    private View img_add_fence;
    private ImageView img_reduce_fence;
    private TextView tv_reset;
    private View seekLay;
    private Overlay lineLay;
    /**
     * Set once the seek bar and ring have been initialised, so reselecting the circle button does
     * not reset the radius or re-centre the map.
     */
    private boolean isLoadedCircle = false;

    /**
     * Polygon vertices in Baidu coordinates, in tap order. clearOverLay empties it.
     */
    ArrayList<LatLng> currLats = new ArrayList<>();
    /**
     * Vertex markers added by drawMarker; clearMarker removes them from the map.
     */
    ArrayList<Marker> markers = new ArrayList<>();

    BitmapDescriptor ic_Latlng = BitmapDescriptorFactory
            .fromResource(R.mipmap.ic_lat);

    /**
     * Either "circle" or "polygon". The map-click, status-change, reset and save handlers branch
     * on it.
     */
    private String type = "circle";
    private Circle circle;
    /**
     * Polygon overlay for the current vertices; null while fewer than three are tapped or after
     * clearOverLay.
     */
    private Overlay currOverlay;
    private double lat;
    private double lon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence_map);
        intView();

        img_add_fence.setOnClickListener(this);
        img_reduce_fence.setOnClickListener(this);
        tv_reset.setOnClickListener(this);

        FontHelper.injectFont(radioGroup);
        radioGroup.setOnCheckedChangeListener(this);

        String addFence = getString(R.string.addFence);
        String savaFenceName = getString(R.string.sava);
        String heFeiStr = getString(R.string.hefei);
        String resetStr = getString(R.string.reset);

        tv_reset.setText(resetStr);
        rb_hf.setText(heFeiStr);

        setTitle(addFence);
        setRightTextView(savaFenceName, "#2ecc71");
        setRightTextViewSize(14);

        // 保存的位置 (GPS) 转为百度坐标，作为地图中心；
        String position = SPUtil.get("position", "").toString();
        // The saved "position" is "lat,lon", or empty before the phone's first fix; then the map
        // keeps its own starting centre.
        String[] split = position.split(",");
        if (split.length > 1) {
            lat = Double.parseDouble(split[0]);
            lon = Double.parseDouble(split[1]);
            LatLng latLng = new LatLng(lat, lon);
            lat = GPSChangeUtils.converGPStoBaidu(latLng).latitude;
            lon = GPSChangeUtils.converGPStoBaidu(latLng).longitude;
            // Same zoom rule as onProgressChanged, worked from the float rad: 200 m gives 17 −
            // 200·100/5000/10·0.8 = 17 − 0.32 = 16.68.
            float realZoom = 17 - rad * 100 / 5000 / 10 * 0.8f;
            setCenter(lat, lon, realZoom);
        }

        distanceSeek.setOnSeekBarChangeListener(this);

        // The projection and the centre's screen point are usable only after the map has loaded,
        // so the first ring and the status listener are set up here.
        map.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                projection = map.getProjection();
                MapStatus mapStatus = map.getMapStatus();
                // Screen position of the map centre at load time. Every later ring is drawn around
                // this point, while the saved fence centre is the map target.
                point = projection.toScreenLocation(mapStatus.target);

                // If checking rb_circle changes the selection, onCheckedChanged runs with
                // isLoadedCircle already true. It then clears overlays and markers but keeps the
                // radius and does not re-centre.
                if (projection != null && type.equals("circle")) {
                    initCircleMap();
                    rb_circle.setChecked(true);
                }

                // 地图状态监听；
                map.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                    @Override
                    public void onMapStatusChangeStart(MapStatus mapStatus) {

                    }

                    @Override
                    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

                    }

                    @Override
                    public void onMapStatusChange(MapStatus mapStatus) {

                    }

                    @Override
                    public void onMapStatusChangeFinish(MapStatus mapStatus) {
                        if (type.equals("circle")) {
                            projection = map.getProjection();
                            if (null != projection) {
                                // Zooming changes pixels per metre, so the ring's pixel radius is
                                // recomputed from rad (scaled by 1.18) each time a pan or zoom
                                // settles.
                                float distant = projection.metersToEquatorPixels(rad * 1.18f);
                                img_radius.setRad(point, distant);
                            }
                        }
                    }
                });
            }
        });

        // 地图点击监听；
        map.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Taps add vertices only outside circle mode. currOverlay is passed in so the
                // previous polygon is removed before the new one is drawn.
                if (!type.equals("circle")) {
                    currLats.add(latLng);
                    drawPolygon(currLats, latLng, currOverlay);
                }

            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
    }

    public void intView() {
        mapView = (TextureMapView) findViewById(R.id.activity_fence_mapView);
        img_radius = (DistanceCircle) findViewById(R.id.img_radius);
        distanceSeek = (SeekBar) findViewById(R.id.seek);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        radioGroup = (RadioGroup) findViewById(R.id.rg_fence);
        rb_circle = (RadioButton) findViewById(R.id.rb_circle);
        rb_polygone1 = (RadioButton) findViewById(R.id.rb_polygone);
        rb_xz = (RadioButton) findViewById(R.id.rb_xz);
        rb_hf = (RadioButton) findViewById(R.id.rb_hf);
        rb_circle = (RadioButton) findViewById(R.id.rb_circle);
        img_add_fence = findViewById(R.id.img_add_fence);
        img_reduce_fence = (ImageView) findViewById(R.id.img_reduce_distance);
        tv_reset = (TextView) findViewById(R.id.tv_reset_distance);
        seekLay = findViewById(R.id.seekStyle);

        map = mapView.getMap();
    }

    private void initCircleMap() {
        initCircleArea();
    }

    /**
     * Syncs the seek bar to rad: 200 m gives progress 200 / 5000 × 100 = 4 of 100.
     */
    private void initCircleArea() {
        isLoadedCircle = true;
        // Before the map has loaded there is no projection; onMapLoaded draws the ring then.
        if (projection != null) {
            float metersToEquatorPixels = projection.metersToEquatorPixels(rad * 1.18f);
            img_radius.setRad(point, metersToEquatorPixels);
        }
        progress = (rad / 5000 * 100);
        distanceSeek.setMax(100);
        distanceSeek.setProgress((int) progress);
    }

    /**
     * Animates the map to the given Baidu coordinates and zoom level.
     */
    public void setCenter(double lat, double lon, float zoom) {
        MapStatus mapStatus = new MapStatus.Builder().target(new LatLng(lat, lon)).zoom(zoom).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        map.animateMapStatus(mMapStatusUpdate);
    }

    // 监听进度条；

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label shows step × 50 m straight away. The zoom uses integer division progress1 /
        // 10, so it drops 0.8 only every 10 steps: step 25 gives 17 − 2 × 0.8 = 15.4. The radius
        // itself changes on release in onStopTrackingTouch, or in setCircleRad for the buttons.
        int progress1 = seekBar.getProgress();
        float realZoom = 17 - progress1 / 10 * 0.8f;
        tv_distance.setText(progress1 * 50 + "m");
        if (!isProgressChange) {
            isProgressChange = true;
        } else {
            setMapZoom(realZoom);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Commits the dragged step as the radius (step 10 gives 500 m) and resizes the ring if the map
     * has loaded.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress1 = seekBar.getProgress();
        rad = progress1 * 50;  // 设置x米;
        // Before the map has loaded there is no projection; the ring is drawn from rad on load.
        if (projection != null) {
            float metersToEquatorPixels = projection.metersToEquatorPixels(rad * 1.18f);
            img_radius.setRad(point, metersToEquatorPixels);
        }
    }

    // rg状态监听；
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Any mode switch discards vertices, markers and polygon. The circle controls show only in
        // circle mode. The first switch to circle also sets up the seek bar and centres on the
        // saved position at zoom 18.
        if (i == R.id.rb_circle) {
            type = "circle";
            hideView(View.VISIBLE);
            if (!isLoadedCircle) {
                initCircleArea();
                setCenter(lat, lon, 18);
            }
        } else if (i == R.id.rb_polygone) {
            type = "polygon";
            hideView(View.GONE);
        }
        clearMarker();
        clearOverLay();
    }

    private void hideView(int status) {
        tv_distance.setVisibility(status);
        img_radius.setVisibility(status);
        seekLay.setVisibility(status);
    }

    public void setMapZoom(float zoom) {
        MapStatus mapStatus = new MapStatus.Builder().zoom(zoom).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        map.animateMapStatus(mapStatusUpdate);
    }

    @Override
    public void clickRight() {
        super.clickRight();
        // 右边按钮；type : circle polygon；
        if (type.equals("circle")) {
            // The fence is stored in GPS coordinates. A circle is "lat lon, radius" from the
            // current map target and the float rad, e.g. "<lat> <lon>, 200.0". A polygon is the
            // converted vertex list.
            LatLng loc = GPSChangeUtils.convertBaiduToGPS(map.getMapStatus().target);
            String area = loc.latitude + " " + loc.longitude + ", " + rad;
            // 圆形围栏；
            new FenctAddDiagoUtils(this, area, type);
        } else {
            // 多边形围栏；
            String area = ListBaiduToGpsString.listLatlingToGPSLatlng(currLats);
            new FenctAddDiagoUtils(this, area, type);
        }
    }

    /**
     * The map view receives the activity's destroy, pause and resume calls so it can release or
     * restart its rendering.
     */
    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        GpsApplication.isHisrotyTrace = true;
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Add and reduce move one step (50 m) within 0–100, e.g. 4 → 5 gives 250 m. Reset returns
        // a circle to step 4 (200 m), and in both modes clears the vertices, polygon and markers.
        if (view.getId() == R.id.img_add_fence) {
            // 添加围栏大小；
            int progress = distanceSeek.getProgress();
            if (progress < 100) {
                progress++;
                setCircleRad(progress);
            }
        } else if (view.getId() == R.id.img_reduce_distance) {
            // 减小围栏大小；
            int progress = distanceSeek.getProgress();
            if (progress >= 1) {
                progress--;
                setCircleRad(progress);
            }
        } else if (view.getId() == R.id.tv_reset_distance) {
            // 清空方法；
            if (type.equals("circle")) {
                setCircleRad(4);
            } else if (type.equals("polygon")) {
                hideView(View.GONE);
            }
            clearOverLay();
            clearMarker();
        }
    }

    private void clearOverLay() {
        // Removes the polygon or the two-point line and forgets the pending vertices.
        if (currOverlay != null) {
            currOverlay.remove();
            currOverlay = null;
        }
        if (lineLay != null) {
            lineLay.remove();
            lineLay = null;
        }
        currLats.clear();
    }

    private void setCircleRad(int progress) {
        // Step to metres: progress / 100 × 5000, so step 5 is 250 m. setProgress then fires
        // onProgressChanged when the step changes, which zooms the map and writes "250m". The next
        // line overwrites that label as "250.0m" from the float.
        float rad = (progress / 100f * 5000);
        if (projection != null) {
            float metersToEquatorPixels = projection.metersToEquatorPixels(rad * 1.18f);
            img_radius.setRad(point, metersToEquatorPixels);
        }
        this.rad = rad;
        distanceSeek.setProgress(progress);
        tv_distance.setText(rad + "m");
    }

    /**
     * With one vertex only a marker is drawn. With two, drawLine joins them. From three on, the
     * line is removed and a filled polygon of all vertices is drawn.
     */
    public void drawPolygon(ArrayList<LatLng> pts, LatLng latLng, Overlay curr) {
        if (curr != null) {
            curr.remove();
        }

        // 画线；
        drawLine(pts);
        // 画点；
        drawMarker(latLng);
        if (pts.size() > 2) {
            if (lineLay != null) {
                lineLay.remove();
                lineLay = null;
            }
            OverlayOptions polygonOption = new PolygonOptions()
                    .points(pts)
                    .stroke(new Stroke(3, Color.parseColor("#8fb7ed")))
                    .fillColor(Color.parseColor("#80b3e6d8"));
            currOverlay = map.addOverlay(polygonOption);
        }

    }

    /**
     * Draws only for exactly two vertices. One has nothing to join, and from three the polygon's
     * stroke is the outline.
     */
    public void drawLine(ArrayList<LatLng> latLngs) {
        if (latLngs.size() == 2) {
            PolylineOptions ooPolyline = new PolylineOptions()
                    .width(3)
                    .color(Color.parseColor("#8fb7ed")).points(latLngs);
            lineLay = map.addOverlay(ooPolyline);
        }

    }

    /**
     * Adds a draggable vertex marker and keeps it so clearMarker can remove it.
     */
    public void drawMarker(LatLng latLng) {
        MarkerOptions overlay = new MarkerOptions().position(latLng).zIndex(0)
                .icon(ic_Latlng).draggable(true);
        MarkerOptions ooA = new MarkerOptions().position(latLng)
                .zIndex(0).icon(ic_Latlng).draggable(true);
        markers.add((Marker) map.addOverlay(overlay));
    }

    /**
     * Removes every marker collected so far from the map.
     */
    public void clearMarker() {
        if (markers != null) {
            for (int i = 0; i < markers.size(); i++) {
                Marker marker = markers.get(i);
                marker.remove();
            }
        }
    }

}
