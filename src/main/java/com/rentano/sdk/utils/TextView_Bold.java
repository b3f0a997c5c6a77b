/*
 * Text view that loads a bold font file from the app's assets and applies it in each constructor.
 * The font file is read again on every construction, and createFromAsset throws if the asset is
 * missing.
 */
package com.rentano.sdk.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextView_Bold extends AppCompatTextView {

    public TextView_Bold(Context mContext) {
        super(mContext);
        applyBoldTypeface();

    }

    public TextView_Bold(Context mContext, AttributeSet attributeset) {
        super(mContext, attributeset);
        applyBoldTypeface();
    }

    public TextView_Bold(Context mContext, AttributeSet attributeset, int i) {
        super(mContext, attributeset, i);
        applyBoldTypeface();
    }


    /**
     * Every constructor ends here, so this face replaces any typeface set through XML attributes.
     */
    private void applyBoldTypeface() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "FaktPro-Bold.otf");
        this.setTypeface(typeface);
    }
}
