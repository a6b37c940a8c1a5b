// Stand-in for the Facebook Android SDK (a sign-in service: no network, one stand-in identity).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    // The stand-in always answers every field of the identity.
    public void setParameters(Bundle parameters) {
    }

    /**
     * No request goes out, unlike the SDK: the fixed Profile identity answers, or null without an
     * error when the token isn't current.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject o = null;
            if (accessToken != null && accessToken == AccessToken.getCurrentAccessToken()) {
                try {
                    o = new JSONObject().put("id", accessToken.getUserId()).put("name", Profile.FIRST_NAME + " " + Profile.LAST_NAME)
                            .put("first_name", Profile.FIRST_NAME).put("last_name", Profile.LAST_NAME).put("email", Profile.EMAIL);
                } catch (JSONException e) {
                    o = null;
                }
            }
            callback.onCompleted(o, new GraphResponse());
        });
    }
}
