// Stand-in for cloudinary-android's UploaderStrategy (not served in a version that fits): cloudinary-core's
// Cloudinary looks this class up by name and cannot be made without it. Only URLs are built here; uploads
// through it fail.
package com.cloudinary.android;

import com.cloudinary.ProgressCallback;
import com.cloudinary.strategies.AbstractUploaderStrategy;

import java.io.IOException;
import java.util.Map;

public class UploaderStrategy extends AbstractUploaderStrategy {

    @Override
    public Map callApi(String action, Map<String, Object> params, Map options, Object file, ProgressCallback progressCallback) throws IOException {
        throw new IOException("Cloudinary uploads are not available in this build");
    }
}
