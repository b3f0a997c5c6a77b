package com.rentano.games.impossibleletter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shrinks its text to fit its width through an AutofitHelper, configured from the
 * sizeToFit, minTextSize and precision attributes on its XML.
 */
public class AutofitTextView extends TextView {

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AutofitHelper.createFromAttributes(this, attrs, 0);
    }
}
