// Stand-in for the Baidu map SDK: something kept on a BaiduMap; changes may come from any thread.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Overlay {
    volatile BaiduMap map;
    private volatile boolean visible = true;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed();
    }

    public boolean isVisible() {
        return visible;
    }

    void changed() {
        if (map != null) {
            map.mapView.postInvalidate();
        }
    }

    abstract void draw(Canvas canvas, Projection projection, Paint paint, Context context);
}
