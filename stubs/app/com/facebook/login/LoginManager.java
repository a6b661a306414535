/*
 * Stand-in for the Facebook SDK's login manager. A login starts the stand-in login screen
 * (com.facebook.FacebookActivity) for a result; CallbackManager.onActivityResult brings the result
 * back here, and the callback registered for that CallbackManager gets onSuccess or onCancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new WeakHashMap<>();
    private AccessToken current;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i("Facebook", "logInWithReadPermissions " + permissions);
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), FacebookActivity.REQUEST_CODE);
    }

    /** Called by CallbackManager with the login screen's answer: a token, or null for cancel. */
    public void finishLogIn(CallbackManager callbackManager, AccessToken token) {
        FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
        if (callback == null) {
            return;
        }
        if (token == null) {
            callback.onCancel();
        } else {
            current = token;
            callback.onSuccess(new LoginResult(token));
        }
    }

    public void logOut() {
        Log.i("Facebook", current == null ? "logOut (nobody signed in)" : "logOut");
        current = null;
    }
}
