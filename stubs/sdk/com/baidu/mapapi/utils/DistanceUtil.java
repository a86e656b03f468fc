// Stand-in for the Baidu map SDK: great-circle distance in metres (haversine).
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {
    private static final double EARTH_RADIUS_METRES = 6371000;

    public static double getDistance(LatLng start, LatLng end) {
        // A null point throws here, while the SDK returns -1.
        double startLatitude = Math.toRadians(start.latitude);
        double endLatitude = Math.toRadians(end.latitude);
        double sinLatitude = Math.sin((endLatitude - startLatitude) / 2);
        double sinLongitude = Math.sin(Math.toRadians(end.longitude - start.longitude) / 2);
        double h = sinLatitude * sinLatitude + Math.cos(startLatitude) * Math.cos(endLatitude) * sinLongitude * sinLongitude;
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(Math.min(1, h)));
    }
}
