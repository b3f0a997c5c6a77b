/*
 * Shows the payment-success screen with two actions. View tickets finishes the screen and passes
 * the forPurchased message to UserState. Similar tournaments calls verifyPurchase, which posts the
 * order id from the cartId intent extra to the similar-tournament URL. On status 1 it opens
 * BrowseSimilarTour with the whole response as a string and closes this screen; other statuses
 * show an error dialog. Back presses are ignored, so the screen can be left only through these
 * buttons.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.rentano.android.R;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.events.UserState;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.LocaleHelper;

import org.json.JSONObject;

public class PaymentSuccessActivity extends Activity {

    TextView viewTicketsView, similarTournamentView;

    //To restrict from backpress while processing
    @Override
    public void onBackPressed() {}


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_success);

        //Initialize view
        similarTournamentView = (TextView) findViewById(R.id.tv_similar_tournament);
        viewTicketsView = (TextView) findViewById(R.id.tv_viewTickets);

        //set Click listener on view tickets button
        viewTicketsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // finish only schedules the close, so the activity is still running when the
                // message is set.
                UserState.getInstance().setMessage("forPurchased");
            }
        });

        similarTournamentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyPurchase();
            }
        });
    }

    public void verifyPurchase() {

        try {
            DialogHelper.getInstance().showProgressDialog("Please wait...",PaymentSuccessActivity.this);

            JSONObject jsonObject = new JSONObject();
            // The body asks for purchased tickets with result_declared 0 and an empty ticket_id,
            // limited to the order of this payment.
            jsonObject.put("ticket_id", "");
            jsonObject.put("type", "purchased");
            jsonObject.put("result_declared", 0);
            jsonObject.put("order_id", getIntent().getStringExtra("cartId"));

            JsonObjectRequest verifyPurchaseReq = new ApiJsonRequest(ApiUrls.similarTournamentUrl,
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                DialogHelper.getInstance().dismissProgressDialog();
                                // A reply without a status key only closes the dialog and keeps
                                // the user on this screen.
                                if (response.has("status")) {
                                    if (response.getInt("status") == 1) {

                                        Intent similarTournamentIntent = new Intent(PaymentSuccessActivity.this,BrowseSimilarTour.class);
                                        // The full response is passed as a JSON string in the
                                        // response extra.
                                        similarTournamentIntent.putExtra("response",response.toString());
                                        startActivity(similarTournamentIntent);
                                        PaymentSuccessActivity.this.finish();

                                    } else {

                                        // The error text is read from the messgae key; if that key
                                        // is missing, the catch below closes the dialog and no
                                        // error dialog appears.
                                        DialogHelper.getInstance().showMessageDialog(response.getString("messgae"),
                                                PaymentSuccessActivity.this,
                                                getResources().getString(R.string.POPUP_ERROR),
                                                2);
                                    }
                                } else {
                                    DialogHelper.getInstance().dismissProgressDialog();
                                }
                            } catch (Exception exception) {
                                DialogHelper.getInstance().dismissProgressDialog();
                                exception.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();

                }
            });
            // Sets a timeout of 20000 milliseconds, zero retries and a backoff multiplier of 1, so
            // a slow reply fails once instead of resending the request.
            verifyPurchaseReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));
            VolleySingleton.getInstance(PaymentSuccessActivity.this).addToRequestQueue(verifyPurchaseReq);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
