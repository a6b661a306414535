/*
 * Stand-in for the Facebook SDK's login screen. The user it signs in is named by the system
 * property standin.facebook.user as "<id>:<display name>"; when none is named it reports cancel.
 * It answers the activity that LoginManager started it from at once, as the real screen would
 * after the user's choice; the caller hands that result to CallbackManager.onActivityResult.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    /** The request code LoginManager starts this screen with. */
    public static final int REQUEST_CODE = 64206;
    static final String EXTRA_ID = "id";
    static final String EXTRA_NAME = "name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String user = System.getProperty("standin.facebook.user", "");
        if (user.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            int colon = user.indexOf(':');
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_ID, colon < 0 ? user : user.substring(0, colon))
                    .putExtra(EXTRA_NAME, colon < 0 ? user : user.substring(colon + 1)));
        }
        finish();
    }
}
