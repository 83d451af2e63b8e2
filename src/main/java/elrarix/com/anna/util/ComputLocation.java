/*
 * Finds the device's position once, without asking for fresh updates. getLocation runs compute on
 * a new thread and posts the result to the main thread for the OnLocationComplete listener.
 * compute takes the most recent last-known fix among the enabled providers and copies its
 * coordinates into the app's Location bean. When the platform Geocoder exists, it also fills
 * province and city from the first address. The result is null when no provider has a cached fix
 * or when any step throws.
 */
package elrarix.com.anna.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

import elrarix.com.anna.bean.Location;

/**
 * 功能描述：定位一次（系统 LocationManager 最近的位置，城市由系统 Geocoder 给出），
 * 在主线程回调一次，定位失败时回调 null
 */
public class ComputLocation {
    private Context context;
    private OnLocationComplete onLocationComplete;

    public ComputLocation(Context context) {
        // The application context is kept so that the background work holds no reference to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public void setOnLocationComplete(OnLocationComplete onLocationComplete) {
        this.onLocationComplete = onLocationComplete;
    }

    public void getLocation() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Location location = compute();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the post runs, so a listener set after
                        // getLocation but before the result arrives still receives it.
                        if (onLocationComplete != null) {
                            onLocationComplete.onComplete(location);
                        }
                    }
                });
            }
        }).start();
    }

    private Location compute() {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            android.location.Location fix = null;
            for (String provider : manager.getProviders(true)) {
                android.location.Location last = manager.getLastKnownLocation(provider);
                // Keeps the newest fix: given a gps fix at time 1000 and a network fix at 2000,
                // the network fix wins.
                if (last != null && (fix == null || last.getTime() > fix.getTime())) {
                    fix = last;
                }
            }
            if (fix == null) {
                return null;
            }
            Location location = new Location();
            location.setLatitude(fix.getLatitude());
            location.setLontitude(fix.getLongitude());
            if (Geocoder.isPresent()) {
                // The lookup runs on the worker thread; if it returns no address, province and
                // city stay unset while the coordinates are still returned.
                List<Address> addresses = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    location.setProvince(addresses.get(0).getAdminArea());
                    location.setCity(addresses.get(0).getLocality());
                }
            }
            return location;
        } catch (Exception e) {//无定位权限或定位服务不可用
            e.printStackTrace();
            return null;
        }
    }

    public interface OnLocationComplete {
        void onComplete(Location location);
    }
}
