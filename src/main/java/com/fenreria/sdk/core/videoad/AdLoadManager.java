package com.fenreria.sdk.core.videoad;

import android.os.Handler;
import android.os.Looper;

import com.fenreria.sdk.AdData;
import com.fenreria.sdk.AdLoadConfig;
import com.fenreria.sdk.core.AdError;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Loads ads per unit off the main thread. Listeners that ask for a unit while its load runs share
 * that load, and each gets its own VideoAd on the main thread.
 */
public class AdLoadManager {
    /**
     * The codes given in AdError: no ad for the unit, and a fetch that threw.
     */
    private static final int NO_AD = 1001;
    private static final int LOAD_ERROR = 1002;

    /**
     * Fetches the unit's ad; null when the server has none for it.
     */
    public interface Fetcher {
        AdData fetch(String unitId) throws Exception;
    }

    private final Fetcher fetcher;
    private final AdLoadConfig config;
    private final Map<String, Set<AdLoadListener>> pending = new HashMap<>();

    public AdLoadManager(Fetcher fetcher, AdLoadConfig config) {
        this.fetcher = fetcher;
        this.config = config;
    }

    public synchronized void load(String unitId, AdLoadListener listener) {
        Set<AdLoadListener> listeners = pending.get(unitId);
        // A unit already loading only gains the listener, so the fetcher runs once for all of
        // them.
        if (listeners != null) {
            listeners.add(listener);
            return;
        }
        listeners = new LinkedHashSet<>();
        listeners.add(listener);
        pending.put(unitId, listeners);
        new Thread(() -> {
            AdData adData = null;
            AdError error;
            try {
                adData = fetcher.fetch(unitId);
                // A null from the fetcher is reported as NO_AD, not as a success.
                error = adData == null ? new AdError(NO_AD, "No ad for unit " + unitId) : null;
            } catch (Exception e) {
                error = new AdError(LOAD_ERROR, "Load of unit " + unitId + " failed: " + e);
            }
            // These are copied into effectively final locals so the main-thread lambda can capture
            // them.
            AdData loaded = adData;
            AdError failure = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                Set<AdLoadListener> waiting;
                synchronized (this) {
                    // The set is removed on the main thread. A load() after this starts a new
                    // fetch, and one before it joins this result.
                    waiting = pending.remove(unitId);
                }
                for (AdLoadListener waitingListener : waiting) {
                    if (failure != null) {
                        waitingListener.onLoadFailed(failure);
                    } else {
                        // Each listener gets its own VideoAd around the same AdData, so showing
                        // state and show listener are not shared.
                        waitingListener.onLoaded(new VideoAd(loaded));
                    }
                }
            });
        }).start();
    }

    /**
     * Detaches the listener from the unit's pending load, so a late result does not reach it.
     */
    public synchronized void cancel(String unitId, AdLoadListener listener) {
        Set<AdLoadListener> listeners = pending.get(unitId);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }
}
