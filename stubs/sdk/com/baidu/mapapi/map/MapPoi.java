// Stand-in for the Baidu map SDK: a tapped point of interest (never produced by the stand-in).
package com.baidu.mapapi.map;

public class MapPoi {
}
