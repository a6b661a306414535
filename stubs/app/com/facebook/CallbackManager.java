/*
 * Stand-in for the Facebook SDK's callback manager: it takes the login screen's result (request
 * code FacebookActivity.REQUEST_CODE) and hands it to the callback LoginManager registered for it.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;

public final class CallbackManager {
    private CallbackManager() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FacebookActivity.REQUEST_CODE) {
            return false;
        }
        AccessToken token = resultCode == Activity.RESULT_OK && data != null
                ? new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_ID),
                        data.getStringExtra(FacebookActivity.EXTRA_NAME))
                : null;
        LoginManager.getInstance().finishLogIn(this, token);
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
