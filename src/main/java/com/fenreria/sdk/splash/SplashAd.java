/*
 * Loads and shows one splash ad for a single unit id. loadAd checks the unit against the
 * configured units and calls requestAd, which either loads through the shared SplashAdManager or,
 * when the SDK is not initialized yet, waits for sdkInitListener to retry. A 120-second timer runs
 * alongside and ends the attempt. The loading flag and videoAd together drive the state: load
 * results count only while loading and before an ad is held, and show-listener events only for the
 * held VideoAd. show must follow a successful load, and destroy detaches every listener and clears
 * the state.
 */
package com.fenreria.sdk.splash;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.fenreria.sdk.core.AdError;
import com.fenreria.sdk.core.FenreRiaSdk;
import com.fenreria.sdk.core.AdListener;
import com.fenreria.sdk.core.FenreriaAd;
import com.fenreria.sdk.core.SdkInitializationListener;
import com.fenreria.sdk.core.SdkLogger;
import com.fenreria.sdk.core.SdkSettings;
import com.fenreria.sdk.core.videoad.AdLoadListener;
import com.fenreria.sdk.core.videoad.AdShowListener;
import com.fenreria.sdk.core.videoad.VideoAd;
import com.fenreria.sdk.nativead.MediaContent;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

class SplashAd implements ISplashAd, FenreriaAd {
    private static final String TAG = "SplashAd";

    /**
     * Process-wide manager shared by every SplashAd; each call passes this ad's unitId together
     * with this instance's own load listener.
     */
    private final SplashAdManager adManager = SplashAdManager.getInstance();

    /**
     * True from requestAd until the load succeeds, fails, times out or destroy runs. loadAd skips
     * while it is true, and every load or init result is dropped once it is false.
     */
    private boolean loading = false;

    private final String unitId;
    /**
     * Non-null means an ad is loaded (isAdLoaded). It is cleared when a new request starts, when
     * the shown ad closes or fails to show, and in destroy.
     */
    private VideoAd videoAd;

    private SplashAdView adView;
    private MediaContent mediaContent;
    private SplashAdListener listener;

    /**
     * Handle of the pending timeout timer, or null when none is running.
     */
    private Disposable timeoutSubscription;

    public SplashAd(String adUnitId) {
        this.unitId = adUnitId;
    }

    private void cancelTimeout() {
        if (timeoutSubscription != null) {
            timeoutSubscription.dispose();
            timeoutSubscription = null;
        }
    }

    /**
     * Marks the ad as showing before the view is built, so requestAd refuses a new load until
     * onAdClosed or onAdShowError clears videoAd. The view work is posted to the container so it
     * runs on the container's UI thread, after any earlier view is removed.
     */
    private void showAdView(ViewGroup container) {
        Context context = FenreRiaSdk.getInstance().getContext();
        if (context == null) {
            notifyError(new SplashAdError(5003, "Sdk initialize error, context is null."));
            return;
        }
        videoAd.setShowing(true);
        container.post(() -> {
            destroyView();
            // Countdown seconds come from the app's splash config; a missing config or a value of
            // 0 falls back to 4 seconds.
            int delay = 0;
            if (SdkSettings.getInstance().appConfig != null
                    && SdkSettings.getInstance().appConfig.getSplashConfig() != null) {
                delay = SdkSettings.getInstance().appConfig.getSplashConfig().getCountdown();
            }
            if (delay == 0) {
                delay = 4;
            }

            adView = new SplashAdView(container.getContext());
            adView.show(SplashAd.this, container, delay);
        });
    }

    /**
     * Runs on the main thread when the timer fires. The isLoading guard drops a tick that arrives
     * after the load has already finished. Otherwise it ends the attempt, detaches from
     * initialization and the manager, and reports TIMEOUT only if no ad was taken.
     */
    private void onTimeout(Long tick) {
        if (!isLoading()) {
            return;
        }
        loading = false;
        // The timer has already fired, so its handle is only forgotten, not disposed.
        timeoutSubscription = null;

        FenreRiaSdk.getInstance().removeInitializationListener(sdkInitListener);
        adManager.cancel(unitId, videoAdLoadListener);

        if (!isAdLoaded()) {
            notifyLoadFailure(SplashAdError.TIMEOUT);
        }
    }

