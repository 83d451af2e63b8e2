// Stand-in for the Baidu map SDK's GeoCoder: answers a geocode request asynchronously on the main thread (posted to
// the main looper, as the SDK answers after its network search) from the place-name table in PlaceTable, with no
// network. The listener is read when the answer is delivered, so it may be set after geocode() is called.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Starts the search; the answer comes later through the listener. */
    public boolean geocode(GeoCodeOption option) {
        final String city = option.city;
        final String address = option.address;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(new GeoCodeResult(PlaceTable.find(city, address)));
                }
            }
        });
        return true;
    }
}
