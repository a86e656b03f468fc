// Stand-in for the Baidu panorama SDK: the panorama view; shows the position set on it as text.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class PanoramaView extends TextView {
    public PanoramaView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setPanorama(double longitude, double latitude) {
        setText(latitude + ", " + longitude);
    }
}
