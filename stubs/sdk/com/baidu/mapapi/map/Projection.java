// Stand-in for the Baidu map SDK: Web-Mercator projection of the live camera, 2^(zoom-18) pixels per metre at the equator.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    static final double WORLD_METRES = 2 * Math.PI * 6378137;
    private static final double MAX_LATITUDE = 85.0511287798;
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    /**
     * Latitude and longitude go straight into spherical Web Mercator here, while the Baidu SDK
     * reads a LatLng as a BD-09 coordinate by default.
     */
    public Point toScreenLocation(LatLng latLng) {
        MapStatus status = map.getMapStatus();
        double scale = worldPixels(status.zoom);
        double x = (x(latLng.longitude) - x(status.target.longitude)) * scale + map.mapView.getWidth() / 2.0;
        double y = (y(latLng.latitude) - y(status.target.latitude)) * scale + map.mapView.getHeight() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        MapStatus status = map.getMapStatus();
        double scale = worldPixels(status.zoom);
        double x = x(status.target.longitude) + (point.x - map.mapView.getWidth() / 2.0) / scale;
        double y = y(status.target.latitude) + (point.y - map.mapView.getHeight() / 2.0) / scale;
        return new LatLng(latitude(y), x * 360 - 180);
    }

    public float metersToEquatorPixels(float metres) {
        return (float) (metres * worldPixels(map.getMapStatus().zoom) / WORLD_METRES);
    }

    static double worldPixels(float zoom) {
        return WORLD_METRES * Math.pow(2, zoom - 18);
    }

    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
    }
}
