/*
 * Builds its screen in code, a distance line above a map, and starts one asynchronous route search
 * from the start point to the end point, riding or walking as isride says. Only the matching
 * RouteSearch callback arrives, and it either writes the distance and draws the first path with
 * its overlay or reports failure. The activity's lifecycle calls are forwarded to the MapView,
 * which needs them to keep its map running.
 */
package com.sysalix.shengshi.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.sysalix.shengshi.activity.BaseActivity;

/**
 * In-app navigation from NaviActivity: shows the riding ("isride") or walking route between the "start"
 * and "end" points on a map, with its distance.
 */
public class RouteNaviActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener {
    private MapView mapView;
    private AMap aMap;
    private TextView distance;
    private RouteSearch routeSearch;
    private boolean isride;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        distance = new TextView(this);
        distance.setPadding(30, 30, 30, 30);
        mapView = new MapView(this);
        layout.addView(distance, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the map take all the height left under the distance line.
        layout.addView(mapView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        // The MapView has to receive onCreate, with the saved state, before its map is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        Intent intent = getIntent();
        // Both points are required: a missing extra is null, and building FromAndTo below would
        // throw.
        NaviLatLng start = intent.getParcelableExtra("start");
        NaviLatLng end = intent.getParcelableExtra("end");
        isride = intent.getBooleanExtra("isride", false);
        // Shown until one of the route callbacks replaces it.
        distance.setText("线路规划中...");
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                new LatLonPoint(start.getLatitude(), start.getLongitude()),
                new LatLonPoint(end.getLatitude(), end.getLongitude()));
        if (isride) {
            routeSearch.calculateRideRouteAsyn(new RouteSearch.RideRouteQuery(fromAndTo));
        } else {
            routeSearch.calculateWalkRouteAsyn(new RouteSearch.WalkRouteQuery(fromAndTo));
        }
    }

    /**
     * Bus and drive searches are never started here, so these stay empty.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        // 1000 is the search library's success code; a result without paths counts as a failure
        // too, and only the first path is shown.
        if (errorCode == 1000 && result != null && result.getPaths() != null && result.getPaths().size() > 0) {
            showRoute(result.getPaths().get(0).getDistance(), new WalkRouteOverlay(this, aMap,
                    result.getPaths().get(0), result.getStartPos(), result.getTargetPos()));
        } else {
            distance.setText("线路规划失败");
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
        if (errorCode == 1000 && result != null && result.getPaths() != null && result.getPaths().size() > 0) {
            showRoute(result.getPaths().get(0).getDistance(), new RideRouteOverlay(this, aMap,
                    result.getPaths().get(0), result.getStartPos(), result.getTargetPos()));
        } else {
            distance.setText("线路规划失败");
        }
    }

    /**
     * Shows the whole metres of the route, as NaviActivity does, and draws it.
     */
    private void showRoute(float metres, RouteOverlay overlay) {
        // The float is cut at its decimal point, not rounded: 1234.7 becomes "1234.7", then
        // "1234", shown as 1234米.
        distance.setText((isride ? "骑行距离：" : "步行距离：") + String.valueOf(metres).split("\\.")[0] + "米");
        overlay.addToMap();
        overlay.zoomToSpan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded so the map resumes and pauses with the activity.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map keeps its own state in the same bundle that onCreate gets back.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map's resources with the activity.
        mapView.onDestroy();
    }
}
