// Stand-in for Google Play services' Api: names a service a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public class Api {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
