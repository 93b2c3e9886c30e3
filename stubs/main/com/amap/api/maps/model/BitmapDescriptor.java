/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.model): a marker or location icon. The stand-in map draws
 * no icons, so it holds nothing.
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