    /**
     * Rejects a new request while the held ad is on screen; otherwise it drops the old ad and
     * marks loading. Without SDK initialization it starts initialization and waits for
     * sdkInitListener, which calls requestAd again and so restarts the timer; with initialization
     * done, the load begins directly.
     */
    private void requestAd() {
        if (videoAd != null && videoAd.isShowing()) {
            notifyLoadFailure(new SplashAdError(5009, "Ad is showing"));
            return;
        }
        videoAd = null;
        loading = true;

        if (!FenreRiaSdk.isInitialized()) {
            FenreRiaSdk.getInstance().tryInitialize();
            // The timer also covers the wait for initialization; sdkInitListener cancels it and
            // the repeated requestAd starts a fresh one.
            startTimeout();
            FenreRiaSdk.getInstance().addInitializationListener(sdkInitListener);
        } else {
            startTimeout();
            // Results arrive on videoAdLoadListener.
            adManager.load(unitId, videoAdLoadListener);
        }
    }

    private boolean isLoading() {
        return loading;
    }

    /**
     * Replaces any running timer so only one timeout is live at a time. The timeout is handled on
     * the main thread, where the load and init results arrive too.
     */
    private void startTimeout() {
        cancelTimeout();
        timeoutSubscription = Observable.timer(120, TimeUnit.SECONDS)
                .observeOn(Schedulers.from(new Handler(Looper.getMainLooper())::post))
                .subscribe(this::onTimeout);
    }

    /**
     * Copies the field to a local so that a listener cleared in between cannot be dereferenced as
     * null after the check.
     */
    protected void notifyLoadFailure(SplashAdError error) {
        AdListener listener = this.listener;
        if (listener != null) {
            listener.onAdLoadFailure(this, error);
        }
    }

