// Stand-in for the Facebook Android SDK (a sign-in service: no network, one stand-in identity).
package com.facebook;

import java.util.ArrayList;

public class AccessToken {
    private static AccessToken current;
    private final String token, userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        // Trackers are called at once on every set, even unchanged; the SDK notifies only on
        // change.
        for (AccessTokenTracker t : new ArrayList<>(AccessTokenTracker.trackers)) t.onCurrentAccessTokenChanged(old, accessToken);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
