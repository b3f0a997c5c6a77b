// Stand-in for the Zendesk SDK 1.x's SupportActivity (not served by any registry): the help centre screen,
// a plain "Help centre" text built in code; no articles are fetched.
package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class SupportActivity extends Activity {

    public static class Builder {

        public void show(Context context) {
            context.startActivity(new Intent(context, SupportActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Help centre");
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText("Help centre");
        setContentView(text);
    }
}
