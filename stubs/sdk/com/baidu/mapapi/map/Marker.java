// Stand-in for the Baidu map SDK: a map marker (icon anchored at a position, rotated counter-clockwise, with an extra-info bundle).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private static final int DEFAULT_ICON_SIZE = 40;
    private volatile LatLng position;
    private final BitmapDescriptor icon;
    private volatile float rotate;
    private volatile float anchorX = 0.5f;
    private volatile float anchorY = 1f;
    private volatile Bundle extraInfo;

    Marker(LatLng position, BitmapDescriptor icon) {
        this.position = position;
        this.icon = icon;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
        changed();
    }

    public void setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        changed();
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    Rect bounds(Projection projection, Context context) {
        Point point = projection.toScreenLocation(position);
        Drawable drawable = icon == null ? null : icon.getDrawable(context);
        int width = drawable == null || drawable.getIntrinsicWidth() <= 0 ? DEFAULT_ICON_SIZE : drawable.getIntrinsicWidth();
        int height = drawable == null || drawable.getIntrinsicHeight() <= 0 ? DEFAULT_ICON_SIZE : drawable.getIntrinsicHeight();
        int left = Math.round(point.x - anchorX * width);
        int top = Math.round(point.y - anchorY * height);
        return new Rect(left, top, left + width, top + height);
    }

    @Override
    void draw(Canvas canvas, Projection projection, Paint paint, Context context) {
        if (icon == null) {
            return;
        }
        Drawable drawable = icon.getDrawable(context);
        Point point = projection.toScreenLocation(position);
        canvas.save();
        canvas.rotate(-rotate, point.x, point.y);
        drawable.setBounds(bounds(projection, context));
        drawable.draw(canvas);
        canvas.restore();
    }
}
