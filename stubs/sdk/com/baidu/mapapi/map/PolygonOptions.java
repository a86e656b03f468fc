// Stand-in for the Baidu map SDK: options of a filled polygon.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolygonOptions extends OverlayOptions {
    private List<LatLng> points = new ArrayList<>();
    private Stroke stroke = new Stroke(5, 0xff000000);
    private int fillColor = 0xff000000;

    public PolygonOptions points(List<LatLng> points) {
        // Not checked here; the SDK throws for null or for fewer than three points.
        this.points = points;
        return this;
    }

    public PolygonOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    public PolygonOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Polygon(new ArrayList<>(points), stroke, fillColor);
    }
}
