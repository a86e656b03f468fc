package com.lorrono.operator.client.ui;

import android.os.Bundle;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.lorrono.operator.client.api.base.AppBaseTitleBarActivity;

/**
 * Street-level panorama at the BD-09 point given by the String extras "lat" and "lon".
 */
public class PanMapActivity extends AppBaseTitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PanoramaView panoramaView = new PanoramaView(this);
        panoramaView.setPanorama(Double.parseDouble(getIntent().getStringExtra("lon")),
                Double.parseDouble(getIntent().getStringExtra("lat")));
        setContentView(panoramaView);
    }
}
