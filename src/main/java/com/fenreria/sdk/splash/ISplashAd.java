package com.fenreria.sdk.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.fenreria.sdk.core.FenreriaAd;
import com.fenreria.sdk.nativead.MediaContent;

/**
 * A splash ad of one unit: load it, then show it in a container of the app's.
 */
public interface ISplashAd extends FenreriaAd {
    /**
     * Each call builds a separate SplashAd, so two calls for one unit give two ads.
     */
    static ISplashAd create(String adUnitId) {
        return new SplashAd(adUnitId);
    }

    boolean isAdInvalidated();

    void setAdListener(SplashAdListener listener);

    void show(Activity activity, ViewGroup container);

    MediaContent getMediaContent();
}
