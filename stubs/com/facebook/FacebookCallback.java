// Stand-in for the Facebook Android SDK (a sign-in service: no network, one stand-in identity).
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
