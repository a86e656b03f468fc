/*
 * Converts forward with the Baidu SDK converter, and converts backward by applying the forward
 * conversion repeatedly and subtracting the error each time.
 */
package com.lorrono.operator.client.utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

/**
 * WGS-84 (GPS) and BD-09 (Baidu map) coordinates, converted as the markers are.
 */
public class GPSChangeUtils {

    public static LatLng converGPStoBaidu(LatLng gps) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(gps);
        return converter.convert();
    }

    /**
     * Inverts converGPStoBaidu by fixed-point iteration, to well under a millimetre.
     */
    public static LatLng convertBaiduToGPS(LatLng baidu) {
        double latitude = baidu.latitude;
        double longitude = baidu.longitude;
        // Starts from the BD-09 point itself as the guess; each pass shifts the guess by how far
        // its forward conversion lands from the target, for at most 30 passes.
        for (int i = 0; i < 30; i++) {
            LatLng converted = converGPStoBaidu(new LatLng(latitude, longitude));
            double deltaLatitude = converted.latitude - baidu.latitude;
            double deltaLongitude = converted.longitude - baidu.longitude;
            latitude -= deltaLatitude;
            longitude -= deltaLongitude;
            // 1e-10 degrees is about 0.01 mm; the check comes after the update, so the last
            // correction is still applied.
            if (Math.abs(deltaLatitude) < 1e-10 && Math.abs(deltaLongitude) < 1e-10) {
                break;
            }
        }
        return new LatLng(latitude, longitude);
    }
}
