/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.model): a marker that AMap keeps, with the object the app
 * attaches to it. A tap on it is AMap.performMarkerClick(marker).
 */
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
    private final List<Marker> markers;
    private final String id;
    private final LatLng position;
    private final String title;
    private Object object;

    /** Made by AMap.addMarker, which passes the list that keeps the map's markers. */
    public Marker(List<Marker> markers, String id, MarkerOptions options) {
        this.markers = markers;
        this.id = id;
        this.position = options.position;
        this.title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void remove() {
        markers.remove(this);
    }

    @Override
    public String toString() {
        return id + " " + position + (title == null ? "" : " " + title);
    }
}
