// Stand-in for the Baidu map SDK: a filled circle on the map (radius in metres).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Circle extends Overlay {
    private volatile LatLng center;
    private volatile int radius;
    private final int fillColor;
    private final Stroke stroke;

    Circle(LatLng center, int radius, int fillColor, Stroke stroke) {
        this.center = center;
        this.radius = radius;
        this.fillColor = fillColor;
        this.stroke = stroke;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        changed();
    }

    public LatLng getCenter() {
        return center;
    }

    public void setRadius(int radius) {
        this.radius = radius;
        changed();
    }

    public int getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    @Override
    void draw(Canvas canvas, Projection projection, Paint paint, Context context) {
        Point point = projection.toScreenLocation(center);
        float pixels = (float) (projection.metersToEquatorPixels(radius) / Math.cos(Math.toRadians(center.latitude)));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawCircle(point.x, point.y, pixels, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke.strokeWidth);
        paint.setColor(stroke.color);
        canvas.drawCircle(point.x, point.y, pixels, paint);
    }
}
