/*
 * Shows the list of past orders fetched from the order-history endpoint. onCreate finds the views,
 * sets up the toolbar and status bar, then calls loadOrderHistory, which shows a progress dialog
 * and queues a Volley request through VolleySingleton. When the response's "data" array is
 * non-empty, the whole response goes to a new OrderHistoryAdapter. Otherwise the empty-state
 * layout replaces the list layout. The browse button closes the screen and tells RefreshNotifier
 * listeners to refresh.
 */
package com.rentano.android.orderhistory;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rentano.android.R;
import com.rentano.android.events.RefreshNotifier;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.DialogHelper;

import org.json.JSONObject;

public class ActivityOrderHistory extends Activity {
  RecyclerView recyclerView;
  OrderHistoryAdapter adapter;
  /**
   * noPastOrderLayout is the empty state and orderAvailableLayout holds the list; only the
   * empty-data response branch switches between them.
   */
  LinearLayout noPastOrderLayout,orderAvailableLayout;
  TextView browseTournamentButton;

  public void setupToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.transactionHistory);
    TextView pageTitleTextView = (TextView) toolbar.findViewById(R.id.PageHeaderTitle);
    pageTitleTextView.setText(getResources().getString(R.string.ORDER_HISTORY));
    ImageView closePage = (ImageView) toolbar.findViewById(R.id.left_side_img);
    closePage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
  }

  public void loadOrderHistory() {
    try {
      DialogHelper.getInstance().showProgressDialog("Please wait...",ActivityOrderHistory.this);
    // The request is built with a null body, and its two callbacks below are the only places the
    // screen reacts to the result.
    ApiJsonRequest ApiRequest=new ApiJsonRequest(ApiUrls.orderHistoryUrl,null, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        // The dialog is dismissed before parsing, so it closes even when reading "data" throws.
        DialogHelper.getInstance().dismissProgressDialog();
        Log.e("Tour history","*******************"+response.toString());
        try {
          // A missing "data" key throws into the catch below, and then neither the adapter nor the
          // empty state is set.
          if(response.getJSONArray("data").length()>0){
          // The adapter receives the full response object rather than the array and reads "data"
          // itself.
          adapter=new OrderHistoryAdapter(response,ActivityOrderHistory.this);
          recyclerView.setAdapter(adapter);
          }else{
            noPastOrderLayout.setVisibility(View.VISIBLE);
            orderAvailableLayout.setVisibility(View.GONE);
          }
      }catch (Exception ex){ex.printStackTrace();}}},new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {

        // On a network or server error only the dialog is dismissed, so the list stays empty and
        // the empty-state layout is not shown.
        DialogHelper.getInstance().dismissProgressDialog();
      }
    });
    VolleySingleton.getInstance(this).addToRequestQueue(ApiRequest);
  }catch (Exception e){e.printStackTrace();}
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // The transition is set after super.onBackPressed so that closing slides out the opposite way
    // to the entry animation in onCreate.
    overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_history);
    overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
    recyclerView=(RecyclerView)findViewById(R.id.historyRecyclerView);
    setupToolbar();
    RentanoUtils.setStatusBarColor(this,R.color.white);
    RentanoUtils.setMiuiDarkStatusBar(this,true);
    noPastOrderLayout=(LinearLayout) findViewById(R.id.layout_no_past_order);
    orderAvailableLayout=(LinearLayout) findViewById(R.id.layout_order_available);
    LinearLayoutManager manager=new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(manager);
    browseTournamentButton=(TextView)findViewById(R.id.browseTournament);
    browseTournamentButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
        // Listeners are notified after finish so whatever screen is shown next can reload its
        // data.
        RefreshNotifier.getInstance().notifyChanged();
      }
    });
    // This runs last because the response callbacks write to recyclerView and the two layouts,
    // which must already be found.
    loadOrderHistory();
  }
}
