/*
 * Error values for splash ads: four fixed codes with their messages, plus constructors for any
 * other code or for copying a general AdError into this type.
 */
package com.fenreria.sdk.splash;

import com.fenreria.sdk.core.AdError;

public class SplashAdError extends AdError {
    public static final SplashAdError NOT_INITIALIZE_FINISHED = new SplashAdError(5001, "Sdk is not initialized.");
    public static final SplashAdError INVALID_UNIT = new SplashAdError(5002, "Unit is not in the settings.");
    public static final SplashAdError INVALID = new SplashAdError(5004, "Ad has expired.");
    public static final SplashAdError TIMEOUT = new SplashAdError(5005, "Ad load timed out.");

    public SplashAdError(int code, String message) {
        super(code, message);
    }

    /**
     * Copies only the code and message into a new object, so the result is never one of the
     * constants above by identity.
     */
    public SplashAdError(AdError error) {
        super(error.getCode(), error.getMessage());
    }
}
