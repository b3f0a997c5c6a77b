/*
 * Shows one promotional banner built from a JSON object and makes the banner open a destination
 * chosen by its "type" field. The object supplies "label", "sub_label" and "image" for display,
 * and "type_value" as the target for the click. Type 1 finds the matching upcoming game in the
 * shared OfferFilterState and opens its detail screen; type 2 opens a URL externally; type 4 opens
 * a URL in the in-app web view; type 3 maps a keyword to a screen. The activity and data fields
 * are set by newInstance, or restored in onCreateView when the fragment is recreated.
 */
package com.rentano.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rentano.android.R;
import com.rentano.android.activities.ApplyPromotion;
import com.rentano.android.activities.FeedBackActivity;
import com.rentano.android.activities.GameDetailActivity;
import com.rentano.android.activities.PractiseTournament;
import com.rentano.android.activities.SettingActivity;
import com.rentano.android.activities.UserProfileActivity;
import com.rentano.android.activities.WebViewActivity;
import com.rentano.android.events.OfferFilterState;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.orderhistory.ActivityOrderHistory;
import com.rentano.android.rewards.BlingsActivity;
import com.rentano.android.rewards.FreeTicketsActivity;
import com.rentano.android.rewards.ReferralsActivity;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.RentanoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JackpotFragment extends Fragment {

    /**
     * Parsed banner data read by onCreateView and every click handler; null after recreation until
     * onCreateView reparses it from the arguments.
     */
    JSONObject jackpotData;
    /**
     * Host used to start activities and dialogs; null after recreation until onCreateView falls
     * back to getActivity().
     */
    Activity activity;

    /**
     * The data and activity are assigned to the fields directly, and the data is also kept in the
     * arguments so onCreateView can restore both after recreation; every click handler reads the fields.
     */
    public static JackpotFragment newInstance(JSONObject jackpotData, Activity activity) {
        JackpotFragment fragment = new JackpotFragment();
        fragment.activity = activity;
        fragment.jackpotData = jackpotData;
        Bundle args = new Bundle();
        args.putString("jackpotData", String.valueOf(jackpotData));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetches the game list and opens the practice tournament screen with the raw response passed
     * as the "response" extra; only the "practise_games" keyword of a type 3 banner reaches this.
     */
    public void loadPractiseTournaments() {
        try {
            ApiJsonRequest gameRequest = new ApiJsonRequest(ApiUrls.gameListUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject result) {
                    try {
                        // The shared progress dialog is dismissed first, so it closes whatever the
                        // status turns out to be.
                        DialogHelper.getInstance().dismissProgressDialog();
                        if (result.getInt("status") == 1) {
                            Intent gameIntent = new Intent(activity, PractiseTournament.class);
                            gameIntent.putExtra("response", result.toString());
                            activity.startActivity(gameIntent);
                        } else {
                            // A status other than 1 shows the server's own "message" text in an
                            // error dialog and does not navigate.
                            DialogHelper.getInstance().showMessageDialog(result.getString("message"), activity, activity.getResources().getString(R.string.POPUP_ERROR), 2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network failure the dialog is only dismissed; nothing else tells the
                    // user.
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });
            VolleySingleton.getInstance(activity).addToRequestQueue(gameRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout attributes are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.row_jackpot, null, false);
        try {
            // Fields assigned in newInstance are not kept across recreation, so the host is taken
            // from the fragment itself.
            if (activity == null) {
                activity = getActivity();
            }
            if (jackpotData == null) {
                // If newInstance was given null, the stored argument is the text "null", parsing
                // throws, and the outer catch returns the inflated view with no text or click
                // handler.
                jackpotData = new JSONObject(getArguments().getString("jackpotData"));
            }
            // Final copy so the anonymous click listeners below can capture it.
            final JSONObject obj = jackpotData;
            ImageView bannerView = (ImageView) view.findViewById(R.id.banneerView);
            TextView jackpotName = (TextView) view.findViewById(R.id.jackpotName);
            TextView winningText = (TextView) view.findViewById(R.id.jackpotWinningText);
            TextView enterButton = (TextView) view.findViewById(R.id.enterButton);
            // A missing key throws JSONException here or below; the outer catch then returns the
            // view partly bound, with whatever handlers were set before the failure.
            jackpotName.setText(obj.getString("label"));
            winningText.setText(obj.getString("sub_label"));
            RentanoUtils.loadBlurredImage(bannerView, RentanoUtils.buildImageUrl(0, obj.getString("image")), activity);
            // Type 0 only hides the enter button and attaches no click handler; only type 1, or a
            // type value outside 0 to 4, leaves the button visible.
            if (obj.getInt("type") == 0) {
                enterButton.setVisibility(View.INVISIBLE);
            }
            if (obj.getInt("type") == 1) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent jackpotGameIntent = new Intent(activity, GameDetailActivity.class);
                        JSONObject gameObj = null;
                        try {
                            // Scans the shared "upcomming" array for the entry whose "tid" equals
                            // this banner's "type_value"; there is no break, so if several match,
                            // the last one wins.
                            for (int i = 0; i < OfferFilterState.getInstance().getUpcomingData().getJSONArray("upcomming").length(); i++) {
                                if (obj.getString("type_value").equals(OfferFilterState.getInstance().getUpcomingData().getJSONArray("upcomming").getJSONObject(i).getString("tid"))) {
                                    gameObj = OfferFilterState.getInstance().getUpcomingData().getJSONArray("upcomming").getJSONObject(i);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // No matching upcoming game, for example when the tournament is no longer
                        // listed, means the tap does nothing.
                        if (gameObj == null) {
                            return;
                        }
                        jackpotGameIntent.putExtra("gameDetail", gameObj.toString());
                        activity.startActivity(jackpotGameIntent);
                        // Applies the fade animation to the transition just started.
                        activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);

                    }
                });
            }

            if (obj.getInt("type") == 2) {
                enterButton.setVisibility(View.INVISIBLE);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent browserIntent;
                        try {
                            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(obj.getString("type_value")));
                            // Started through the fragment rather than the stored activity; the
                            // URL goes to whatever app handles ACTION_VIEW for it.
                            startActivity(browserIntent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            if (obj.getInt("type") == 4) {
                enterButton.setVisibility(View.INVISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent offerIntent = new Intent(activity, WebViewActivity.class);
                            offerIntent.putExtra("loadUrl", obj.getString("type_value"));
                            // Same URL handling as type 2, but it is loaded inside WebViewActivity
                            // through the "loadUrl" extra.
                            startActivity(offerIntent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            if (obj.getInt("type") == 3) {
                enterButton.setVisibility(View.INVISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Each keyword is compared separately; a value that matches none of
                            // them makes the tap do nothing.
                            if (obj.getString("type_value").equals("referral")) {
                                Intent referralsIntent = new Intent(activity, ReferralsActivity.class);
                                activity.startActivity(referralsIntent);
                            }
                            if (obj.getString("type_value").equals("settings")) {
                                Intent personalIntent = new Intent(activity, SettingActivity.class);
                                activity.startActivity(personalIntent);
                            }
                            if (obj.getString("type_value").equals("blings")) {
                                Intent blingsIntent = new Intent(activity, BlingsActivity.class);
                                activity.startActivity(blingsIntent);
                            }
                            if (obj.getString("type_value").equals("profile")) {
                                Intent profileIntent = new Intent(activity, UserProfileActivity.class);
                                activity.startActivity(profileIntent);
                            }
                            if (obj.getString("type_value").equals("practise_games")) {
                                loadPractiseTournaments();
                            }
                            if (obj.getString("type_value").equals("feedback")) {
                                Intent feedbackIntent = new Intent(activity, FeedBackActivity.class);
                                // The feedback screen is opened with a rating of 0.0.
                                feedbackIntent.putExtra("rating", 0.0);
                                activity.startActivity(feedbackIntent);
                            }
                            if (obj.getString("type_value").equals("free_tickets")) {
                                Intent freeTicketsIntent = new Intent(activity, FreeTicketsActivity.class);
                                activity.startActivity(freeTicketsIntent);
                            }

                            if (obj.getString("type_value").equals("order_history")) {
                                Intent orderIntent = new Intent(activity, ActivityOrderHistory.class);
                                activity.startActivity(orderIntent);
                            }
                            if (obj.getString("type_value").equals("add_promo")) {
                                Intent promoIntent = new Intent(activity, ApplyPromotion.class);
                                activity.startActivity(promoIntent);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

}
