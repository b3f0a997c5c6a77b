/*
 * TextView subclass whose constructors only delegate to the platform ones, so it keeps whatever
 * typeface and line spacing XML or styles give it.
 */
package com.rentano.android.coustomcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextView_Light extends TextView {
    public TextView_Light(Context context) {
        super(context);

    }

    public TextView_Light(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public TextView_Light(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }
}
