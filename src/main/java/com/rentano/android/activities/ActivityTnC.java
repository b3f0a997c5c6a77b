/*
 * Shows a terms page in a WebView, loaded from the "loadUrl" extra, and lets the user accept or
 * decline it. The "isButtonVisible" extra selects the mode. 0 hides the accept/decline bar and
 * allows back. 1 hides the toolbar and blocks back, and a missing extra counts as 1. Accepting
 * posts the "mhtncmas_id" extra to the terms update endpoint; on success it refreshes the profile
 * and opens HamburgerActivity. Declining ends the process. The inner WebViewClient keeps
 * navigation inside the view and shows a cancelable loader for each page.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rentano.android.R;
import com.rentano.android.events.EventState;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.LocaleHelper;
import com.rentano.android.utils.RentanoUtils;

import org.json.JSONObject;

public class ActivityTnC extends Activity {
    WebView webView;
    Toolbar toolbar;
    TextView acceptButton,declineButton;
    LinearLayout bottomButtons;
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }
    /**
     * The left layout finishes the activity. Because the toolbar is hidden when isButtonVisible is
     * 1, this route exists only in the other modes.
     */
    public void setupToolbar(){
        TextView headerTitle = (TextView)toolbar.findViewById(R.id.PageHeaderTitle);

        LinearLayout leftSide = (LinearLayout) toolbar.findViewById(R.id.Left_Side_Layout);
        leftSide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Ties a progress dialog to each page load: a new dialog when a page starts and a dismissal
     * when it finishes. Cancelling the dialog closes the whole activity.
     */
    class TncWebViewClient extends WebViewClient{
        ProgressDialog progressDialog;
        //If you will not use this method url links are open in new browser not in webview
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
            Log.e("LaodUrl", "shouldOverrideUrlLoading");
            view.loadUrl(newUrl);
            return true;
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            Log.e("LoadUrl", "onReceivedHttpError-errorResponse = " + errorResponse.toString());
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.e("LoadUrl", "onReceivedError-error = " + error.toString());
            super.onReceivedError(view, request, error);
        }

        //Show loader on url load
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.e("LoadUrl", "onPageStarted");
            // Any dialog left from an earlier page start is dismissed first, so redirects do not
            // stack dialogs.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Then show progress  Dialog
            progressDialog = new ProgressDialog(ActivityTnC.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            // Back can cancel the dialog but an outside touch cannot. Cancelling counts as giving
            // up and finishes the activity.
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    //Close the activity
                    ActivityTnC.this.finish();
                }
            });
            progressDialog.show();

        }

        // Called when all page resources loaded
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e("LoadUrl","onPageFinished");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                // Clearing the field lets the next onPageStarted and the cancel listener see that
                // no dialog is open.
                progressDialog = null;
            }

        }

    }

    /**
     * Sends the mhtncmas_id extra as tncid, or 0 if the extra is absent. The success handler does
     * not read the response. The EventState notification is sent right after the request is
     * queued, before the server answers, so observers hear "acceptTnc" whether or not the request
     * later succeeds.
     */
    public void acceptTnc(){
        try {
            DialogHelper.getInstance().showProgressDialog(getString(R.string.PLEASE_WAIT),ActivityTnC.this);
            JSONObject body = new JSONObject();
            body.put("tncid", getIntent().getIntExtra("mhtncmas_id", 0));

            ApiJsonRequest volleyRequest = new ApiJsonRequest(ApiUrls.tncUpdateUrl, body, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    RentanoUtils.fetchUserProfile(ActivityTnC.this);
                    // Finishes before starting HamburgerActivity, so this screen leaves the back
                    // stack.
                    ActivityTnC.this.finish();
                    Intent hamburgerActivityIntent= new Intent(ActivityTnC.this, HamburgerActivity.class);
                    ActivityTnC.this.startActivity(hamburgerActivityIntent);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    // Shows the Volley error message in an error dialog. The user stays on the
                    // page and can tap accept again.
                    DialogHelper.getInstance().showMessageDialog(error.getMessage(),ActivityTnC.this,ActivityTnC.this.getResources().getString(R.string.POPUP_ERROR),2);
                }
            });
            VolleySingleton.getInstance(this).addToRequestQueue(volleyRequest);

            EventState.getInstance().notifyWithPayload("acceptTnc");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        // Back works only when isButtonVisible is 0. The default of 1 for a missing extra means
        // the press is swallowed.
        if(getIntent().getIntExtra("isButtonVisible",1) == 0){
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tnc_layout);
        webView = (WebView) findViewById(R.id.tncWebView);
        webView.setWebViewClient(new TncWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Loading starts before the toolbar and buttons are looked up. The client set above shows
        // its loader as soon as the page starts.
        webView.loadUrl(getIntent().getStringExtra("loadUrl"));
        toolbar = (Toolbar) findViewById(R.id.tncToolbar);
        acceptButton = (TextView)findViewById(R.id.accepttnc);
        declineButton = (TextView)findViewById(R.id.declinetnc);
        bottomButtons = (LinearLayout)findViewById(R.id.bottomButtons);

        // The two checks are independent, so a value other than 0 or 1 leaves both the toolbar and
        // the button bar visible.
        if(getIntent().getIntExtra("isButtonVisible",1) == 0){
            bottomButtons.setVisibility(View.GONE);
        }
        if(getIntent().getIntExtra("isButtonVisible",1) == 1){
            toolbar.setVisibility(View.GONE);
        }

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptTnc();
            }
        });
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTnC.this.finish();
                // Ends the whole app process, not just this screen, so declining does not return
                // to the previous activity.
                System.exit(0);
            }
        });
        setupToolbar();
    }
}
