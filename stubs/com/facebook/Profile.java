// Stand-in for the Facebook Android SDK (a sign-in service: no network, one stand-in identity).
package com.facebook;

public class Profile {
    public static final String ID = "fb-1001", FIRST_NAME = "Luca", LAST_NAME = "Bianchi", EMAIL = "luca.bianchi@example.com";

    /**
     * Does nothing in this stub; the SDK fetches and sets the current profile.
     */
    public static void fetchProfileForCurrentAccessToken() {
    }
}
