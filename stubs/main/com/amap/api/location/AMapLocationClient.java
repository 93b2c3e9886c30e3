/*
 * Stand-in for AMap's location SDK (com.amap.api.location), which needs the phone's location device and
 * AMap's servers. It hands on to Android's LocationManager: startLocation delivers, on the main thread,
 * the newest last known fix of the GPS or network provider (error code 0), or, with none known, a fix with
 * a non-zero error code and its text. Without the once-location option it then keeps delivering each new
 * fix of those providers until stopLocation or onDestroy. The constructor throws no checked exception.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    /** The error codes of a failed fix. */
    private static final int ERROR_NO_PERMISSION = 12;
    private static final int ERROR_NO_LOCATION = 4;
    private static final long UPDATE_INTERVAL_MS = 2000;

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable firstFix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            deliver(lastKnownLocation());
            if (option.isOnceLocation()) {
                started = false;
            } else {
                requestUpdates();
            }
        }
    };

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (started) {
                deliver(new AMapLocation(location));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        handler.post(firstFix);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(firstFix);
        locationManager.removeUpdates(updates);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation lastKnownLocation() {
        Location newest = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(ERROR_NO_PERMISSION, "缺少定位权限");
        }
        if (newest == null) {
            return new AMapLocation(ERROR_NO_LOCATION, "获取不到当前位置");
        }
        return new AMapLocation(newest);
    }

    private void requestUpdates() {
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.getProvider(provider) != null) {
                    locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0, updates, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            deliver(new AMapLocation(ERROR_NO_PERMISSION, "缺少定位权限"));
        }
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
