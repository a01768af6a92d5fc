// Stand-in for AMap's LocationManagerProxy (old location API). There is no positioning here: it reports the
// fix set with setTestLocation() (error code 0, with its city), or a failed fix when none is set, at once and
// then every minTime ms until removeUpdates().
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

    private static AMapLocation testLocation;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Runnable> requests = new HashMap<AMapLocationListener, Runnable>();

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    /** The fix every proxy reports from now on; city may be null. */
    public static void setTestLocation(double latitude, double longitude, String city) {
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setCity(city);
        location.setAMapException(new AMapLocException("success", 0));
        testLocation = location;
    }

    /** No fix from now on: requests report a failed one. */
    public static void clearTestLocation() {
        testLocation = null;
    }

    public void requestLocationData(final String provider, final long minTime, float minDistance,
            final AMapLocationListener listener) {
        removeUpdates(listener);
        Runnable report = new Runnable() {
            @Override
            public void run() {
                AMapLocation location;
                if (testLocation != null) {
                    location = new AMapLocation(testLocation);
                } else {
                    location = new AMapLocation(provider);
                    location.setAMapException(new AMapLocException("location failed", 1));
                }
                listener.onLocationChanged(location);
                if (minTime > 0 && requests.get(listener) == this) {
                    handler.postDelayed(this, minTime);
                }
            }
        };
        requests.put(listener, report);
        handler.post(report);
    }

    public void setGpsEnable(boolean enable) {
    }

    public void removeUpdates(AMapLocationListener listener) {
        Runnable report = requests.remove(listener);
        if (report != null) {
            handler.removeCallbacks(report);
        }
    }

    public void destroy() {
        for (Runnable report : requests.values()) {
            handler.removeCallbacks(report);
        }
        requests.clear();
    }

    /** The old SDK's spelling of destroy(). */
    public void destory() {
        destroy();
    }
}
