/*
 * CheckBox whose constructors, after the platform constructor runs, replace any typeface from XML
 * with the normal-weight font from the app's assets.
 */
package com.rentano.android.coustomcomponents;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CheckBox_Walshem_Regular extends CheckBox {
    public CheckBox_Walshem_Regular(Context context) {
        super(context);
        applyFont();
    }

    public CheckBox_Walshem_Regular(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public CheckBox_Walshem_Regular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }


    /**
     * Each call builds a fresh Typeface from the asset file; if the asset is absent,
     * createFromAsset throws and inflation fails.
     */
    private void applyFont() {
         Typeface customFont = Typeface.createFromAsset(getContext().getAssets(),
                "FaktPro-Normal.otf");
        setTypeface(customFont);
    }
}
