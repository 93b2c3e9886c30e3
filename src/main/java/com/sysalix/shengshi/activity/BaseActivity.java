package com.sysalix.shengshi.activity;

import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens, with the helpers they share. It sets no content, so a screen may set
 * its own before or after calling super.onCreate.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    protected boolean isPhoneNumber(String phone) {
        return phone.matches("1\\d{10}");
    }

    /**
     * The installed version name, e.g. "1.0".
     */
    protected String AppVersionanme() throws PackageManager.NameNotFoundException {
        return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    }
}
