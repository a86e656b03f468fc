/*
 * Lets the user edit a stored geofence on a Baidu map, either as a circle or as a polygon, and
 * hands the result to FenctEditDiagoUtils when the title bar's right button is pressed. The intent
 * supplies the fence in GPS coordinates, which are converted to Baidu coordinates for display and
 * back to GPS on save. In circle mode the map centre is the fence centre, and a ring view fixed on
 * screen shows the radius. The radius moves in 50 m steps from 0 to 5000 m through the seek bar or
 * the add and reduce buttons, and the ring's pixel size is recomputed from the projection whenever
 * the radius or zoom changes. In polygon mode each map tap adds a vertex with a marker, drawing a
 * line at two vertices and a filled polygon from three, while the loaded polygon is saved again if
 * no vertex is tapped. The projection and screen centre exist only after the map loads, so ring
 * drawing before then waits for the load callback.
 */
package com.lorrono.operator.client.ui.fence;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.baidu.mapapi.map.CircleOptions;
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
import com.lorrono.operator.client.utils.BaiDuZoomUtils;
import com.lorrono.operator.client.utils.FenctEditDiagoUtils;
import com.lorrono.operator.client.utils.FontHelper;
import com.lorrono.operator.client.utils.GPSChangeUtils;
import com.lorrono.operator.client.utils.ListBaiduToGpsString;
import com.lorrono.operator.client.utils.SPUtil;
import com.lorrono.operator.client.utils.ToastUtils;
import com.lorrono.operator.client.widget.DistanceCircle;

import java.util.ArrayList;

/**
 * Acts as its own listener for the seek bar, for the add, reduce and reset buttons, and for the
 * circle/polygon radio group.
 */
