/*
 * Stand-in for AMap's search SDK (com.amap.api.services.geocoder): the result of an address search, which
 * the app never makes; the type is only named in its listener.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
    private GeocodeResult() {
    }
}
