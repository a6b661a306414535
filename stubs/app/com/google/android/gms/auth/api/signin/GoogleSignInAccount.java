/* Stand-in for Google Play services' signed-in account: id, given name and photo URL. */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public final class GoogleSignInAccount {
    private final String id;
    private final String givenName;
    private final Uri photoUrl;

    GoogleSignInAccount(String id, String givenName, Uri photoUrl) {
        this.id = id;
        this.givenName = givenName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getGivenName() {
        return givenName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
