/*
 * Shows one of the server's content pages, api/content?type=..., picked by the "type" extra:
 * coupon, service, yingsi, handbook, refund or after_service. The title names the page.
 */
package com.sysalix.shengshi.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sysalix.shengshi.R;

public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        String type = getIntent().getStringExtra("type");
        TextView title = (TextView) findViewById(R.id.plaintitle_text);
        title.setText(titleOf(type));
        findViewById(R.id.plaintitle_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webview_content);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.server_url) + "content?type=" + type);
    }

    private String titleOf(String type) {
        switch (type) {
            case "coupon":
                return "代金券使用说明";
            case "service":
                return "使用条款";
            case "yingsi":
                return "隐私声明";
            case "handbook":
                return "使用手册";
            case "refund":
                return "退款说明";
            case "after_service":
                return "售后";
            default:
                return "";
        }
    }
}
