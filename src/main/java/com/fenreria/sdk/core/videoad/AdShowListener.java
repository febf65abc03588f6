/*
 * Events from showing a VideoAd; VideoAd holds the listener its view reports to.
 */
package com.fenreria.sdk.core.videoad;

import com.fenreria.sdk.core.AdError;

public interface AdShowListener {
    void onAdImpression(VideoAd videoAd);

    void onAdShowError(VideoAd videoAd, AdError error);

    void onAdClosed(VideoAd videoAd);

    void onAdOpened(VideoAd videoAd);

    void onAdClicked(VideoAd videoAd);
}
