// Stand-in for cloudinary-android's ApiStrategy (not served in a version that fits): cloudinary-core's
// Cloudinary looks this class up by name and cannot be made without it. Only URLs are built here; Admin API
// calls through it fail.
package com.cloudinary.android;

import com.cloudinary.Api;
import com.cloudinary.api.ApiResponse;
import com.cloudinary.strategies.AbstractApiStrategy;

import java.util.Map;

public class ApiStrategy extends AbstractApiStrategy {

    @Override
    public ApiResponse callApi(Api.HttpMethod method, Iterable<String> uri, Map<String, ? extends Object> params, Map options) throws Exception {
        throw new UnsupportedOperationException("The Cloudinary Admin API is not available in this build");
    }

    @Override
    public ApiResponse callAccountApi(Api.HttpMethod method, Iterable<String> uri, Map<String, ? extends Object> params, Map options) throws Exception {
        throw new UnsupportedOperationException("The Cloudinary Admin API is not available in this build");
    }
}
