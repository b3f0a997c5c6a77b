// Stand-in for the Truecaller Android SDK's TrueButton (not served by any registry): a button usable only when
// its TrueClient is (never here, so the callers hide it).
package com.truecaller.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class TrueButton extends Button {

    private TrueClient trueClient;

    public TrueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Truecaller");
    }

    public void setTrueClient(TrueClient trueClient) {
        this.trueClient = trueClient;
    }

    public boolean isUsable() {
        return trueClient != null && trueClient.isUsable();
    }
}
