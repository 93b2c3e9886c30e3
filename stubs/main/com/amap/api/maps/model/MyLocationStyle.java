/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.model): how the map shows the phone's own location.
 * The stand-in map draws no location layer, so it takes the settings and keeps none.
 */
package com.amap.api.maps.model;

public class MyLocationStyle {
    public MyLocationStyle myLocationType(int type) {
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }
}
