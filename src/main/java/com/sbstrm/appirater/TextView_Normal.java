/*
 * A TextView whose two inflation constructors both call applyFont after super, so the
 * FaktPro-Normal.otf asset typeface and wider line spacing replace whatever the XML attributes
 * set.
 */
package com.sbstrm.appirater;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextView_Normal extends TextView {

    public TextView_Normal(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public TextView_Normal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont() {
        Typeface myTypeFace = Typeface.createFromAsset(getContext().getAssets(), "FaktPro-Normal.otf");
        this.setTypeface(myTypeFace);
        // Line height becomes 1.2 times normal plus 1 pixel, so a 20px line grows to 25px.
        this.setLineSpacing(1.0f, 1.2f);
    }
}
