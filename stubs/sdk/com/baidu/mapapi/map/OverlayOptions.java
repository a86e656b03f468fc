// Stand-in for the Baidu map SDK: options from which BaiduMap.addOverlay makes an overlay (values copied at that time).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
