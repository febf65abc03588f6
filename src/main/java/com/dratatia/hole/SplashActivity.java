/*
 * Starts the ad SDK with the server url from resources, then loads a splash ad for the configured
 * unit and shows it in a full-screen FrameLayout once it has loaded. The activity is the ad's own
 * listener. A failed load, an error or the ad closing all go through close(), which releases the
 * ad and ends the activity.
 */
package com.dratatia.hole;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.fenreria.sdk.core.AdError;
import com.fenreria.sdk.core.FenreRiaSdk;
import com.fenreria.sdk.core.FenreriaAd;
import com.fenreria.sdk.splash.ISplashAd;
import com.fenreria.sdk.splash.SplashAdListener;

/**
 * The app's start: shows the splash ad full-screen, then finishes.
 */
public class SplashActivity extends Activity implements SplashAdListener {
    private FrameLayout container;
    private ISplashAd splashAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
        FenreRiaSdk.getInstance().init(this, getString(R.string.ad_server_url));
        splashAd = ISplashAd.create(getString(R.string.splash_unit_id));
        splashAd.setAdListener(this);
        splashAd.loadAd();
    }

    /**
     * destroy() runs before finish() on every ending path; impressions and clicks need no action
     * here.
     */
    private void close() {
        splashAd.destroy();
        finish();
    }

    @Override
    public void onAdLoaded(FenreriaAd ad) {
        // container is the activity's whole content view, so the ad fills the screen.
        splashAd.show(this, container);
    }

    @Override
    public void onAdLoadFailure(FenreriaAd ad, AdError error) {
        close();
    }

    @Override
    public void onError(FenreriaAd ad, AdError error) {
        close();
    }

    @Override
    public void onAdImpression(FenreriaAd ad) {
    }

    @Override
    public void onAdClicked(FenreriaAd ad) {
    }

    @Override
    public void onAdClosed(FenreriaAd ad) {
        close();
    }
}
