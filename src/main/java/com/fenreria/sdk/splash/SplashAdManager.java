/*
 * Process-wide holder of a single AdLoadManager that fetches splash ads through SplashAdFetcher.
 * SplashAd instances send every load and cancel through it, passing their unit id and load
 * listener.
 */
package com.fenreria.sdk.splash;

import com.fenreria.sdk.AdLoadConfig;
import com.fenreria.sdk.core.videoad.AdLoadListener;
import com.fenreria.sdk.core.videoad.AdLoadManager;

class SplashAdManager {
    /**
     * The holder defers creating the instance until getInstance is first called, and JVM class
     * initialization creates it exactly once.
     */
    private static class SingletonHolder {
        private static final SplashAdManager instance = new SplashAdManager();
    }

    public static SplashAdManager getInstance() {
        return SingletonHolder.instance;
    }

    private final AdLoadManager adManager;

    private SplashAdManager() {
        AdLoadConfig config = new AdLoadConfig(0, 0, 0);
        adManager = new AdLoadManager(new SplashAdFetcher(), config);
    }

    // detaches the listener from the unit's pending load
    public void cancel(String unitId, AdLoadListener listener) {
        adManager.cancel(unitId, listener);
    }

    // starts loading the unit and reports to the listener
    public void load(String unitId, AdLoadListener listener) {
        adManager.load(unitId, listener);
    }
}
