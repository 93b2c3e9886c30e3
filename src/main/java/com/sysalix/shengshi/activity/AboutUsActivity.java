/*
 * About the app: its name and installed version.
 */
package com.sysalix.shengshi.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.sysalix.shengshi.R;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain plaintitle_text, plaintitle_back and aboutus_version, or the
        // lookups below return null and the calls on them throw.
        setContentView(R.layout.activity_aboutus);
        ((TextView) findViewById(R.id.plaintitle_text)).setText("关于我们");
        findViewById(R.id.plaintitle_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back only closes this screen and returns to the one beneath it.
                finish();
            }
        });
        TextView version = (TextView) findViewById(R.id.aboutus_version);
        // If the package lookup fails, the stack trace is printed and the version text keeps
        // whatever the layout set.
        try {
            // A versionName of "1.0" is shown as "V 1.0".
            version.setText("V " + AppVersionanme());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
