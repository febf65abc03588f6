package com.fenreria.sdk.core;

/**
 * An ad of one unit, as the app's listener receives it.
 */
public interface FenreriaAd {
    /**
     * getId() names the ad, and getUnitId() names the unit it belongs to.
     */
    String getId();

    String getUnitId();

    boolean isAdLoaded();

    boolean isReady();

    void loadAd();

    void destroy();
}
