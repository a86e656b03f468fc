// Stand-in for the Baidu map SDK: layout params pinning a MapView child (bottom-centre) to a map position.
package com.baidu.mapapi.map;

import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

public class MapViewLayoutParams extends ViewGroup.LayoutParams {
    final LatLng position;

    MapViewLayoutParams(LatLng position) {
        super(WRAP_CONTENT, WRAP_CONTENT);
        this.position = position;
    }

    public enum ELayoutMode { mapMode }

    public static class Builder {
        private LatLng position;

        public Builder position(LatLng position) {
            this.position = position;
            return this;
        }

        public Builder layoutMode(ELayoutMode layoutMode) {
            return this;
        }

        public MapViewLayoutParams build() {
            return new MapViewLayoutParams(position);
        }
    }
}
