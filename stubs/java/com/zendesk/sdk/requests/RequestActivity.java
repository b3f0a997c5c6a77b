// Stand-in for the Zendesk SDK 1.x's RequestActivity (not served by any registry): the "my requests" screen
// shows the new request it was started with - subject and tags - built in code; no requests are fetched.
package com.zendesk.sdk.requests;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;

import java.util.ArrayList;

/**
 * Unlike the Zendesk SDK's RequestActivity, which loads the user's requests from the Zendesk
 * server, this stub only passes the configuration's subject and tags through intent extras and
 * prints them as text lines.
 */
public class RequestActivity extends Activity {

    private static final String EXTRA_SUBJECT = "zendesk_subject";
    private static final String EXTRA_TAGS = "zendesk_tags";

    public static void startActivity(Context context, ZendeskFeedbackConfiguration configuration) {
        Intent intent = new Intent(context, RequestActivity.class);
        if (configuration != null) {
            intent.putExtra(EXTRA_SUBJECT, configuration.getRequestSubject());
            if (configuration.getTags() != null) {
                intent.putStringArrayListExtra(EXTRA_TAGS, new ArrayList<String>(configuration.getTags()));
            }
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("My requests");
        LinearLayout lines = new LinearLayout(this);
        lines.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        lines.setPadding(padding, padding, padding, padding);
        addLine(lines, "My requests");
        addLine(lines, "New request: " + getIntent().getStringExtra(EXTRA_SUBJECT));
        ArrayList<String> tags = getIntent().getStringArrayListExtra(EXTRA_TAGS);
        if (tags != null && !tags.isEmpty()) {
            addLine(lines, "Tags: " + TextUtils.join(", ", tags));
        }
        setContentView(lines);
    }

    private void addLine(LinearLayout lines, String text) {
        TextView line = new TextView(this);
        line.setText(text);
        lines.addView(line);
    }
}
