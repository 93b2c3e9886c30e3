/*
 * Stand-in for AMap's location SDK (com.amap.api.location), which needs the phone's location device and
 * AMap's servers: the listener that receives each fix from AMapLocationClient.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation aMapLocation);
}
