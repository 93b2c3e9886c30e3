/*
 * Stand-in for AMap's location SDK (com.amap.api.location): the options that the app sets on a location
 * client. Only the once-location option changes what the stand-in client does.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    /** The modes as the app spells them; the stand-in takes any provider that has a fix. */
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    private boolean onceLocation;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }
}
