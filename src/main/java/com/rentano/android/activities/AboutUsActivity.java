/*
 * Shows a list of links from the server, plus two local entries, in a RecyclerView inside a
 * NestedScrollView. onCreate sets up the list and the toolbar. It then calls loadLinks, whose
 * response builds an AboutUsAdapter. Taps from the adapter come back through linkClickListener,
 * which opens either a web view or the feedback screen. The activity observes UserState from
 * onCreate until onDestroy and closes itself on any notification from it.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.rentano.android.R;
import com.rentano.android.adapters.AboutUsAdapter;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.events.UserState;
import com.rentano.android.rewards.LineDividerDecoration;
import com.rentano.android.rewards.MessageCallback;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.LocaleHelper;
import com.rentano.android.utils.RentanoUtils;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutUsActivity extends Activity implements Observer {
    Context context;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    AboutUsAdapter adapter;
    NestedScrollView nestedScrollView;
    /**
     * Receives taps from the adapter. Option 1 treats message as a URL and opens it in
     * WebViewActivity. Option 2 acts only when message is exactly "Feedback": it opens
     * FeedBackActivity with a zero rating and passes that same text as loadUrl. Any other option
     * or message does nothing.
     */
    MessageCallback linkClickListener = new MessageCallback() {
        @Override
        public void showMessage(String message, int option) {
            if (option == 1) {
                Intent intent = new Intent(AboutUsActivity.this, WebViewActivity.class);
                intent.putExtra("loadUrl", message);
                startActivity(intent);
            } else if (option == 2) {
                if (message.equals("Feedback")){
                    Intent intent = new Intent(AboutUsActivity.this, FeedBackActivity.class);
                    intent.putExtra("rating",(float)0.0);
                    intent.putExtra("loadUrl",message);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Shows a progress dialog, then queues a request to the about-menu URL with a null body. The
     * success and error callbacks both dismiss the dialog, so it does not stay up after either a
     * response or a failure. Exceptions thrown while building or parsing are only printed.
     */
    private void loadLinks() {
        try {
            JSONObject jsonObject = new JSONObject();
            DialogHelper.getInstance().showProgressDialog("Please Wait...",AboutUsActivity.this);
            JsonObjectRequest jsonObjectRequest = new ApiJsonRequest(ApiUrls.aboutMenuUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject result) {
                    try {
                        DialogHelper.getInstance().dismissProgressDialog();
                        // Status 1 means data holds the link list. Any other status shows the
                        // server's message under the error title.
                        if (result.getInt("status") == 1) {
                            JSONArray data = result.getJSONArray("data");
                            int len = data.length() + 2;
                            int length = data.length();
                            // append the local "Feedback" and "Version number" entries after the server links
                            for (int i = length; i < len; i++) {
                                if (i == length) {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("title", "Feedback");
                                    jsonObject.put("url", "");
                                    // disp_order is read after the earlier put. With 3 server
                                    // links, Feedback goes to index 3 with disp_order 3, and
                                    // Version number goes to index 4 with disp_order 4.
                                    jsonObject.put("disp_order", data.length());
                                    data.put(i, jsonObject);
                                }
                                else if (i == length + 1) {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("title", "Version number");
                                    // The version link is the base URL plus a fixed whatsnew path,
                                    // not a value taken from the response.
                                    jsonObject.put("url", ApiUrls.baseUrl + "whatsnew_url/1.7");
                                    jsonObject.put("disp_order", data.length());
                                    data.put(i, jsonObject);
                                }
                            }
                            adapter = new AboutUsAdapter(context, data, linkClickListener);
                            // A divider decoration is added each time a successful response
                            // arrives. loadLinks is called only from onCreate, so one divider is
                            // added per screen.
                            recyclerView.addItemDecoration(new LineDividerDecoration(context));
                            recyclerView.setAdapter(adapter);
                        } else {
                            DialogHelper.getInstance().showMessageDialog(result.getString("message"), AboutUsActivity.this, AboutUsActivity.this.getResources().getString(R.string.POPUP_ERROR), 2);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    String popupError = AboutUsActivity.this.getResources().getString(R.string.POPUP_ERROR);
                    // On a network error, the error title string is used as both the message and
                    // the title.
                    DialogHelper.getInstance().showMessageDialog(popupError, AboutUsActivity.this, popupError, 2);
                }
            });
            // 20-second timeout with zero retries, so a slow server fails once and goes straight
            // to the error dialog.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes the title white and wires the toolbar's left side to the same back handling as the
     * system back key. The right-side text gets the logout label but is hidden, and its click
     * handler does nothing.
     */
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.settingToolbar);
        ((TextView) toolbar.findViewById(R.id.PageHeaderTitle)).setTextColor(Color.parseColor("#ffffff"));
        TextView statusText = (TextView) toolbar.findViewById(R.id.right_side_text);
        statusText.setText(getResources().getString(R.string.LOGOUT));
        statusText.setVisibility(View.GONE);
        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        ((LinearLayout) toolbar.findViewById(R.id.Left_Side_Layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutUsActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // This activity's resources are resolved through the context returned by
        // LocaleHelper.wrap.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slide-out transition that pairs with the slide-in set in onCreate.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        // This registration is undone in onDestroy; without that, UserState would keep a reference
        // to the finished activity.
        UserState.getInstance().addObserver(this);
        this.context = this;
        recyclerView = (RecyclerView) findViewById(R.id.recycler_link);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        nestedScrollView = (NestedScrollView) findViewById(R.id.scroll_nested);
        // With nested scrolling off, the list scrolls as part of the NestedScrollView rather than
        // on its own.
        recyclerView.setNestedScrollingEnabled(false);
        // Posted so that the scroll to the top runs after the first layout pass, keeping the page
        // at its start once the content is measured.
        nestedScrollView.post(new Runnable() {
            @Override
            public void run() {
                nestedScrollView.scrollTo(0, 0);
            }
        });

        RentanoUtils.setMiuiDarkStatusBar(this,true);
        loadLinks();
        setupToolbar();
    }

    @Override
    protected void onDestroy() {
        UserState.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object o) {
        if (observable instanceof UserState) {
            // Any change notified by UserState closes this screen; the argument is ignored.
            finish();
        }
    }
}
