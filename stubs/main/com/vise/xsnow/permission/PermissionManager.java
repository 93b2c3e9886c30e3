/*
 * Stand-in for XSnow's PermissionManager (com.vise.xsnow.permission): asks Android for the permissions that
 * are not granted yet, through a small invisible fragment added to the activity that receives the result.
 * Permissions already granted are answered at once with onRequestAllow; a refused one is answered with
 * onRequestRefuse, or onRequestNoAsk when Android will not ask again.
 */
package com.vise.xsnow.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    private static final PermissionManager INSTANCE = new PermissionManager();
    private static final String TAG = "com.vise.xsnow.permission";

    public static PermissionManager instance() {
        return INSTANCE;
    }

    public void request(Activity activity, OnPermissionCallback callback, String... permissions) {
        List<String> ask = new ArrayList<>();
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT < 23
                    || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                callback.onRequestAllow(permission);
            } else {
                ask.add(permission);
            }
        }
        if (ask.isEmpty()) {
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.permissions = ask.toArray(new String[0]);
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    /** Asks for the permissions once it is attached, answers the callback and removes itself. */
    public static class RequestFragment extends Fragment {
        private OnPermissionCallback callback;
        private String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // Re-created by the system without its caller: nobody waits for the answer.
                remove();
            } else {
                requestPermissions(permissions, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            for (int i = 0; i < names.length; i++) {
                if (i < results.length && results[i] == PackageManager.PERMISSION_GRANTED) {
                    callback.onRequestAllow(names[i]);
                } else if (shouldShowRequestPermissionRationale(names[i])) {
                    callback.onRequestRefuse(names[i]);
                } else {
                    callback.onRequestNoAsk(names[i]);
                }
            }
            remove();
        }

        private void remove() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
