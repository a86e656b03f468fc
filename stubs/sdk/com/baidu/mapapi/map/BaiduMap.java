// Stand-in for the Baidu map SDK: the map behind a MapView (camera, overlays kept in a list, listeners).
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 21;
    private static final int REASON_GESTURE = 1;
    private static final int REASON_API = 2;

    final MapView mapView;
    volatile int mapType = MAP_TYPE_NORMAL;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Projection projection = new Projection(this);
    private final List<Overlay> overlays = new CopyOnWriteArrayList<>();
    private volatile MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    private LatLngBounds pendingBounds;
    private boolean loaded;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapLoadedCallback onMapLoadedCallback;
    private OnMapStatusChangeListener onMapStatusChangeListener;
    private OnMapClickListener onMapClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        mapView.postInvalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        mapView.postInvalidate();
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        mapView.postInvalidate();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public Projection getProjection() {
        return mapView.getWidth() > 0 && mapView.getHeight() > 0 ? projection : null;
    }

    /**
     * Unlike the real SDK, which animates the camera over time, this stub jumps straight to the
     * new centre and zoom and reports start, change and finish within the same call; a bounds
     * update waits until the view has a size.
     */
    public void animateMapStatus(final MapStatusUpdate update) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> animateMapStatus(update));
            return;
        }
        if (update.bounds == null) {
            pendingBounds = null;
            moveCamera(update.target, update.zoom);
        } else if (update.bounds.northeast != null) {
            pendingBounds = update.bounds;
            fitPendingBounds();
        }
    }

    private void fitPendingBounds() {
        int width = mapView.getWidth(), height = mapView.getHeight();
        if (pendingBounds == null || width == 0 || height == 0) {
            return;
        }
        LatLng northeast = pendingBounds.northeast, southwest = pendingBounds.southwest;
        pendingBounds = null;
        double north = Projection.y(northeast.latitude), south = Projection.y(southwest.latitude);
        double span = Math.max((Projection.x(northeast.longitude) - Projection.x(southwest.longitude)) / width, (south - north) / height);
        float zoom = span > 0 ? (float) (18 + Math.log(1 / (span * Projection.WORLD_METRES)) / Math.log(2)) : MAX_ZOOM;
        moveCamera(new LatLng(Projection.latitude((north + south) / 2), (northeast.longitude + southwest.longitude) / 2), zoom);
    }

    private void moveCamera(LatLng target, float zoom) {
        statusChangeStart(REASON_API);
        setStatus(target == null ? status.target : target, Float.isNaN(zoom) ? status.zoom : zoom);
        statusChangeFinish();
    }

    private void setStatus(LatLng target, float zoom) {
        status = new MapStatus(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        mapView.layoutMapChildren();
        mapView.invalidate();
        if (onMapStatusChangeListener != null) {
            onMapStatusChangeListener.onMapStatusChange(status);
        }
    }

    private void statusChangeStart(int reason) {
        if (onMapStatusChangeListener != null) {
            onMapStatusChangeListener.onMapStatusChangeStart(status);
            onMapStatusChangeListener.onMapStatusChangeStart(status, reason);
        }
    }

    private void statusChangeFinish() {
        if (onMapStatusChangeListener != null) {
            onMapStatusChangeListener.onMapStatusChangeFinish(status);
        }
    }

    void onLayout() {
        if (mapView.getWidth() == 0 || mapView.getHeight() == 0) {
            return;
        }
        fitPendingBounds();
        if (!loaded) {
            loaded = true;
            handler.post(() -> {
                if (onMapLoadedCallback != null) {
                    onMapLoadedCallback.onMapLoaded();
                }
            });
        }
    }

    void panStart() {
        statusChangeStart(REASON_GESTURE);
    }

    void panBy(float dx, float dy) {
        setStatus(projection.fromScreenLocation(new Point(Math.round(mapView.getWidth() / 2f + dx), Math.round(mapView.getHeight() / 2f + dy))), status.zoom);
    }

    void panFinish() {
        statusChangeFinish();
    }

    void tap(int x, int y) {
        if (getProjection() == null) {
            return;
        }
        List<Overlay> list = getOverlays();
        for (int i = list.size() - 1; i >= 0; i--) {
            Overlay overlay = list.get(i);
            if (overlay instanceof Marker && overlay.isVisible() && ((Marker) overlay).bounds(projection, mapView.getContext()).contains(x, y)) {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick((Marker) overlay);
                }
                return;
            }
        }
        // Taps never reach onMapPoiClick in this stub, whereas the real map reports taps on points
        // of interest through it.
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        onMapStatusChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi poi);
    }
}
