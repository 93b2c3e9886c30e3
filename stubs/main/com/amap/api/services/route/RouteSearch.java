/*
 * Stand-in for AMap's search SDK (com.amap.api.services.route), whose route planning runs on AMap's
 * servers. Without road data it answers walk and ride searches with one path, the straight line between
 * the two points with its great-circle length, with code 1000, on the main thread after the call returns.
 * The constructor throws no checked exception.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;

public class RouteSearch {
    private static final int CODE_SUCCESS = 1000;

    /**
     * Unlike AMap's RouteSearch, which also has calculateBusRouteAsyn and calculateDriveRouteAsyn,
     * this stub offers only the walk and ride searches, so onBusRouteSearched and
     * onDriveRouteSearched are never called here.
     */
    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }
    }

    public static class RideRouteQuery {
        private final FromAndTo fromAndTo;

        public RideRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        FromAndTo fromAndTo = query.getFromAndTo();
        final WalkRouteResult result = new WalkRouteResult(
                Collections.singletonList(new WalkPath(distance(fromAndTo))), fromAndTo.getFrom(), fromAndTo.getTo());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onWalkRouteSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    public void calculateRideRouteAsyn(RideRouteQuery query) {
        FromAndTo fromAndTo = query.getFromAndTo();
        final RideRouteResult result = new RideRouteResult(
                Collections.singletonList(new RidePath(distance(fromAndTo))), fromAndTo.getFrom(), fromAndTo.getTo());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRideRouteSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    private static float distance(FromAndTo fromAndTo) {
        return AMapUtils.calculateLineDistance(
                new LatLng(fromAndTo.getFrom().getLatitude(), fromAndTo.getFrom().getLongitude()),
                new LatLng(fromAndTo.getTo().getLatitude(), fromAndTo.getTo().getLongitude()));
    }
}
