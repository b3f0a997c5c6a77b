/*
 * TextView that after construction applies the normal-weight asset font and the same 1.2× plus 1
 * px line spacing used by the bold and semi-bold variants.
 */
package com.rentano.android.coustomcomponents;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextView_Normal extends TextView {
    public TextView_Normal(Context context) {
        super(context);
        applyFont();
    }

    public TextView_Normal(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public TextView_Normal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont() {
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(),
                "FaktPro-Normal.otf");
        setTypeface(customFont);
        // Runs after super, so it overrides lineSpacingExtra and lineSpacingMultiplier from XML.
        setLineSpacing(1, 1.2f);
    }
}
