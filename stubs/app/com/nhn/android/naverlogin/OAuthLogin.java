/*
 * Stand-in for the Naver Login SDK. The user it signs in is named by the system property
 * standin.naver.user as "<id>:<display name>" (the id is the profile's email); when none is
 * named the login reports failure with error code "user_cancel". No login screen is shown:
 * the handler is told on the main looper. requestApi answers the profile API for the
 * signed-in user's token.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OAuthLogin {
    private static final OAuthLogin INSTANCE = new OAuthLogin();

    private volatile String email;
    private volatile String name;
    private volatile String token;
    private OAuthErrorCode lastError = OAuthErrorCode.NONE;

    private OAuthLogin() {
    }

    public static OAuthLogin getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        Log.i("Naver", "init client " + clientId + " (" + clientName + ")");
    }

    public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
        String user = System.getProperty("standin.naver.user", "");
        final boolean success = !user.isEmpty();
        if (success) {
            int colon = user.indexOf(':');
            email = colon < 0 ? user : user.substring(0, colon);
            name = colon < 0 ? user : user.substring(colon + 1);
            token = derived("token:" + email);
            lastError = OAuthErrorCode.NONE;
        } else {
            lastError = OAuthErrorCode.USER_CANCEL;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.run(success);
            }
        });
    }

    public String getAccessToken(Context context) {
        return token;
    }

    /** The profile API ("/v1/nid/me"): the signed-in user's email, name and id, when the token is theirs. */
    public String requestApi(Context context, String accessToken, String url) {
        Log.i("Naver", "GET " + url);
        try {
            if (accessToken == null || !accessToken.equals(token)) {
                return new JSONObject().put("resultcode", "024").put("message", "Authentication failed").toString();
            }
            return new JSONObject().put("resultcode", "00").put("message", "success")
                    .put("response", new JSONObject().put("email", email).put("name", name).put("id", derived("id:" + email)))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String derived(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    public void logout(Context context) {
        token = null;
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return lastError;
    }

    public String getLastErrorDesc(Context context) {
        return lastError == OAuthErrorCode.USER_CANCEL ? "no user named in standin.naver.user" : "";
    }
}