public class EditFencActivity extends AppBaseTitleBarActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private TextureMapView mapView;
    private BaiduMap map;
    private SeekBar distanceSeek;
    private TextView tv_distance;
    /**
     * Screen pixel of the map centre, captured once when the map loads; the ring view is drawn
     * around it and it is not updated afterwards.
     */
    private Point point;
    private DistanceCircle img_radius;
    private float progress;
    /**
     * Fence radius in metres, 200 by default. It is replaced by the intent's rad in circle mode
     * and by every seek-bar or button change, and clickRight saves it.
     */
    private float rad=200;
    /**
     * False until the first onProgressChanged call, so that call does not re-zoom the map.
     */
    private boolean isProgressChange = false;
    private RadioGroup radioGroup;
    private RadioButton rb_circle, rb_polygone1;
    private Projection projection;
    /**
     * Set once the ring and seek bar have been initialised, so switching back to circle mode does
     * not re-centre the map.
     */
    private boolean isLoadedCircle = false;
    private Circle circle;
    /**
     * Vertices tapped in this session, in Baidu coordinates; markers holds their marker overlays
     * so they can be removed.
     */
    ArrayList<LatLng> currLats = new ArrayList<>();
    ArrayList<Marker> markers = new ArrayList<>();
    /**
     * The loaded polygon in Baidu coordinates, saved unchanged when no vertex has been tapped.
     */
    ArrayList<LatLng> historyLats = new ArrayList<>();
    private Overlay lineLay, currOverlay, historyOverlay;
    BitmapDescriptor ic_Latlng = BitmapDescriptorFactory.fromResource(R.mipmap.ic_lat);
    private View img_add_fence;
    private ImageView img_reduce_fence;
    private View tv_reset;
    private View seekLay;
    /**
     * Baidu-coordinate centre used when circle mode is set up.
     */
    private double lat;
    private double lon;
    private String type="circle";
    private String id,name;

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
        setTitle(getString(R.string.editfence));
        setRightTextView(getString(R.string.sava), "#2ecc71");
        setRightTextViewSize(14);
        Intent intent=getIntent();
        type= intent.getStringExtra("type");
        id = intent.getStringExtra("id");
        name = intent.getStringExtra("name");
        // Any type other than "circle" is treated as a polygon fence.
        if(type.equals("circle")){
            lat= intent.getDoubleExtra("lat",0);
            lon= intent.getDoubleExtra("lon",0);
            // rad arrives as a string of metres; a missing or non-numeric value makes parseFloat
            // throw.
            rad= Float.parseFloat(intent.getStringExtra("rad"));
            LatLng latLng=new LatLng(lat,lon);
            // The fence is stored in GPS coordinates but drawn on the Baidu map, so the centre is
            // converted before use, and clickRight converts it back on save.
            lat= GPSChangeUtils.converGPStoBaidu(latLng).latitude;
            lon= GPSChangeUtils.converGPStoBaidu(latLng).longitude;
            // Zoom drops 0.8 per 500 m of radius, computed in floats: a 1000 m radius gives 17 -
            // (20/10)*0.8 = 15.4.
            float zoom=17-(rad*100/5000)/10*0.8f;
            setCenter(lat, lon,zoom);
        }else {
            // The stored "position" is "lat,lon", or empty before the phone's first fix. It is used
            // as the centre if the user later switches to circle mode; without it the stored
            // polygon's centre is.
            String[] position = SPUtil.get("position", "").toString().split(",");
            if (position.length > 1) {
                lat= Double.parseDouble(position[0]);
                lon= Double.parseDouble(position[1]);
            }
            rb_polygone1.setChecked(true);
            String  historyLatlon=  intent.getStringExtra("area");
            // Area is "lat lon, lat lon, ...". Removing the space after each comma leaves one "lat
            // lon" pair per comma-separated item, so "30.1 120.2, 30.3 120.4" yields two vertices.
            // Pairs with an empty half are skipped.
            historyLatlon=historyLatlon.replace(", ", ",");
            String[]  latlons= historyLatlon.split(",");
            for (int i = 0; i < latlons.length; i++) {
                String[] latString1 = latlons[i].split(" ");
                if (!TextUtils.isEmpty(latString1[0].trim()) && !TextUtils.isEmpty(latString1[1].trim())) {
                    double lt = Double.parseDouble(latString1[0].trim());
                    double lng = Double.parseDouble(latString1[1].trim());
                    LatLng latLng = new LatLng(lt, lng);
                    LatLng latLngBaidu = GPSChangeUtils.converGPStoBaidu(latLng);
                    historyLats.add(latLngBaidu);
                }
            }
            // pansMapShow returns a "zoom,lat,lon" string, which is parsed by position into the
            // zoom and the target.
            String[] pansBaidu=BaiDuZoomUtils.pansMapShow(historyLats).split(",");
            LatLng targerLatlng=new LatLng(Double.parseDouble(pansBaidu[1]),Double.parseDouble(pansBaidu[2]));
            float zoom=Float.parseFloat(pansBaidu[0]);
            setCenterZoom(zoom,targerLatlng);
            if (position.length < 2) {
                lat = targerLatlng.latitude;
                lon = targerLatlng.longitude;
            }
            // Returns null and draws nothing when fewer than three vertices were parsed.
            historyOverlay = drawPolygon(historyLats);
        }
        distanceSeek.setOnSeekBarChangeListener(this);
        map.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // The projection and the centre's screen position are usable only once the map has
                // loaded, so in circle mode the ring is first drawn here.
                projection = map.getProjection();
                point = projection.toScreenLocation(map.getMapStatus().target);
                if (projection != null&&type.equals("circle")) {
                    initCircleMap();
                    rb_circle.setChecked(true);
                }
                //设置地图状态改变回调
                map.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                    @Override
                    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
                    }

                    @Override
                    public void onMapStatusChangeStart(MapStatus mapStatus) {

                    }

                    @Override
                    public void onMapStatusChange(MapStatus mapStatus) {
                    }

                    @Override
                    public void onMapStatusChangeFinish(MapStatus mapStatus) {
                        if(type.equals("circle")) {
                            float rad;
                            // Zooming changes how many pixels a metre covers, so the ring's pixel
                            // radius is recomputed from this.rad after every map movement. The
                            // same 1.18 factor is used wherever the ring is sized.
                            rad = projection.metersToEquatorPixels(EditFencActivity.this.rad * 1.18f);
                            if (projection != null) {
                                img_radius.setRad(point, rad);
                            }
                        }
                    }
                });
            }
        });

        map.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Taps add vertices only in polygon mode. The first tap removes the loaded polygon
                // from the map, so the new outline starts from scratch.
                if(!type.equals("circle")) {
                    if (historyOverlay != null) {
                        historyOverlay.remove();
                        historyOverlay = null;
                    }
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
    public  void intView(){
        mapView = (TextureMapView) findViewById(R.id.activity_fence_mapView);
        img_radius = (DistanceCircle) findViewById(R.id.img_radius);
        distanceSeek = (SeekBar) findViewById(R.id.seek);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        radioGroup = (RadioGroup) findViewById(R.id.rg_fence);
        rb_circle = (RadioButton) findViewById(R.id.rb_circle);
        rb_polygone1 = (RadioButton) findViewById(R.id.rb_polygone);
        rb_circle = (RadioButton) findViewById(R.id.rb_circle);
        img_add_fence =  findViewById(R.id.img_add_fence);
        img_reduce_fence = (ImageView) findViewById(R.id.img_reduce_distance);
        tv_reset =  findViewById(R.id.tv_reset_distance);
        seekLay =  findViewById(R.id.seekStyle);
        map = mapView.getMap();
    }

    private void initCircleMap() {
        initCircleArea();
        // Adds or moves the map's circle overlay at lat/lon with the radius in metres, alongside
        // the screen ring.
        setCircle(new LatLng(lat,lon), rad);
    }

    private void initCircleArea() {
        isLoadedCircle = true;
        // Before the map has loaded there is no projection; onMapLoaded draws the ring then.
        if (projection != null) {
            float rad = projection.metersToEquatorPixels(this.rad * 1.18f);
            img_radius.setRad(point, rad);
        }
        // Maps 0 to 5000 m onto the seek bar's 0 to 100, at 50 m per step: 200 m gives progress 4.
        // The cast truncates, so a 230 m radius also shows as 4.
        this.progress = (this.rad /5000.0f)*100;
        distanceSeek.setMax(100);
        distanceSeek.setProgress((int) progress);
    }
    public void setCircle(LatLng latLng, float radius) {
        // Creates the overlay once and afterwards moves and resizes that one circle. The radius is
        // cast to whole metres.
        if (circle == null) {
            CircleOptions circleOptions = new CircleOptions();
            Stroke stroke = new Stroke(2, Color.parseColor("#8fb7ed"));
            circleOptions.center(latLng).radius((int) radius).fillColor(Color
                    .parseColor("#80b3e6d8")).stroke(stroke);
            circle = (Circle) map.addOverlay(circleOptions);
        } else {
            circle.setVisible(true);
            circle.setCenter(latLng);
            circle.setRadius((int) radius);
        }
    }
    public void setCenter(double lat, double lng,float zoom) {
        MapStatus build = new MapStatus.Builder().target(new LatLng(lat, lng)).zoom(zoom).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(build);
        map.animateMapStatus(mMapStatusUpdate);
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int currentProgress = seekBar.getProgress();
        // currentProgress/10 is integer division, so the zoom changes only every 10 steps, which is
        // every 500 m. For example, progress 25 gives 17 - 2*0.8, which is 15.4.
        float zoom=17-(currentProgress/10)*0.8f;
        // Shows metres at 50 per step, so progress 4 shows "200m".
        tv_distance.setText(currentProgress * 50 + "m");
        // The first reported change only arms the flag and keeps the zoom chosen at start-up;
        // every later change re-zooms.
        if (!isProgressChange) {
            isProgressChange = true;
        }else {
            setMapZoom(zoom);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // progress*50 equals progress/100*5000 in setCircleRad; progress 12 gives 600 m.
        rad = progress * 50;
        // The local rad is in pixels, while this.rad keeps the radius in metres. Before the map
        // has loaded there is no projection; the ring is drawn from this.rad on load.
        if (projection != null) {
            float rad = projection.metersToEquatorPixels(this.rad * 1.18f);
            img_radius.setRad(point, rad);
        }
    }
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
          // The first switch into circle mode sets up the ring and seek bar and centres on lat/lon
          // at zoom 18; later switches keep the current view.
          if(checkedId==R.id.rb_circle){
              type="circle";
              hideView(View.VISIBLE);
              if(!isLoadedCircle){
                  initCircleArea();
                  setCenter(lat,lon,18);
              }
          }else if(checkedId==R.id.rb_polygone){
              type="polygon";
              hideView(View.GONE);
          }
        // Either switch drops the tapped markers, the in-progress line or polygon and currLats,
        // while historyLats is kept.
        clearMarker();
        clearOverLay();
    }
    private void hideView(int visibility) {
        tv_distance.setVisibility(visibility);
        img_radius.setVisibility(visibility);
        seekLay.setVisibility(visibility);
    }
    /**
     * 设置地图缩放等级
     *
     * @param Zoom
     */
    public void setMapZoom(float Zoom) {
        MapStatus build = new MapStatus.Builder().zoom(Zoom).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(build);
        map.animateMapStatus(mapStatusUpdate);
    }

    /**
     * 定位到指定坐标点
     *
     * @param Zoom
     */
    public void setCenterZoom(float Zoom,LatLng tagerLatlng) {
        MapStatus build = new MapStatus.Builder().target(tagerLatlng).zoom(Zoom).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(build);
        map.animateMapStatus(mapStatusUpdate);
    }

    @Override
    public void clickRight() {
        super.clickRight();
              if(type.equals("circle")){
                  // The saved centre is the point now at the map centre, not the stored lat/lon.
                  // It is converted to GPS and joined with the radius, giving for example "30.1
                  // 120.2, 200.0", because rad is a float.
                  LatLng centLatLan=map.getMapStatus().target;
                  LatLng GPSLatlan= GPSChangeUtils.convertBaiduToGPS(centLatLan);
                  String area=GPSLatlan.latitude+" "+ GPSLatlan.longitude+", "+rad;
                  new FenctEditDiagoUtils(this,id, name,area,type);
              }else {
                   String area;
                  // With no taps the loaded polygon is saved again. One or two taps are too few
                  // for an area and only show a warning, and three or more save the tapped
                  // vertices.
                  if(currLats.size()==0){
                      area= ListBaiduToGpsString.listLatlingToGPSLatlng(historyLats);
                      new FenctEditDiagoUtils(this,id, name,area,type);
                  }else if(currLats.size()>0&&currLats.size()<3){
                      ToastUtils.SingleToastUtil(getBaseContext(),getString(R.string.fenceAlart));
                  }else {
                      area= ListBaiduToGpsString.listLatlingToGPSLatlng(currLats);
                      new FenctEditDiagoUtils(this,id, name,area,type);
                  }
              }
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.img_add_fence){
            // Add and reduce move the seek bar by one step (50 m) and keep it within 0 to 100.
            int currValue=distanceSeek.getProgress();
            if(currValue<100){
                int value=currValue+1;
                setCircleRad(value);
            }
        }else if(view.getId()==R.id.img_reduce_distance){
            int currValue=distanceSeek.getProgress();
            if(currValue>=1) {
                int value = currValue - 1;
                setCircleRad(value);
            }
        }else if(view.getId()==R.id.tv_reset_distance){
              if(type.equals("circle")){
                 // Reset in circle mode returns to progress 4, the 200 m default.
                 setCircleRad(4);
              }else if(type.equals("polygon")){
                  // In polygon mode reset hides the circle controls and takes the loaded polygon
                  // off the map. historyLats keeps its vertices, so saving without new taps still
                  // sends them.
                  hideView(View.GONE);
                  if (historyOverlay != null) {
                      historyOverlay.remove();
                      historyOverlay = null;
                  }
              }
            // Both modes then discard the tapped vertices, their outline and their markers.
            clearOverLay();
            clearMarker();
        }
    }

    private void clearOverLay() {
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
        // Casting to float before dividing keeps fractions: progress 7 gives 7/100*5000 = 350.0 m,
        // and the label then shows "350.0m".
        float millRes = (float) progress / 100 * 5000;
        rad = millRes;
        if (projection != null) {
            float rad = projection.metersToEquatorPixels(millRes * 1.18f);
            img_radius.setRad(point, rad);
        }
        distanceSeek.setProgress(progress);
        tv_distance.setText(millRes + "m");

    }
    /**
     * Redraws the tap-built shape. It removes the previous polygon, adds a line at exactly two
     * vertices and a marker at the new tap; from three vertices the line gives way to a filled
     * polygon kept in currOverlay.
     */
    public void drawPolygon(ArrayList<LatLng> pts, LatLng latLng, Overlay overlay) {
        if (overlay != null) {
            overlay.remove();
        }
        drawLine(pts);
        drawMarker(latLng);
        if (pts.size() > 2) {
            if (lineLay != null) {
                lineLay.remove();
                lineLay = null;
            }
            OverlayOptions polygonOption = new PolygonOptions()
                    .points(pts)
                    .stroke(new Stroke(3, Color.parseColor("#8fb7ed"))).fillColor(Color
                            .parseColor("#80b3e6d8"));
            currOverlay = map.addOverlay(polygonOption);
        }
    }
    /**
     * Returns a polygon overlay for three or more points, otherwise null without drawing.
     */
    public Overlay drawPolygon(ArrayList<LatLng> pts) {
        if (pts.size() > 2) {
            OverlayOptions polygonOption = new PolygonOptions()
                    .points(pts)
                    .stroke(new Stroke(3, Color.parseColor("#8fb7ed"))).fillColor(Color
                            .parseColor("#80b3e6d8"));
            return map.addOverlay(polygonOption);
        }
        return null;
    }
    public void drawLine(ArrayList<LatLng> latLngs){
        // Only the two-vertex case gets a polyline; from three vertices drawPolygon removes it and
        // draws a polygon.
        if(latLngs.size()==2) {
            PolylineOptions polylineOptions = new PolylineOptions()
                    .width(3)
                    .color(Color.parseColor("#8fb7ed"))
                    .points(latLngs);
            lineLay = map.addOverlay(polylineOptions);
        }
    }
    public void drawMarker(LatLng latLng){
        OverlayOptions ooA = new MarkerOptions().position(latLng).zIndex(0).icon(ic_Latlng).draggable(true);
        //创建OverlayOptions属性
        OverlayOptions option = new MarkerOptions()
                .position(latLng)
                .zIndex(0)
                .icon(ic_Latlng).draggable(true);
        // Each marker is kept so clearMarker can take it off the map.
        markers.add((Marker) map.addOverlay(option));
    }
    public void clearMarker(){
        if(markers!=null){
            for (int i=0;i<markers.size();i++){
                Marker marker=markers.get(i);
                marker.remove();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Each lifecycle callback is passed on to the map view, as the Baidu map view requires.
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
        GpsApplication.isHisrotyTrace=true;
    super.onResume();
    }
}
