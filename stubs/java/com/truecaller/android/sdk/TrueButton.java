// Stand-in for the Truecaller Android SDK's TrueButton (not served by any registry): a button that asks its
// TrueClient for the profile when tapped, usable only when the client is.
package com.truecaller.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class TrueButton extends Button implements View.OnClickListener {

    private TrueClient trueClient;

    public TrueButton(Context context) {
        this(context, null);
    }

    public TrueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Truecaller");
        setOnClickListener(this);
    }

    public void setTrueClient(TrueClient trueClient) {
        this.trueClient = trueClient;
    }

    public boolean isUsable() {
        return trueClient != null && trueClient.isUsable();
    }

    @Override
    public void onClick(View view) {
        if (trueClient != null && getContext() instanceof Activity) {
            trueClient.getTruecallerUserProfile((Activity) getContext());
        }
    }
}
