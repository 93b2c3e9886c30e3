/*
 * A trip's page, opened from a row of MyItineraryActivity. That screen passes no trip, so it shows
 * only its title.
 */
package com.sysalix.shengshi.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.sysalix.shengshi.R;

public class MapHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_plaintitle);
        ((TextView) findViewById(R.id.plaintitle_text)).setText("行程轨迹");
        findViewById(R.id.plaintitle_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
