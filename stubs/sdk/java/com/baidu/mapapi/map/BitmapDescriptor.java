// Stand-in for the Baidu map SDK's BitmapDescriptor: remembers the resource the icon came from; no bitmap is made.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
