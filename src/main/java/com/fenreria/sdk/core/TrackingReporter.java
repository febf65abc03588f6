/*
 * Requests each tracking url on one shared background thread, so reports run one at a time in the
 * order they were queued. Only the response code is read. Codes of 400 and above and IOExceptions
 * are logged, never retried or passed back to the caller.
 */
package com.fenreria.sdk.core;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Sends tracking requests off the main thread; a failed one is logged.
 */
public class TrackingReporter {
    private static final String TAG = "TrackingReporter";
    private static final TrackingReporter instance = new TrackingReporter();

    private final Executor executor = Executors.newSingleThreadExecutor();

    public static TrackingReporter getInstance() {
        return instance;
    }

    public void report(String[] urls) {
        for (String url : urls) {
            // Each url is its own task, so one failing request does not stop the rest of the
            // array.
            executor.execute(() -> {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
                        SdkLogger.log(TAG, "tracking " + url + " answered " + code);
                    }
                } catch (IOException e) {
                    SdkLogger.log(TAG, "tracking " + url + " failed: " + e);
                }
            });
        }
    }
}
