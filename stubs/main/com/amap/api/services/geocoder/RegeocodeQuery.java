/*
 * Stand-in for AMap's search SDK (com.amap.api.services.geocoder): a reverse-geocoding request for a point.
 * Without street data the search radius and coordinate type change nothing, so they are not kept.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
