// Stand-in for the Baidu map SDK's CoordinateConverter. It does NOT convert: convert() returns the given point
// unchanged, whatever the source coordinate type (the stand-in map and geocoder use one coordinate system).
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    private LatLng coord;

    public CoordinateConverter from(CoordType from) {
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    public LatLng convert() {
        return coord;
    }

    public enum CoordType {
        GPS
    }
}
