/*
 * Stand-in for Google Play services' Google sign-in API (Auth.GoogleSignInApi). The sign-in intent
 * opens the stand-in SignInActivity; its result intent is turned back into a GoogleSignInResult.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(SignInActivity.EXTRA_ID) == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(SignInActivity.EXTRA_ID),
                data.getStringExtra(SignInActivity.EXTRA_NAME),
                Uri.parse(data.getStringExtra(SignInActivity.EXTRA_PHOTO))));
    }

    public void signOut(GoogleApiClient client) {
        Log.i("Google", "signOut");
    }
}
