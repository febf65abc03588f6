package com.fenreria.sdk.nativead;

import android.os.SystemClock;

import com.fenreria.sdk.AdData;
import com.fenreria.sdk.core.SdkLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Tells when each key's impression track is met: its visible share held for its visible time.
 */
public class ImpressionTracker {
    private final String name;
    /**
     * When each key's rate reached the track's share without dropping below it since, on
     * uptimeMillis().
     */
    private final Map<String, Long> visibleSince = new HashMap<>();
    private final Set<String> tracked = new HashSet<>();

    public ImpressionTracker(String name) {
        this.name = name;
    }

    /**
     * True once per key until reset(), when rate has stayed at or above the track's visible share
     * for the track's visible time; a lower rate starts the time again.
     */
    public boolean track(String key, AdData.ImpressionTrack track, float rate) {
        if (tracked.contains(key)) {
            return false;
        }
        // A dip resets the timer. For a 1000 ms track, 600 ms visible, a dip, then another 600 ms
        // does not count.
        if (rate < track.getVisibleRatio()) {
            visibleSince.remove(key);
            return false;
        }
        long now = SystemClock.uptimeMillis();
        Long since = visibleSince.get(key);
        if (since == null) {
            visibleSince.put(key, now);
            since = now;
        }
        // Time is only checked when track() is called, so the caller's call rate sets how late the
        // impression can be.
        if (now - since < track.getVisibleTime()) {
            return false;
        }
        tracked.add(key);
        SdkLogger.log("ImpressionTracker", name + " impression of " + key);
        return true;
    }

    public void reset() {
        visibleSince.clear();
        tracked.clear();
    }
}
