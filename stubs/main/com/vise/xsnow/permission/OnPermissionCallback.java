/*
 * Stand-in for XSnow's OnPermissionCallback (com.vise.xsnow.permission): one answer per permission asked.
 */
package com.vise.xsnow.permission;

public interface OnPermissionCallback {
    void onRequestAllow(String permissionName);

    void onRequestRefuse(String permissionName);

    void onRequestNoAsk(String permissionName);
}
