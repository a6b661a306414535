/*
 * Stand-in for Google Play services' sign-in screen. The user it signs in is named by the system
 * property standin.google.user as "<id>:<display name>"; when none is named it reports cancel.
 * It answers the activity that started it (with GoogleSignInApi.getSignInIntent) at once.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class SignInActivity extends Activity {
    static final String EXTRA_ID = "id";
    static final String EXTRA_NAME = "name";
    static final String EXTRA_PHOTO = "photo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String user = System.getProperty("standin.google.user", "");
        if (user.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            int colon = user.indexOf(':');
            String id = colon < 0 ? user : user.substring(0, colon);
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_ID, id)
                    .putExtra(EXTRA_NAME, colon < 0 ? user : user.substring(colon + 1))
                    .putExtra(EXTRA_PHOTO, "http://127.0.0.1:17168/avatar/" + Uri.encode(id) + ".png"));
        }
        finish();
    }
}
