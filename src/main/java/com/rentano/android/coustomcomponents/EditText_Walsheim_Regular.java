/*
 * EditText whose three constructors each call applyFont after super, so the normal-weight asset
 * font overrides any typeface set by XML attributes or styles.
 */
package com.rentano.android.coustomcomponents;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditText_Walsheim_Regular extends EditText {
    public EditText_Walsheim_Regular(Context context) {
        super(context);
        applyFont();
    }

    public EditText_Walsheim_Regular(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public EditText_Walsheim_Regular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }


    /**
     * Creates a separate Typeface per instance and changes only the typeface, leaving line spacing
     * and filters as the platform set them.
     */
    private void applyFont() {
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(),
                "FaktPro-Normal.otf");
        setTypeface(customFont);
    }

}
