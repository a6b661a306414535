/*
 * Stand-in for the Facebook SDK's Graph API request, "me" only. It answers from the access token
 * of the signed-in user, with the fields asked for (id and name when none are asked for):
 * id, name, token_for_business (derived from the id), ids_for_business (this app only) and
 * picture (a local URL). The answer arrives on the main looper, as the real request's does.
 */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GraphRequest {
    /** The app id that the business-scoped ids name. */
    private static final String APP_ID = "100000000000001";

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = me();
        Log.i("Facebook", "GET /me -> " + me);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    private JSONObject me() {
        String business = UUID.nameUUIDFromBytes(("business:" + token.userId).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        try {
            JSONObject me = new JSONObject()
                    .put("id", token.userId)
                    .put("name", token.name)
                    .put("token_for_business", business)
                    .put("ids_for_business", new JSONObject().put("data", new JSONArray().put(new JSONObject()
                            .put("id", token.userId)
                            .put("app", new JSONObject().put("id", APP_ID)))))
                    .put("picture", new JSONObject().put("data", new JSONObject()
                            .put("url", "http://127.0.0.1:17168/avatar/" + Uri.encode(token.userId) + ".png")));
            // "picture.type(large)" asks for the field "picture"
            return new JSONObject(me, parameters.getString("fields", "id,name").replaceAll("\\.[^,]*", "")
                    .replace(" ", "").split(","));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
