/*
 * Logs SDK messages at info level under the caller's tag.
 */
package com.fenreria.sdk.core;

import android.util.Log;

public class SdkLogger {
    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
