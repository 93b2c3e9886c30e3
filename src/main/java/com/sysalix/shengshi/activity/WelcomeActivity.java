/*
 * First-launch welcome: shows WelcomFragment3, whose tap saves isfirst=false and goes on to login
 * or to the main screen.
 */
package com.sysalix.shengshi.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sysalix.shengshi.fragment.WelcomFragment3;

public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new WelcomFragment3())
                    .commit();
        }
    }
}
