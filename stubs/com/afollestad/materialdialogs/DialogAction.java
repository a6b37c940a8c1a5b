// Stand-in for com.afollestad:material-dialogs (0.9.6.0 is built on the Android Support Library, which is not served).
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
