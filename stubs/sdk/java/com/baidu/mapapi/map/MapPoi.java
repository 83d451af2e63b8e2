// Stand-in for the Baidu map SDK's MapPoi: a point of interest on the base map. The stand-in draws no base map,
// so none is ever tapped; the type exists for BaiduMap.OnMapClickListener.onMapPoiClick.
package com.baidu.mapapi.map;

public final class MapPoi {
}
