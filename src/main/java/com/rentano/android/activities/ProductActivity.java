/*
 * Shows the products the user has won, split into ones still to claim and ones already handled,
 * with a retry panel when there is no network. onResume checks connectivity and calls
 * getWinProduct. That method fetches the list, stores its own name in EventState and sorts each
 * entry by its "status" string into claimableProducts or usedProducts. Claimable entries go to
 * ClaimProductAdapter, whose callback opens ClaimWonProductActivity. Used entries go to
 * ProductScoreAdapter with the index where status "3" entries begin. update shows the no-network
 * panel when EventState is ready, and the retry button reruns the stored method by reflection.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rentano.android.R;
import com.rentano.android.adapters.ClaimProductAdapter;
import com.rentano.android.adapters.ProductScoreAdapter;
import com.rentano.android.events.EventState;
import com.rentano.android.events.RefreshNotifier;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.rewards.ReferralCallback;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.ConnectivityChecker;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.LocaleHelper;
import com.rentano.android.utils.RentanoUtils;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductActivity extends Activity implements View.OnClickListener, Observer {
    RecyclerView claimRecycler, productRecycler;
    LinearLayoutManager claimLayoutManager, productLayoutManager;
    ProductScoreAdapter productAdapter;
    ClaimProductAdapter claimAdapter;
    LinearLayout claimedLayout, claimLayout, noNetworkLayout;
    LinearLayout notAvailableLayout;
    Context context;
    /**
     * Built in two passes: entries with status "1", "2" and "4" first, then "3" entries appended
     * after them. The adapter receives the boundary between the groups.
     */
    JSONArray usedProducts = new JSONArray();
    TextView retryButton;
    /**
     * Entries with status "0" only.
     */
    JSONArray claimableProducts = new JSONArray();
    TextView browseButton;
    NestedScrollView scrollView;

    /**
     * put(index, value) writes from index 0 and does not clear the arrays. Both arrays are
     * therefore reset to new JSONArrays when each successful reply is handled.
     */
    private void getWinProduct() {
        try {

            DialogHelper.getInstance().showProgressDialog("Please Wait...", ProductActivity.this);


            ApiJsonRequest apiJsonRequest = new ApiJsonRequest(ApiUrls.productWonUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                DialogHelper.getInstance().dismissProgressDialog();
                                Log.e("Pro Response", "************" + response.toString());
                                int status = response.getInt("status");
                                if (status == 1) {
                                    usedProducts = new JSONArray();
                                    claimableProducts = new JSONArray();


                                    if (response.getJSONArray("data").length() > 0) {
                                        scrollView.setVisibility(View.VISIBLE);
                                        notAvailableLayout.setVisibility(View.GONE);

                                        // j and k always equal their array's length, so put(index,
                                        // value) appends and each array stays without gaps.
                                        int j = 0;
                                        int k = 0;
                                        for (int i = 0; i < response.getJSONArray("data").length(); i++) {


                                            // Status strings are compared exactly. "0" is
                                            // claimable, "1", "2" and "4" form the first group of
                                            // usedProducts, and "3" is left for the second pass.
                                            // Any other value appears in neither list.
                                            if (response.getJSONArray("data").
                                                    getJSONObject(i).getString("status").equals("0")) {
                                                claimableProducts.put(j, response.getJSONArray("data").getJSONObject(i));
                                                j++;
                                            } else if (response.getJSONArray("data").getJSONObject(i).getString("status").
                                                    equals("1") ||
                                                    response.getJSONArray("data").getJSONObject(i).getString("status").
                                                            equals("2") ||
                                                    response.getJSONArray("data").getJSONObject(i).getString("status").
                                                            equals("4")) {
                                                usedProducts.put(k, response.getJSONArray("data").getJSONObject(i));
                                                k++;
                                            }


                                        }
                                        if (claimableProducts.length() > 0) {
                                            claimLayout.setVisibility(View.VISIBLE);
                                            // Claimable items bind to productRecycler, and used
                                            // items bind to claimRecycler below, the reverse of
                                            // what the field names suggest.
                                            claimAdapter = new ClaimProductAdapter(context, claimableProducts, productClickListener);
                                            productRecycler.setAdapter(claimAdapter);
                                        } else {

                                            // Hidden when this reply has no claimable item, even
                                            // if an earlier one had. The old adapter stays
                                            // attached but is not seen.
                                            claimLayout.setVisibility(View.GONE);
                                        }

                                        // l keeps appending after the first group, and pos keeps
                                        // that boundary. Example: two "1" entries and three "3"
                                        // entries give pos 2, five entries in usedProducts and
                                        // itemCount 3.
                                        int l = usedProducts.length();
                                        int pos=usedProducts.length();
                                        for (int i = 0; i < response.getJSONArray("data").length(); i++) {


                                            if (response.getJSONArray("data").
                                                    getJSONObject(i).getString("status").equals("3")) {
                                                usedProducts.put(l, response.getJSONArray("data").getJSONObject(i));
                                                l++;
                                            }


                                        }
                                        if (usedProducts.length() > 0) {
                                            // itemCount counts only the status "3" entries added
                                            // in the second pass.
                                            int itemCount=usedProducts.length()-pos;
                                            claimedLayout.setVisibility(View.VISIBLE);
                                            productAdapter = new ProductScoreAdapter(context,
                                                    usedProducts,pos,itemCount);
                                            claimRecycler.setAdapter(productAdapter);
                                        } else {

                                            claimedLayout.setVisibility(View.GONE);
                                        }


                                    } else {
                                        // An empty "data" list hides the scroll view. A later
                                        // non-empty list shows it again.
                                        scrollView.setVisibility(View.GONE);
                                        notAvailableLayout.setVisibility(View.VISIBLE);
                                    }


                                } else {

                                    // Any status other than 1 shows the server's message in an
                                    // error dialog and leaves the lists as they were.
                                    DialogHelper.getInstance().showMessageDialog(response.getString("message"), ProductActivity.this, getResources().getString(R.string.POPUP_ERROR), 2);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            // 20-second timeout, zero retries and backoff multiplier 1, so Volley does not resend
            // a slow or failed request.
            apiJsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                    0,
                    1));
            // Access the RequestQueue through your singleton class.
            VolleySingleton.getInstance(this.getApplicationContext()).addToRequestQueue(apiJsonRequest);

            // Stored for the retry button. It must stay the exact name of this no-argument method.
            EventState.getInstance().setData("getWinProduct");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupToolbar() {
        final Toolbar Main_toolbar_view = findViewById(R.id.filterToolbar);
        TextView rightSide = Main_toolbar_view.findViewById(R.id.right_side_text);
        rightSide.setVisibility(View.GONE);
        TextView titleText = (TextView) Main_toolbar_view.findViewById(R.id.PageHeaderTitle);
        titleText.setText(getResources().getString(R.string.PRODUCT));
        LinearLayout Left_Side_Layout = Main_toolbar_view.findViewById(R.id.Left_Side_Layout);
        Left_Side_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = LocaleHelper.wrap(newBase);
        super.attachBaseContext(context);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * With a network, retry invokes the stored method, hides the panel, resets both arrays and
     * then calls getWinProduct as well. When the stored name is getWinProduct, two list requests
     * are therefore sent. Without a network, the list is hidden and the panel fades in.
     */
    @Override
    public void onClick(View view) {
        if (view == retryButton) {
            if (ConnectivityChecker.isNetworkAvailable(context)) {
                try {
                    // getDeclaredMethod searches only methods declared on the runtime class. A
                    // lookup or invocation failure is printed, and the steps below still run.
                    ProductActivity.this.getClass().getDeclaredMethod(EventState.getInstance().getData()).invoke(ProductActivity.this);
                } catch (Exception e)//re-use the method to invoke using the reflection to obtain the current running method
                {
                    e.printStackTrace();
                }
                noNetworkLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                usedProducts = new JSONArray();
                claimableProducts = new JSONArray();

                getWinProduct();

            } else {
                scrollView.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.VISIBLE);
                noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(context));
            }
        }
    }

    /**
     * Passed to ClaimProductAdapter. It forwards the tapped item's id as a string, plus its name,
     * image, won date and full JSON, to ClaimWonProductActivity.
     */
    ReferralCallback productClickListener = new ReferralCallback() {
        @Override
        public void onResult(int productId, String productName, String productImage, String wonDate, JSONObject data) {

            Intent recharge=new Intent(context,ClaimWonProductActivity.class);
            recharge.putExtra("PRODUCT_ID",String.valueOf(productId));
            recharge.putExtra("PRODUCT_NAME",productName);
            recharge.putExtra("PRODUCT_IMAGE",productImage);
            recharge.putExtra("PRODUCT_WON_DATE",wonDate);
            recharge.putExtra("Product_Data",data.toString());
            startActivity(recharge);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        setupToolbar();
        // Set before anything reads it: the adapters, the click callback and the connectivity
        // checks in onResume and onClick all use this field.
        context = ProductActivity.this;
        EventState.getInstance().addObserver(this);
        RentanoUtils.setStatusBarColor(this, R.color.white);
        RentanoUtils.setMiuiDarkStatusBar(this, true);
        claimRecycler = (RecyclerView) findViewById(R.id.product_claim_recycler);
        claimRecycler.setNestedScrollingEnabled(false);

        productRecycler = findViewById(R.id.rv_claim_product);
        productRecycler.setNestedScrollingEnabled(false);

        claimedLayout = findViewById(R.id.layout_claimed_product);
        claimLayout = findViewById(R.id.layout_claim_product);
        noNetworkLayout = (LinearLayout) findViewById(R.id.nonetworkLayoutMain);
        notAvailableLayout = (LinearLayout) findViewById(R.id.layout_not_available_product);
        retryButton = (TextView) findViewById(R.id.retryNetworkCall);
        retryButton.setOnClickListener(this);

        scrollView = findViewById(R.id.scroll_nested);
        claimRecycler.setNestedScrollingEnabled(false);


        claimLayoutManager = new LinearLayoutManager(context);
        claimRecycler.setLayoutManager(claimLayoutManager);

        productLayoutManager = new LinearLayoutManager(context);
        productRecycler.setLayoutManager(productLayoutManager);

        // Posted to run later on the main thread, after setup, so the page starts at the top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });


        browseButton = findViewById(R.id.browseTournament);
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes first, then notifies RefreshNotifier observers.
                finish();
                RefreshNotifier.getInstance().notifyChanged();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so returning from ClaimWonProductActivity reloads the
        // statuses. Both arrays are reset before the request.
        if (ConnectivityChecker.isNetworkAvailable(context)) {
            noNetworkLayout.setVisibility(View.GONE);
            usedProducts = new JSONArray();
            claimableProducts = new JSONArray();

            getWinProduct();

        } else {

            noNetworkLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(context));
        }
    }

    @Override
    protected void onDestroy() {
        EventState.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object o) {
        // Only EventState is registered here. The ready flag is cleared before the panel is shown,
        // so each signal shows it once, through the UI thread.
        if (observable instanceof EventState) {
            if (EventState.getInstance().isReady()) {
                EventState.getInstance().setReady(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noNetworkLayout.setVisibility(View.VISIBLE);
                        noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(context));
                    }
                });
            }
        }
    }
}
