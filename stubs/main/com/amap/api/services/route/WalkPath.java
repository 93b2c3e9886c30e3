/*
 * Stand-in for AMap's search SDK (com.amap.api.services.route): a walk path, the straight line between the
 * two points.
 */
package com.amap.api.services.route;

public class WalkPath extends Path {
    WalkPath(float distance) {
        super(distance);
    }
}
