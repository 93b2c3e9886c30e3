/*
 * Stand-in for AMap's navigation SDK (com.amap.api.navi), a turn-by-turn engine with native libraries:
 * the app only declares a field of this type and makes no calls on it.
 */
package com.amap.api.navi;

public class AMapNavi {
    private AMapNavi() {
    }
}
