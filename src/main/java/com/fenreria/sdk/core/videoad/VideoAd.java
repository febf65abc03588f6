package com.fenreria.sdk.core.videoad;

import android.os.SystemClock;

import com.fenreria.sdk.AdData;

/**
 * A loaded ad, with its showing state and the listener that its view reports to.
 */
public class VideoAd {
    private final AdData adData;
    private boolean showing = false;
    private AdShowListener showListener;

    public VideoAd(AdData adData) {
        this.adData = adData;
    }

    public String getId() {
        return adData.getAdId();
    }

    public AdData getAdData() {
        return adData;
    }

    /**
     * False once the ad has expired.
     */
    public boolean isValid() {
        // elapsedRealtime() counts deep sleep, so an ad expires even while the device sleeps. For
        // example, an expireTime of 60000 is valid until 60 s after boot.
        return SystemClock.elapsedRealtime() < adData.getExpireTime();
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public AdShowListener getShowListener() {
        return showListener;
    }

    public void setShowListener(AdShowListener showListener) {
        this.showListener = showListener;
    }
}
