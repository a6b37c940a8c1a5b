// Stand-in for the Facebook Android SDK (a sign-in service: no network, one stand-in identity).
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // This never handles a result, unlike the SDK.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
