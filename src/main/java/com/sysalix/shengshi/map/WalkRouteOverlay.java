package com.sysalix.shengshi.map;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

/**
 * The walking route of a WalkRouteResult on the map, from its start to its target position.
 */
public class WalkRouteOverlay extends RouteOverlay {
    public WalkRouteOverlay(Context context, AMap aMap, WalkPath walkPath, LatLonPoint start, LatLonPoint end) {
        super(aMap, start, end);
    }
}
