/*
 * Stand-in for AMap's search SDK (com.amap.api.services.route): one path of a route answer. Without road
 * data a path is the straight line between the two points, so it has a length and no steps.
 */
package com.amap.api.services.route;

public class Path {
    private final float distance;

    Path(float distance) {
        this.distance = distance;
    }

    /** The length in metres. */
    public float getDistance() {
        return distance;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " distance=" + distance;
    }
}
