package com.rentano.android.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's round ImageView (profile pictures and avatars): the sdk's RoundedImage under the name the app's
 * layouts and casts use.
 */
public class RoundedImage extends com.rentano.sdk.utils.RoundedImage {

    public RoundedImage(Context context) {
        super(context);
    }

    public RoundedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
