// Stand-in for MediaManager of cloudinary-android (its 1.x AAR is not served in a version that fits; the
// served 1.30 pulls AndroidX and a job scheduler): holds the real cloudinary-core Cloudinary made from the
// init config, whose url() builds the image URLs.
package com.cloudinary.android;

import android.content.Context;

import com.cloudinary.Cloudinary;
import com.cloudinary.Url;

import java.util.Map;

public class MediaManager {

    private static MediaManager instance;

    private final Cloudinary cloudinary;

    private MediaManager(Map config) {
        cloudinary = new Cloudinary(config);
    }

    /**
     * Makes the shared instance from the config (cloud_name and the rest); a later init replaces it.
     */
    public static synchronized void init(Context context, Map config) {
        instance = new MediaManager(config);
    }

    public static synchronized MediaManager get() {
        if (instance == null) {
            throw new IllegalStateException("Must call init() before accessing Cloudinary.");
        }
        return instance;
    }

    public Url url() {
        return cloudinary.url();
    }
}
