// Stand-in for the Facebook Android SDK (a sign-in service: no network, one stand-in identity).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context context;

    public static void sdkInitialize(Context applicationContext) {
        context = applicationContext;
    }

    /**
     * Returns null before sdkInitialize in this stub, unlike the SDK, which throws when it is not
     * initialized.
     */
    public static Context getApplicationContext() {
        return context;
    }
}
