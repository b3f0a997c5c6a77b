// Stand-in for Google Play services' Api (the Play services app can't be had): names an API a GoogleApiClient
// is built with.
package com.google.android.gms.common.api;

public final class Api<O> {

    /**
     * Options an API is added with.
     */
    public interface ApiOptions {

        /**
         * For APIs that take no options.
         */
        final class NoOptions implements ApiOptions {
            private NoOptions() {
            }
        }
    }

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
