// Stand-in for the Facebook Android SDK (a sign-in service: no network, one stand-in identity).
package com.facebook;

/**
 * Only the no-argument constructor exists here; the SDK's class also takes a message or cause.
 */
public class FacebookException extends RuntimeException {
}
