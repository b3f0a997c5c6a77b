/*
 * Shows a support screen with two cards. One logs an analytics event and opens the Zendesk help
 * center. The other logs an event and opens a Zendesk request form with a fixed subject and tags.
 * onCreate wires both cards and then the toolbar, whose back arrow behaves like the system back
 * button. trackEvent sends each event name to four analytics trackers.
 */
package com.rentano.android.zendesk;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.utils.ApiUrls;
import com.zendesk.sdk.feedback.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.requests.RequestActivity;
import com.zendesk.sdk.support.SupportActivity;

import java.util.Arrays;
import java.util.List;

public class HelpsActivity extends AppCompatActivity {
    /**
     * Holds the activity itself, so the anonymous click listeners can hand a Context to the
     * Zendesk builders.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        context = this;
        findViewById(R.id.card_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is logged before the help center opens, so it is recorded even if
                // opening fails.
                trackEvent("Support_FAQ");
                new SupportActivity.Builder()
                        .show(HelpsActivity.this.context);
            }
        });

        findViewById(R.id.card_ticket_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("Ticket_Raised");
                // Every ticket raised from this card gets the same subject and the same two tags;
                // the anonymous subclass overrides only these two values.
                BaseZendeskFeedbackConfiguration config = new BaseZendeskFeedbackConfiguration() {
                    @Override
                    public String getRequestSubject() {
                        return "General category";
                    }
                    @Override
                    public List<String> getTags() {
                        return Arrays.asList("First tag", "Second tag");
                    }
                };
                RequestActivity.startActivity(HelpsActivity.this.context, config);
            }
        });
        setupToolbar();
    }

    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.settingToolbar);
        TextView commonHeader = (TextView) toolbar.findViewById(R.id.PageHeaderTitle);
        commonHeader.setText("Support");
        commonHeader.setTextColor(Color.parseColor("#ffffff"));
        // The shared toolbar layout has a right-side text slot; on this screen it is labelled but
        // hidden with GONE, so it takes no space and cannot be tapped.
        TextView logout = (TextView) toolbar.findViewById(R.id.right_side_text);
        logout.setText(getResources().getString(R.string.LOGOUT));
        logout.setVisibility(View.GONE);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ImageView back = (ImageView) toolbar.findViewById(R.id.left_side_img);
        back.setImageResource(R.drawable.arrow_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegating to onBackPressed makes the toolbar arrow behave exactly like the
                // hardware back key.
                HelpsActivity.this.onBackPressed();
            }
        });
    }

    /**
     * The parameter holds the event name, for example "Ticket_Raised", which is sent unchanged to
     * every tracker.
     */
    public void trackEvent(String gameName) {
        // All four calls share one try block, so an exception from one tracker skips the trackers
        // after it; the exception is only printed and never reaches the click handler.
        try {
            CleverTapAPI.getDefaultInstance(this).event.push(gameName);
            AppEventsLogger.newLogger(this).logEvent(gameName);
            FirebaseAnalytics.getInstance(this).logEvent(gameName, null);
            com.millionhereanalytics.millionhereanalytics.AnalyticsTracker.getInstance(this, ApiUrls.organicLabel)
                    .logEvent(gameName, ApiUrls.hostEventsUrl);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
