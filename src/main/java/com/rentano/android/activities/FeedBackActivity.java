/*
 * Collects a star rating, one of four feedback categories and a free-text comment, checks them on
 * submit, and posts them as JSON to the feedback endpoint through the shared Volley queue.
 * onCreate finds the views and wires every listener. The category listeners write the shared
 * selectedCategory field, which the submit listener checks and submitFeedback sends. The rating
 * may arrive pre-set in the launching intent's "rating" extra, and then the category row and
 * highlighted submit button show at once; otherwise they appear when a finger lifts from the
 * rating bar. Any server response logs an analytics event, and a status of 1 opens a dialog whose
 * OK button closes the screen.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.events.UserState;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.LocaleHelper;
import com.rentano.android.utils.RentanoUtils;
import com.millionhereanalytics.millionhereanalytics.AnalyticsTracker;

import org.json.JSONObject;

public class FeedBackActivity extends Activity {
    private LinearLayout categoryLayout;
    private TextView gameQualityButton;
    private TextView ticketCostButton;
    private TextView tournamentButton;
    private TextView otherButton;
    private EditText commentEditText;
    private RatingBar ratingBar;
    private TextView submitButton;
    private RelativeLayout errorLayout;
    private ImageView closeErrorButton;
    private TextView errorTextView;
    private Context activityContext;
    /**
     * An empty string means no category has been chosen, and the submit listener tests for exactly
     * that. Only the four category listeners change it, each to a fixed label that is sent as
     * "category".
     */
    private String selectedCategory = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        // Slides the screen in; onBackPressed plays the matching right-hand pair when leaving.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        activityContext = this;
        RentanoUtils.setStatusBarColor(this, R.color.white);
        RentanoUtils.setMiuiDarkStatusBar(this, true);
        categoryLayout = (LinearLayout) findViewById(R.id.layout_category);
        gameQualityButton = (TextView) findViewById(R.id.bt_game_quality);
        ticketCostButton = (TextView) findViewById(R.id.bt_ticket_cost);
        tournamentButton = (TextView) findViewById(R.id.bt_selected_keyword);
        otherButton = (TextView) findViewById(R.id.bt_other);
        commentEditText = (EditText) findViewById(R.id.et_comment);
        ratingBar = (RatingBar) findViewById(R.id.rtbAppRating);
        submitButton = (TextView) findViewById(R.id.bt_submit_feedback);
        errorLayout = findViewById(R.id.errorLayout_feedback);
        closeErrorButton = findViewById(R.id.closeErrorPopupFP);
        errorTextView = findViewById(R.id.errorTextFP);
        // A missing extra defaults to 0, which leaves the stars empty and the category row at its
        // layout default. An extra of 4.0 fills four stars and passes the check below, so the
        // category row shows and the submit button turns yellow at once.
        ratingBar.setRating(getIntent().getFloatExtra("rating", 0));
        if (getIntent().getFloatExtra("rating", 0) > 0.0) {
            categoryLayout.setVisibility(View.VISIBLE);
            submitButton.setBackgroundResource(R.drawable.yellow_button);
        }
        // The cast assumes the rating bar's progress drawable is a LayerDrawable with at least
        // three layers; otherwise onCreate throws here. Only the layer at index 2 is tinted.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor("#4c697a"), PorterDuff.Mode.SRC_ATOP);
        // The four category listeners follow one pattern. Each stores its label, hides any error,
        // gives its own button the highlighted background and text colour, and resets the other
        // three. Picking another category therefore replaces the earlier choice. Adding a category
        // means updating every listener so that only one stays highlighted.
        gameQualityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCategory = "Game Quality";
                errorLayout.setVisibility(View.GONE);
                gameQualityButton.setBackgroundResource(R.drawable.feedback_button_drawable_dynamic);
                gameQualityButton.setTextColor(Color.parseColor("#ff6537"));
                ticketCostButton.setBackgroundResource(R.drawable.feedback_button_drawable);
                ticketCostButton.setTextColor(Color.parseColor("#d9e6ec"));
                tournamentButton.setBackgroundResource(R.drawable.feedback_button_drawable);
                tournamentButton.setTextColor(Color.parseColor("#d9e6ec"));
                otherButton.setBackgroundResource(R.drawable.feedback_button_drawable);
                otherButton.setTextColor(Color.parseColor("#d9e6ec"));
            }
        });
        ticketCostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCategory = "Ticket cost";
                errorLayout.setVisibility(View.GONE);
                ticketCostButton.setBackgroundResource(R.drawable.feedback_button_drawable_dynamic);
                ticketCostButton.setTextColor(Color.parseColor("#ff6537"));
                gameQualityButton.setBackgroundResource(R.drawable.feedback_button_drawable);
                gameQualityButton.setTextColor(Color.parseColor("#d9e6ec"));
                tournamentButton.setBackgroundResource(R.drawable.feedback_button_drawable);
                tournamentButton.setTextColor(Color.parseColor("#d9e6ec"));
                otherButton.setBackgroundResource(R.drawable.feedback_button_drawable);
                otherButton.setTextColor(Color.parseColor("#d9e6ec"));

            }
        });
        tournamentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCategory = "Tournament";
                errorLayout.setVisibility(View.GONE);
                tournamentButton.setBackgroundResource(R.drawable.feedback_button_drawable_dynamic);
                tournamentButton.setTextColor(Color.parseColor("#ff6537"));
                gameQualityButton.setBackgroundResource(R.drawable.feedback_button_drawable);
                gameQualityButton.setTextColor(Color.parseColor("#d9e6ec"));
                otherButton.setBackgroundResource(R.drawable.feedback_button_drawable);
                otherButton.setTextColor(Color.parseColor("#d9e6ec"));
                ticketCostButton.setBackgroundResource(R.drawable.feedback_button_drawable);
                ticketCostButton.setTextColor(Color.parseColor("#d9e6ec"));

            }
        });
        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCategory = "Other";
                errorLayout.setVisibility(View.GONE);
                otherButton.setBackgroundResource(R.drawable.feedback_button_drawable_dynamic);
                otherButton.setTextColor(Color.parseColor("#ff6537"));
                gameQualityButton.setBackgroundResource(R.drawable.feedback_button_drawable);
                gameQualityButton.setTextColor(Color.parseColor("#d9e6ec"));
                tournamentButton.setBackgroundResource(R.drawable.feedback_button_drawable);
                tournamentButton.setTextColor(Color.parseColor("#d9e6ec"));
                ticketCostButton.setBackgroundResource(R.drawable.feedback_button_drawable);
                ticketCostButton.setTextColor(Color.parseColor("#d9e6ec"));
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: rating, then category, then comment, and only the first
                // failure is shown. getRating returns 0 when no star is filled, so an untouched
                // bar is caught here before anything else.
                if (ratingBar.getRating() == 0) {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorTextView.setText("Please give a rating.");
                } else if (selectedCategory.equals("")) {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorTextView.setText("Let us know where we can improve by choosing a category.");
                } else if (commentEditText.getText().toString().trim().equals("")) {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorTextView.setText("Please leave a comment.");
                } else {
                    submitFeedback();
                }

            }
        });
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // beforeTextChanged receives the text as it was before the edit. Typing the first
                // character into an empty field therefore leaves the error visible, and it hides
                // on the next keystroke.
                if (charSequence.length() > 0) {
                    errorLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        closeErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.GONE);
            }
        });
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Reveals the category row and highlights the submit button when the finger lifts.
                // Returning false lets the RatingBar also handle the touch, so it still updates
                // its rating.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    categoryLayout.setVisibility(View.VISIBLE);
                    submitButton.setBackgroundResource(R.drawable.yellow_button);
                    errorLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });
        setupToolbar();
    }

    private void submitFeedback() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The payload has three keys: the category label, the rating as a float (for example
            // 3.5 for three and a half stars), and the comment text.
            jsonObject.put("category", selectedCategory);
            jsonObject.put("rating", ratingBar.getRating());
            jsonObject.put("comment", commentEditText.getText().toString());
            // The progress dialog is shown before the request is queued and is dismissed in
            // onResponse or onErrorResponse.
            DialogHelper.getInstance().showProgressDialog("Please Wait...", this);
            // The request is built with listeners for a JSON response and for a network error, and
            // both paths dismiss the progress dialog.
            ApiJsonRequest jsonRequest = new ApiJsonRequest(ApiUrls.feedbackUrl, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The event is tracked before the status is read, so a response reporting
                        // failure is also logged as submitted.
                        trackEvent("Feedback_Submitted");
                        DialogHelper.getInstance().dismissProgressDialog();
                        Log.e("Feed back", "********" + response.toString());
                        // A status of 1 opens the closing dialog from showMessageDialog. Any other
                        // status shows the helper's error dialog and leaves the form open for
                        // another try. If "status" or "message" is missing, the catch below
                        // swallows the exception, and by then the progress dialog is already gone.
                        if (response.getInt("status") == 1) {
                            showMessageDialog(response.getString("message"), activityContext, "Feedback", 1);
                        } else {
                            DialogHelper.getInstance().showContextMessageDialog(response.getString("message"), activityContext, getResources().getString(R.string.POPUP_ERROR), 2);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    DialogHelper.getInstance().showContextMessageDialog("Something went wrong. Please try again.", activityContext, getResources().getString(R.string.POPUP_ERROR), 2);
                }
            });
            // A 20000 ms timeout with 0 retries and a multiplier of 1.0 means one attempt, so a
            // slow server never gets the same feedback twice. A timeout ends in onErrorResponse.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonRequest);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Hides the toolbar's right-hand text, sets the title from the FEEDBACK string, and makes the
     * left-hand layout act as the back key through onBackPressed.
     */
    public void setupToolbar() {
        Toolbar upperToolbar = findViewById(R.id.filterToolbar);
        TextView nextTextRight_menu = upperToolbar.findViewById(R.id.right_side_text);
        TextView pageHeaderTitle = upperToolbar.findViewById(R.id.PageHeaderTitle);
        nextTextRight_menu.setVisibility(View.GONE);
        pageHeaderTitle.setText(getResources().getString(R.string.FEEDBACK));
        LinearLayout nextLayoutLeft_menu = upperToolbar.findViewById(R.id.Left_Side_Layout);
        nextLayoutLeft_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Sends the same event name to CleverTap, the Facebook logger, Firebase Analytics and
     * AnalyticsTracker, in that order. All four share one try block, so an exception in one skips
     * the ones after it.
     */
    public void trackEvent(String eventName) {
        try {
            CleverTapAPI.getDefaultInstance(activityContext).event.push(eventName);
            AppEventsLogger.newLogger(activityContext).logEvent(eventName);
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activityContext);
            mFirebaseAnalytics.logEvent(eventName, null);
            AnalyticsTracker.getInstance(this, ApiUrls.organicLabel).trackEvent(eventName, ApiUrls.hostEventsUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The title text is green when addWallet is 1 and red for any other value; submitFeedback
     * always passes 1 with the title "Feedback".
     */
    public void showMessageDialog(String message, Context context, String error, int addWallet) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_message_layout, null);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView messageView = dialog.findViewById(R.id.popupMessageText);
        messageView.setText(message);
        TextView popupError = view.findViewById(R.id.popupTittle);
        popupError.setText(error);
        if (addWallet == 1) {
            popupError.setTextColor(Color.parseColor("#16d358"));
        } else {
            popupError.setTextColor(Color.parseColor("#ff8585"));
        }
        TextView popupOk = dialog.findViewById(R.id.popupOk);
        popupOk.setOnClickListener(new View.OnClickListener() {
            // OK dismisses the dialog and finishes the activity, then notifies UserState.
            public void onClick(View paramView) {
                dialog.dismiss();
                FeedBackActivity.this.finish();
                UserState.getInstance().notifyVisibilityChanged();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Dialog cancels on the back key's release, so consuming ACTION_UP keeps the
                // dialog open despite setCancelable(true). Outside touches are also disabled,
                // which leaves OK, and so leaving the screen, as the only way out.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    Log.e("dialog true", "************************");
                    return true;
                }
                Log.e("dialog false", "************************");
                return false;
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * The base context is wrapped by LocaleHelper before the activity attaches to it, so strings
     * looked up later, such as the FEEDBACK title and POPUP_ERROR, resolve through the wrapped
     * context.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the right-hand animation replaces the default transition of the
        // closing activity.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

}
