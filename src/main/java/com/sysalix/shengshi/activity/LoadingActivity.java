/*
 * Shows a splash image for one second, then picks the next screen from saved preferences. A first
 * launch goes to WelcomeActivity, an empty saved token goes to LoginActivity, and anything else
 * goes to MainActivity1; the splash is finished after each.
 */
package com.sysalix.shengshi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.util.SpUtil;

public class LoadingActivity extends BaseActivity {
    private ImageView imageView;
    private boolean isfirst = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key reads as true, so a fresh install counts as a first launch.
        isfirst= SpUtil.getBoolean(getApplicationContext(), "isfirst", true);
        setContentView(R.layout.activity_loading);

        imageView = (ImageView) findViewById(R.id.loading_pic);

        Glide.with(this).load(R.mipmap.iconpage).into(imageView);

        // Waits 1000 ms so the splash image stays visible before the next screen opens.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isfirst) {
                    startActivity(new Intent(LoadingActivity.this, WelcomeActivity.class));
                    finish();
                } else {
                   String token=SpUtil.getString(getApplicationContext(),"token");
                   // An empty token string counts as logged out and sends the user to login.
                   if (token.length()==0) {
                       startActivity(new Intent(LoadingActivity.this, LoginActivity.class));
                   }else {
                       startActivity(new Intent(LoadingActivity.this, MainActivity1.class));
                   }
                    finish();
                }
            }
        }, 1000);
    }
}
