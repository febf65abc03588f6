/*
 * Sends a key's impression urls only on the first report() for that key in the process. The set of
 * keys is never cleared, and the lock ensures that concurrent first calls send only once.
 */
package com.fenreria.sdk.nativead;

import com.fenreria.sdk.core.TrackingReporter;

import java.util.HashSet;
import java.util.Set;

/**
 * Sends a key's impression urls once in the process.
 */
public class ImpressionRecorder {
    private static final ImpressionRecorder instance = new ImpressionRecorder();

    private final Set<String> reported = new HashSet<>();

    public static ImpressionRecorder getInstance() {
        return instance;
    }

    public synchronized void report(String key, String[] urls) {
        if (reported.add(key)) {
            TrackingReporter.getInstance().report(urls);
        }
    }
}
