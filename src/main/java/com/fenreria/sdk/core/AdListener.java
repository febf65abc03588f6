/*
 * Callbacks the app gets for one ad, from loading through impression, click and close.
 */
package com.fenreria.sdk.core;

public interface AdListener {
    void onAdLoaded(FenreriaAd ad);

    void onAdLoadFailure(FenreriaAd ad, AdError error);

    void onError(FenreriaAd ad, AdError error);

    void onAdImpression(FenreriaAd ad);

    void onAdClicked(FenreriaAd ad);

    void onAdClosed(FenreriaAd ad);
}
