/* Stand-in for Google Play services' API handle (e.g. Auth.GOOGLE_SIGN_IN_API) with its options type. */
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
