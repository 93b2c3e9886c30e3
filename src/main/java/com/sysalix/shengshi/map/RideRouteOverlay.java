package com.sysalix.shengshi.map;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RidePath;

/**
 * The riding route of a RideRouteResult on the map, from its start to its target position.
 */
public class RideRouteOverlay extends RouteOverlay {
    public RideRouteOverlay(Context context, AMap aMap, RidePath ridePath, LatLonPoint start, LatLonPoint end) {
        super(aMap, start, end);
    }
}
