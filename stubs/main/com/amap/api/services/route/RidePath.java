/*
 * Stand-in for AMap's search SDK (com.amap.api.services.route): a ride path, the straight line between the
 * two points.
 */
package com.amap.api.services.route;

public class RidePath extends Path {
    RidePath(float distance) {
        super(distance);
    }
}
