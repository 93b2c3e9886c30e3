/*
 * Stand-in for AMap's search SDK (com.amap.api.services.route): the result of a bus route search,
 * which the app never makes; the type is only named in its listener.
 */
package com.amap.api.services.route;

public class BusRouteResult {
    private BusRouteResult() {
    }
}
