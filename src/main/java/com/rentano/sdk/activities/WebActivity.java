package com.rentano.sdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.rentano.sdk.R;

/**
 * Shows the page of the "loadUrl" extra (the payout page of a dynamic tournament).
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl(getIntent().getStringExtra("loadUrl"));
    }
}
