// Stand-in for the Zendesk SDK 1.x's ContactZendeskActivity (not served by any registry): the "contact us"
// screen shows the request it was started with - subject, tags, additional info, and the ticket form and
// custom fields set on ZendeskConfig - built in code.
package com.zendesk.sdk.feedback.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.util.ArrayList;

public class ContactZendeskActivity extends Activity {

    private static final String EXTRA_SUBJECT = "zendesk_subject";
    private static final String EXTRA_TAGS = "zendesk_tags";
    private static final String EXTRA_ADDITIONAL_INFO = "zendesk_additional_info";

    public static void startActivity(Context context, ZendeskFeedbackConfiguration configuration) {
        Intent intent = new Intent(context, ContactZendeskActivity.class);
        if (configuration != null) {
            intent.putExtra(EXTRA_SUBJECT, configuration.getRequestSubject());
            if (configuration.getTags() != null) {
                intent.putStringArrayListExtra(EXTRA_TAGS, new ArrayList<String>(configuration.getTags()));
            }
            intent.putExtra(EXTRA_ADDITIONAL_INFO, configuration.getAdditionalInfo());
        }
        context.startActivity(intent);
    }

    /**
     * This stub's screen only lists the request's details as text; the Zendesk SDK's contact
     * screen instead gives a field for the user's message and sends the request to Zendesk, which
     * nothing here does.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Contact us");
        LinearLayout lines = new LinearLayout(this);
        lines.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        lines.setPadding(padding, padding, padding, padding);
        addLine(lines, "Contact us");
        addLine(lines, "Subject: " + getIntent().getStringExtra(EXTRA_SUBJECT));
        ArrayList<String> tags = getIntent().getStringArrayListExtra(EXTRA_TAGS);
        if (tags != null && !tags.isEmpty()) {
            addLine(lines, "Tags: " + TextUtils.join(", ", tags));
        }
        String additionalInfo = getIntent().getStringExtra(EXTRA_ADDITIONAL_INFO);
        if (additionalInfo != null) {
            addLine(lines, additionalInfo);
        }
        if (ZendeskConfig.INSTANCE.getTicketFormId() != null) {
            addLine(lines, "Ticket form: " + ZendeskConfig.INSTANCE.getTicketFormId());
        }
        for (CustomField field : ZendeskConfig.INSTANCE.getCustomFields()) {
            addLine(lines, "Field " + field.getId() + ": " + field.getValue());
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(lines);
        setContentView(scroll);
    }

    private void addLine(LinearLayout lines, String text) {
        TextView line = new TextView(this);
        line.setText(text);
        lines.addView(line);
    }
}
