/*
 * Stand-in for AMap's location SDK (com.amap.api.location): one fix, as AMapLocationClient hands it on from
 * Android's LocationManager. There is no street data here, so the address is the formatted "lat,lng" of
 * the fix and the area code is empty.
 */
package com.amap.api.location;

import android.location.Location;

import java.util.Locale;

public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "success";

    /** A fix taken from the given Android location. */
    public AMapLocation(Location location) {
        super(location);
    }

    /** A failed fix: no coordinates, a non-zero error code and its text. */
    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAdCode() {
        return "";
    }

    public String getAddress() {
        if (errorCode != 0) {
            return "";
        }
        return String.format(Locale.US, "%.6f,%.6f", getLatitude(), getLongitude());
    }
}
