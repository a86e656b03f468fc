/*
 * Converts Baidu map points to GPS coordinates and joins them into one area string.
 */
package com.lorrono.operator.client.utils;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class ListBaiduToGpsString {
    public static  String listLatlingToGPSLatlng(ArrayList<LatLng> list){
        String area="";
        for (int i = 0; i <list.size() ; i++) {
            LatLng latLng = list.get(i);
            LatLng latLng1 = GPSChangeUtils.convertBaiduToGPS(latLng);
            // The last pair gets no separator, so two points give "lat1 lon1, lat2 lon2"; an empty
            // list gives no pairs.
            if (i==list.size()-1){
                area+=latLng1.latitude+" "+latLng1.longitude;
            }else{
                area+=latLng1.latitude+" "+latLng1.longitude+", ";
            }

        }

        return  area;
    }
}