    protected void notifyError(SplashAdError error) {
        AdListener listener = this.listener;
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    protected VideoAd getVideoAd() {
        return videoAd;
    }

    /**
     * Tears down in any state: it removes the view, drops the listener and the ad, detaches from
     * the manager and from initialization, and stops the timer. After this, the notify methods
     * find a null listener and report nothing.
     */
    @Override
    public void destroy() {
        destroyView();

        listener = null;
        videoAd = null;
        adManager.cancel(unitId, videoAdLoadListener);

        cancelTimeout();
        FenreRiaSdk.getInstance().removeInitializationListener(sdkInitListener);
        loading = false;
    }

    /**
     * Removes the current view from its parent and stops its countdown; does nothing when there is
     * no view.
     */
    public void destroyView() {
        if (adView != null) {
            adView.destroy();
        }
        adView = null;
    }

    protected void notifyLoaded() {
        AdListener listener = this.listener;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    protected void notifyImpression() {
        AdListener listener = this.listener;
        if (listener != null) {
            listener.onAdImpression(this);
        }
    }

    /**
     * Receives load results from the manager. Both callbacks drop a result that arrives after an
     * ad was already taken, or after loading ended through a timeout or destroy.
     */
    private final AdLoadListener videoAdLoadListener = new AdLoadListener() {
        @Override
        public void onLoaded(VideoAd videoAd) {
            if (isAdLoaded()) {
                return;
            }

            if (!isLoading()) {
                return;
            }
            loading = false;
            cancelTimeout();

            // The show listener is attached here so that SplashAdView's impression, click and
            // close events reach this instance through the VideoAd.
            SplashAd.this.videoAd = videoAd;
            SplashAd.this.videoAd.setShowListener(videoAdShowListener);

            mediaContent = new SplashMediaContent(videoAd.getAdData());

            // Once a result is in, the init listener and the manager registration are both
            // dropped, so neither can start or deliver another load.
            FenreRiaSdk.getInstance().removeInitializationListener(sdkInitListener);
            adManager.cancel(unitId, videoAdLoadListener);

            notifyLoaded();
        }

        @Override
        public void onLoadFailed(AdError e) {
            if (isAdLoaded()) {
                return;
            }
            if (!isLoading()) {
                return;
            }
            loading = false;
            cancelTimeout();

            FenreRiaSdk.getInstance().removeInitializationListener(sdkInitListener);
            adManager.cancel(unitId, videoAdLoadListener);

            notifyLoadFailure(new SplashAdError(e));
        }
    };
    /**
     * Routes events that SplashAdView fires through the VideoAd back to this ad's listener. Each
     * callback ignores events when no ad is held or when the event is for a VideoAd other than the
     * held one, such as one from an earlier load.
     */
    private final AdShowListener videoAdShowListener = new AdShowListener() {
        @Override
        public void onAdImpression(VideoAd videoAd) {
            if (!isAdLoaded()) {
                return;
            }
            if (SplashAd.this.videoAd != videoAd) {
                return;
            }
            notifyImpression();
        }

        @Override
        public void onAdShowError(VideoAd videoAd, AdError error) {
            if (!isAdLoaded()) {
                return;
            }
            if (SplashAd.this.videoAd != videoAd) {
                return;
            }
            // Clearing videoAd ends the showing state, so isAdLoaded turns false and a new loadAd
            // can proceed.
            SplashAd.this.videoAd = null;
            notifyError(new SplashAdError(error));
        }

        @Override
        public void onAdClosed(VideoAd videoAd) {
            if (!isAdLoaded()) {
                return;
            }
            if (SplashAd.this.videoAd != videoAd) {
                return;
            }

            SplashAd.this.videoAd = null;
            if (listener != null) {
                listener.onAdClosed(SplashAd.this);
            }
        }

        @Override
        public void onAdOpened(VideoAd videoAd) {
            if (!isAdLoaded()) {
                return;
            }
            if (SplashAd.this.videoAd != videoAd) {
                return;
            }
        }

        @Override
        public void onAdClicked(VideoAd videoAd) {
            if (!isAdLoaded()) {
                return;
            }
            if (SplashAd.this.videoAd != videoAd) {
                return;
            }
            if (listener != null) {
                listener.onAdClicked(SplashAd.this);
            }
        }
    };

    /**
     * Fires when SDK initialization finishes. If the request is still pending, it cancels the
     * current timer and calls requestAd, which now takes the initialized branch.
     */
    private final SdkInitializationListener sdkInitListener = new SdkInitializationListener() {
        @Override
        public void onInitializationFinished() {
            if (!isLoading()) {
                return;
            }
            cancelTimeout();
            requestAd();
        }
    };

    @Override
    public String getId() {
        return videoAd != null ? videoAd.getId() : null;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    @Override
    public String getUnitId() {
        return unitId;
    }

    /**
     * Expects a loaded ad; isReady and show call it only after isAdLoaded has returned true.
     */
    @Override
    public boolean isAdInvalidated() {
        return !videoAd.isValid();
    }

    @Override
    public boolean isAdLoaded() {
        return videoAd != null;
    }

    @Override
    public boolean isReady() {
        return isAdLoaded() && !isAdInvalidated();
    }

    /**
     * When a unit list is configured and lacks this unit, fails at once with INVALID_UNIT. Calls
     * made while a request is in flight are ignored, and synchronized serializes concurrent loadAd
     * calls on this instance.
     */
    @Override
    public synchronized void loadAd() {
        if (SdkSettings.getInstance().unitConfig != null
                && !SdkSettings.getInstance().unitConfig.containsUnit(getUnitId())) {
            SplashAdError error = SplashAdError.INVALID_UNIT;
            SdkLogger.log(TAG, "loadAd fail: " + error);
            notifyLoadFailure(error);
            return;
        }

        if (isLoading()) {
            SdkLogger.log(TAG, "loadAd, is loading, skip.");
            return;
        }
        requestAd();
    }

    @Override
    public void setAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    /**
     * Checks in order that the SDK is initialized, an ad is loaded and the ad is still valid. Only
     * when all three pass is the view shown; otherwise the first failing check's error goes to
     * onError.
     */
    @Override
    public void show(Activity activity, ViewGroup container) {
        SplashAdError err = null;

        if (!FenreRiaSdk.isInitialized()) {
            err = SplashAdError.NOT_INITIALIZE_FINISHED;
        } else if (!isAdLoaded()) {
            err = new SplashAdError(5003, "Ad is not loaded.");
        } else if (!isAdInvalidated()) {
            showAdView(container);
            return;
        } else {
            err = SplashAdError.INVALID;
        }

        notifyError(err);
    }
}
