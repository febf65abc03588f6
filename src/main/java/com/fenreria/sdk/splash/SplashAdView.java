/*
 * SplashAd.showAdView creates this view and fills it through show, which builds the children,
 * attaches the view to the app's container and starts the countdown. Clicks, skips, the end of the
 * countdown and impressions are all reported by calling the VideoAd's show listener, which
 * SplashAd registered, and not the app's listener directly. While the view is not seen, the
 * countdown is paused and impression progress is reset; it resumes when the view is seen again.
 */
package com.fenreria.sdk.splash;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.fenreria.sdk.AdData;
import com.fenreria.sdk.ClickableAdData;
import com.fenreria.sdk.CountdownTimer;
import com.fenreria.sdk.R;
import com.fenreria.sdk.core.AdClickHandler;
import com.fenreria.sdk.core.TrackingReporter;
import com.fenreria.sdk.core.videoad.VideoAd;
import com.fenreria.sdk.nativead.ImpressionLayout;
import com.fenreria.sdk.nativead.ImpressionRecorder;
import com.fenreria.sdk.nativead.ImpressionTracker;

/**
 * Full-screen splash layout: the media, a skip button with countdown, click handling and
 * impression tracking.
 */
class SplashAdView extends ImpressionLayout {
    private SplashAd splashAd;
    private View skipView;
    private CountdownTimer countdown;

    /**
     * Overwritten by show with the value SplashAd computed from the splash config.
     */
    private int countdownSeconds = 4;

    /**
     * Keeps onAdImpression to at most one call per view, whether it comes from onViewImpStart or
     * from a tracked impression.
     */
    private boolean impressionReported = false;

    private ImpressionTracker impressionTracker;

    public SplashAdView(Context context) {
        super(context);
        initView();
    }

    /**
     * Opens the click target and reports click tracking URLs only for ClickableAdData; the show
     * listener's onAdClicked fires for any loaded ad.
     */
    private void onAdClick(View view) {
        if (splashAd == null) {
            return;
        }

        VideoAd videoAd = splashAd.getVideoAd();
        if (videoAd == null) {
            return;
        }

        AdData adModel = videoAd.getAdData();
        if (adModel instanceof ClickableAdData) {
            AdClickHandler.handleClick(getContext(), adModel);

            String[] clickTracks = adModel.getClickTrackingUrls();
            if (clickTracks != null) {
                TrackingReporter.getInstance().report(clickTracks);
            }
        }

        if (videoAd.getShowListener() != null) {
            videoAd.getShowListener().onAdClicked(videoAd);
        }
    }

    private void onSkipClick(View view) {
        cancelCountdown();
        VideoAd videoAd = splashAd.getVideoAd();
        if (videoAd == null) {
            return;
        }
        if (videoAd.getShowListener() != null) {
            videoAd.getShowListener().onAdClosed(videoAd);
        }
    }

    private void initView() {
        impressionTracker = new ImpressionTracker("normal");

        setOnClickListener(this::onAdClick);
    }

    /**
     * Converts the 37dp size and 20dp margin to pixels using the display density, e.g. 37dp at
     * density 2.0 gives 74px, and pins the button to the top-right corner.
     */
    private View addSkipButton() {
        SplashCountdownView cv = new SplashCountdownView(getContext());
        cv.setBackgroundResource(R.drawable.fenreria_btn_guide_skip);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, getResources().getDisplayMetrics());
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        LayoutParams layoutParams = new LayoutParams(size, size);
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        layoutParams.topMargin = margin;
        layoutParams.rightMargin = margin;
        addView(cv, layoutParams);
        return cv;
    }

    private void pauseCountdown() {
        if (countdown != null) {
            countdown.pause();
        }
    }

    /**
     * Creates the timer once and reuses it; later calls only restart it, such as after a pause.
     */
    private void startCountdown() {
        if (countdown == null) {
            countdown = new CountdownTimer(countdownSeconds, new CountdownTimer.Callback() {
                @Override
                public void onTick(int step) {
                    // Turns the step into seconds left: with countdownSeconds 4, step 1 shows 4
                    // and step 4 shows 1.
                    int current = countdownSeconds - step + 1;
                    if (skipView instanceof SplashCountdownView) {
                        ((SplashCountdownView) skipView).setCountdown(current);
                    }
                }

                @Override
                public void onFinish() {
                    if (splashAd == null) {
                        return;
                    }
                    VideoAd videoAd = splashAd.getVideoAd();
                    if (videoAd == null) {
                        return;
                    }
                    if (videoAd.getShowListener() != null) {
                        videoAd.getShowListener().onAdClosed(videoAd);
                    }
                }
            });
        }
        countdown.start();
    }

    private void cancelCountdown() {
        if (countdown != null) {
            countdown.cancel();
        }
    }

    /**
     * Builds the children from scratch, attaches itself to the container at full size, binds the
     * media and restarts the countdown. cancelCountdown runs before startCountdown so no earlier
     * run keeps going.
     */
    public void show(SplashAd splashAd, ViewGroup container, int countdown) {
        this.splashAd = splashAd;
        this.countdownSeconds = countdown;

        removeAllViews();
        SplashContainer mediaView = new SplashContainer(getContext());
        addView(mediaView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        skipView = addSkipButton();
        skipView.setOnClickListener(this::onSkipClick);

        container.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mediaView.bind(splashAd);

        cancelCountdown();
        startCountdown();
    }

    /**
     * Stops the countdown and detaches the view from whatever parent holds it.
     */
    public void destroy() {
        cancelCountdown();

        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    /**
     * For each impression track, keyed as "adId:index", asks the tracker whether impRate satisfies
     * it. Each track reported as impressed has its URLs sent, and the first one also triggers
     * onAdImpression unless that was already sent.
     */
    @Override
    public void onViewImpChanged(float impRate, long impTime) {
        if (splashAd == null) {
            return;
        }
        VideoAd videoAd = splashAd.getVideoAd();
        if (videoAd == null) {
            return;
        }

        AdData adModel = videoAd.getAdData();
        if (adModel == null) {
            return;
        }

        AdData.ImpressionTrack[] tracks = adModel.getImpressionTracks();
        if (tracks != null) {
            for (int i = 0; i < tracks.length; i++) {
                String cacheKey = adModel.getAdId() + ":" + i;

                AdData.ImpressionTrack track = tracks[i];

                boolean impressed = impressionTracker.track(cacheKey, track, impRate);
                if (impressed) {
                    ImpressionRecorder.getInstance().report(cacheKey, track.getTrackingUrls());
                    if (!impressionReported) {
                        if (videoAd.getShowListener() != null) {
                            videoAd.getShowListener().onAdImpression(videoAd);
                        }
                        impressionReported = true;
                    }
                }
            }
        }
    }

    @Override
    public void onViewImpEnd(float impRate, long impTime) {
        super.onViewImpEnd(impRate, impTime);
        pauseCountdown();
        impressionTracker.reset();
    }

    /**
     * Sends onAdImpression as soon as the view is first seen, if none was sent yet, and resumes an
     * existing countdown; if no countdown exists yet, nothing is started here.
     */
    @Override
    public void onViewImpStart() {
        super.onViewImpStart();
        impressionTracker.reset();
        if (!impressionReported && splashAd != null) {
            VideoAd videoAd = splashAd.getVideoAd();
            if (videoAd != null && videoAd.getShowListener() != null) {
                videoAd.getShowListener().onAdImpression(videoAd);
                impressionReported = true;
            }
        }
        if (countdown != null) {
            startCountdown();
        }
    }
}
