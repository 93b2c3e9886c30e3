package com.sysalix.shengshi.map;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;

/**
 * Draws a searched route on the map as a marker at its start and one at its end, the two points the path
 * runs between. WalkRouteOverlay and RideRouteOverlay hand it their route's points.
 */
public class RouteOverlay {
    private static final int SPAN_PADDING = 100;
    private final AMap aMap;
    private final LatLng startPoint;
    private final LatLng endPoint;
    private Marker startMarker;
    private Marker endMarker;

    public RouteOverlay(AMap aMap, LatLonPoint start, LatLonPoint end) {
        this.aMap = aMap;
        this.startPoint = new LatLng(start.getLatitude(), start.getLongitude());
        this.endPoint = new LatLng(end.getLatitude(), end.getLongitude());
    }

    public void addToMap() {
        startMarker = aMap.addMarker(new MarkerOptions().position(startPoint).title("起点")
                .icon(BitmapDescriptorFactory.defaultMarker()));
        endMarker = aMap.addMarker(new MarkerOptions().position(endPoint).title("终点")
                .icon(BitmapDescriptorFactory.defaultMarker()));
    }

    public void removeFromMap() {
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
    }

    /**
     * Moves the camera so that both ends of the route are in view.
     */
    public void zoomToSpan() {
        LatLngBounds bounds = new LatLngBounds.Builder().include(startPoint).include(endPoint).build();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, SPAN_PADDING));
    }
}
