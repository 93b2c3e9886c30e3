/*
 * Checks whether a given map app is installed and, if it is, opens it on a walking route. It
 * builds that app's URI scheme from the start and end coordinates and names, then launches an
 * ACTION_VIEW intent limited to its package. Callers check the install first, because start names
 * the package outright.
 */
package com.sysalix.shengshi.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.sysalix.shengshi.MyApplication;

import java.util.List;

/**
 * Hands a route over to the Gaode (AMap) or Baidu map app, if installed. Coordinates are AMap's
 * (GCJ-02); the route is planned for walking.
 */
public class MapUtil {
    private static final String GAODE_PACKAGE = "com.autonavi.minimap";
    private static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";

    public static boolean isGdMapInstalled() {
        return isInstalled(GAODE_PACKAGE);
    }

    public static boolean isBaiduMapInstalled() {
        return isInstalled(BAIDU_PACKAGE);
    }

    private static boolean isInstalled(String packageName) {
        // Scans every installed package for an exact name match. A null list counts as not
        // installed.
        List<PackageInfo> pinfo = MyApplication.getContext().getPackageManager().getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Names go through Uri.encode, so spaces or & in a place name cannot split the query.
     * Coordinates are appended in Java's default double form.
     */
    public static void openGaoDeNavi(Context context, double startLat, double startLng, String startName,
                                     double endLat, double endLng, String endName) {
        // t=2: walking.
        String uri = "amapuri://route/plan/?sourceApplication=" + Uri.encode(context.getPackageName())
                + "&slat=" + startLat + "&slon=" + startLng + "&sname=" + Uri.encode(startName)
                + "&dlat=" + endLat + "&dlon=" + endLng + "&dname=" + Uri.encode(endName)
                + "&dev=0&t=2";
        start(context, GAODE_PACKAGE, uri);
    }

    public static void openBaiDuNavi(Context context, double startLat, double startLng, String startName,
                                     double endLat, double endLng, String endName) {
        // Each latlng-and-name value is encoded as a whole, so its :, comma and | separators reach
        // the app escaped inside one parameter.
        String uri = "baidumap://map/direction?origin=" + Uri.encode("latlng:" + startLat + "," + startLng + "|name:" + startName)
                + "&destination=" + Uri.encode("latlng:" + endLat + "," + endLng + "|name:" + endName)
                + "&coord_type=gcj02&mode=walking&src=" + Uri.encode(context.getPackageName());
        start(context, BAIDU_PACKAGE, uri);
    }

    private static void start(Context context, String packageName, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // With the package set, only that app can handle the intent. If it is absent,
        // startActivity throws ActivityNotFoundException instead of offering another app.
        intent.setPackage(packageName);
        // The caller may pass the application context, which can only start a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
