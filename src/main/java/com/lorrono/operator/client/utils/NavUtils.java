package com.lorrono.operator.client.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

/**
 * Driving directions to a device in the Baidu or Amap app, or on their web page when the app is
 * not installed.
 */
public class NavUtils {

    /**
     * from (may be null: the map app's own location is used) and to are BD-09.
     */
    public static void startRoutePlanDriving(LatLng from, LatLng to, Context context, int type) {
        String query = (from == null ? "" : "origin=" + from.latitude + "," + from.longitude + "&")
                + "destination=" + to.latitude + "," + to.longitude
                + "&coord_type=bd09ll&mode=driving&src=" + context.getPackageName();
        start(context, "baidumap://map/direction?" + query,
                "http://api.map.baidu.com/direction?" + query + "&output=html");
    }

    /**
     * to holds BD-09 numbers; it is sent to Amap as WGS-84, which Amap offsets itself (dev=1).
     */
    public static void startGeoDeRoutePlanDriving(com.amap.api.maps2d.model.LatLng to, Context context, int type) {
        LatLng gps = GPSChangeUtils.convertBaiduToGPS(new LatLng(to.latitude, to.longitude));
        start(context, "androidamap://route/plan/?sourceApplication=" + context.getPackageName()
                        + "&dlat=" + gps.latitude + "&dlon=" + gps.longitude + "&dev=1&t=0",
                "https://uri.amap.com/navigation?to=" + gps.longitude + "," + gps.latitude
                        + "&mode=car&coordinate=wgs84&src=" + context.getPackageName());
    }

    private static void start(Context context, String appUri, String webUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUri));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
        }
        context.startActivity(intent);
    }
}
