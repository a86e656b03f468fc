/*
 * Fits a map view to a set of points. It finds the bounding box of the points, takes its center,
 * and picks a zoom level from the box's diagonal, returning the result as one "zoom,lat,lng"
 * string.
 */
package com.lorrono.operator.client.utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;

public class BaiDuZoomUtils {


    /**
     * logs must hold at least one point, since the first point seeds all four extremes.
     */
    public static String pansMapShow(ArrayList<LatLng> logs) {
        double maxLng;
        double minLng;
        double maxLat;
        double minLat;
        double cenLng;
        double cenLat;
        int zoom;

        //先假设第一个位置是所有经纬度 4个极值中的一个，为一正比较的基础
        maxLng = logs.get(0).longitude;
        minLng = logs.get(0).longitude;
        maxLat = logs.get(0).latitude;
        minLat = logs.get(0).latitude;
        //从逆序遍历整个点集，找出最大极值、最小极值
        for (int i = logs.size() - 1; i >= 0; i--) {
            LatLng latlng = logs.get(i);

            //经度的最大极值查找
            if (latlng.longitude > maxLng) {
                maxLng = latlng.longitude;
            }
            //经度的最小极值查找
            if (latlng.longitude < minLng) {
                minLng = latlng.longitude;
            }
            //纬度的最大极值查找
            if (latlng.latitude > maxLat) {
                maxLat = latlng.latitude;
            }
            //纬度的最小极值查找
            if (latlng.latitude < minLat) {
                minLat = latlng.latitude;
            }
        }
        //得到中心点，分别把最大/小的经纬度相加除以2
        cenLng = (maxLng + minLng) / 2;
        cenLat = (maxLat + minLat) / 2;
        //根据经纬度的极值计算出缩放大小等级
        zoom = getZoom(maxLng, minLng, maxLat, minLat);
        // Example: zoom 13 with a center at latitude 30.5 and longitude 114.3 gives
        // "13,30.5,114.3".
        return zoom + "," + (cenLat + "," + cenLng);
    }

    /**
     * 根据经纬度的最大极值计算出缩放等级
     *
     * @param maxLng 最大经度
     * @param minLng 最小经度
     * @param maxLat 最大纬度
     * @param minLat 最小纬度
     */

    public static int getZoom(double maxLng, double minLng, double maxLat, double minLat) {
        int zoom = 0;
        String[] zooms = {"50", "100", "200", "500", "1000", "2000", "5000", "10000", "20000", "25000",
                "50000", "100000", "200000", "500000", "1000000", "2000000"};
        LatLng pointA = new LatLng(maxLat, maxLng);
        LatLng pointB = new LatLng(minLat, minLng);

        // Diagonal distance in meters between the box's north-east and south-west corners.
        double distance = DistanceUtil.getDistance(pointA, pointB);
        for (int i = 0; i < zooms.length; i++) {
            // Picks the first scale strictly greater than the distance, giving zoom 18 minus its
            // index. Example: 1500 m first fits under "2000" at index 5, so the zoom is 13. A
            // distance of 0 gives 18. A distance of 2,000,000 m or more matches no scale and
            // returns 0.
            if (Double.parseDouble(zooms[i]) - distance > 0) {
                zoom = 18 - i;
                return zoom;
            }
        }
        return zoom;
    }
}
