// Stand-in for the Baidu map SDK: a polyline on the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Polyline extends Overlay {
    private final List<LatLng> points;
    private final int width;
    private final int color;
    private final List<Integer> colorsValues;

    Polyline(List<LatLng> points, int width, int color, List<Integer> colorsValues) {
        this.points = points;
        this.width = width;
        this.color = color;
        this.colorsValues = colorsValues;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    @Override
    void draw(Canvas canvas, Projection projection, Paint paint, Context context) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        for (int i = 1; i < points.size(); i++) {
            paint.setColor(i - 1 < colorsValues.size() ? colorsValues.get(i - 1) : color);
            Point from = projection.toScreenLocation(points.get(i - 1));
            Point to = projection.toScreenLocation(points.get(i));
            canvas.drawLine(from.x, from.y, to.x, to.y, paint);
        }
    }
}
