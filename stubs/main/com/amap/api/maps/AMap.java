/*
 * Stand-in for AMap's map SDK (com.amap.api.maps): the map behind a MapView. It keeps the markers (with
 * the objects the app attaches) and the camera, and calls the app's marker-click listener. Nothing is
 * drawn, so traffic, buildings and the location layer are only taken.
 * A tap on a marker, for the host program and tests: performMarkerClick(marker); the markers on the map:
 * getMapScreenMarkers().
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 19;
    /** The width in pixels used for fitting a box while the view has not been laid out yet. */
    private static final int DEFAULT_WIDTH_PX = 1080;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10, 0, 0);
    private OnMarkerClickListener onMarkerClickListener;
    private int nextMarkerId;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void showBuildings(boolean enabled) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.position != null) {
            camera = update.position;
            return;
        }
        LatLngBounds bounds = update.bounds;
        LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        // On a 256-pixel world map, zoom z shows 360 / 2^z degrees of longitude per 256 pixels.
        double spanDegrees = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        int width = mapView.getWidth() > 0 ? mapView.getWidth() : DEFAULT_WIDTH_PX;
        double fitPixels = Math.max(1, width - 2 * update.padding);
        float zoom = spanDegrees <= 0 ? MAX_ZOOM
                : (float) (Math.log(fitPixels * 360 / (256 * spanDegrees)) / Math.log(2));
        camera = new CameraPosition(center, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)), 0, 0);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, "Marker" + (++nextMarkerId), options);
        markers.add(marker);
        return marker;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    /** What a tap on the marker does: the app's marker-click listener gets it. */
    public boolean performMarkerClick(Marker marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }

    public void clear() {
        markers.clear();
    }
}
