// Stand-in for the Baidu map SDK: a marker icon, kept as its drawable resource id.
package com.baidu.mapapi.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class BitmapDescriptor {
    private final int resourceId;
    private Drawable drawable;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }

    /**
     * Only drops the cached drawable, which the next draw loads again; the SDK's recycle frees the
     * icon's bitmap.
     */
    public void recycle() {
        drawable = null;
    }

    Drawable getDrawable(Context context) {
        if (drawable == null) {
            try {
                drawable = context.getResources().getDrawable(resourceId);
            } catch (Resources.NotFoundException e) {
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(Color.RED);
                dot.setSize(40, 40);
                drawable = dot;
            }
        }
        return drawable;
    }
}
