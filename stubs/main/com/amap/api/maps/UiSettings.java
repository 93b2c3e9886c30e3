/*
 * Stand-in for AMap's map SDK (com.amap.api.maps): the map's controls. The stand-in map shows no
 * controls, so it takes the settings and keeps none.
 */
package com.amap.api.maps;

public class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
