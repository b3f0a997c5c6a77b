/*
 * Loads the URL from the launching intent's "loadUrl" extra into a WebView with JavaScript
 * enabled, and keeps later link navigations inside the same view. A nested WebViewClient opens a
 * cancelable progress dialog when each page starts and dismisses it when the page finishes.
 * Cancelling that dialog closes the activity. Load and HTTP errors are only logged. The toolbar's
 * left image uses the activity's default back handling, which finishes it.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentano.android.R;

public class WebViewActivity extends Activity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = (WebView) findViewById(R.id.webView);
        // The client is installed before loadUrl so the first page load already triggers the
        // progress dialog callbacks.
        webView.setWebViewClient(new LoadingWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("loadUrl"));
        setupToolbar();
    }

    class LoadingWebViewClient extends WebViewClient {
        /**
         * The one dialog currently on screen. It is replaced on each page start and set to null
         * once dismissed by a page finish or a cancel.
         */
        ProgressDialog progressDialog;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("LaodUrl", "shouldOverrideUrlLoading");
            // Loading the URL into this view and returning true keeps navigations in this WebView
            // instead of handing them to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.e("LoadUrl", "onPageStarted");
            // A new navigation or redirect can start before the previous page finished, so any
            // dialog still showing is dismissed before a new one is created.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(WebViewActivity.this);
            progressDialog.setMessage("Loading...");
            // Back can cancel the dialog, but a tap outside it cannot.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // Cancelling the dialog ends the whole activity, not just the current page
                    // load.
                    finish();
                }
            });
            progressDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e("LoadUrl", "onPageFinished");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            // Only logs the error; the base implementation still runs afterwards.
            Log.e("LoadUrl", "onReceivedError-error = " + error.toString());
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            Log.e("LoadUrl", "onReceivedHttpError-errorResponse = " + errorResponse.toString());
            super.onReceivedHttpError(view, request, errorResponse);
        }
    }

    public void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.webViewToolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.PageHeaderTitle);
        ImageView leftImg = (ImageView) toolbar.findViewById(R.id.left_side_img);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // No WebView history is consulted here, so this leaves the screen directly instead
               // of going back a page.
               onBackPressed();
            }
        });

    }
}
