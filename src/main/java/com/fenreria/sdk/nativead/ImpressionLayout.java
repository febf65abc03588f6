package com.fenreria.sdk.nativead;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.widget.FrameLayout;

/**
 * Watches, while attached to a window, how much of itself is on screen: onViewImpStart() when it
 * becomes visible, onViewImpChanged() while it stays visible, and onViewImpEnd() when it is hidden
 * or detached. Rates are the visible share of the view, times the ms since the impression began.
 */
public class ImpressionLayout extends FrameLayout {
    private static final long CHECK_INTERVAL = 200;

    private final Rect visibleRect = new Rect();
    private boolean checking = false;
    /**
     * -1 while no impression runs; otherwise the uptimeMillis() when it began.
     */
    private long impStart = -1;
    /**
     * The last rate seen. onViewImpEnd() reports it because the check that ends an impression sees
     * a rate of 0.
     */
    private float impRate = 0;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (!checking) {
                return;
            }
            float rate = getVisibleRate();
            // A hidden check ends the impression, and the next visible check begins a new one.
            if (rate <= 0) {
                endImpression();
            } else if (impStart < 0) {
                impStart = SystemClock.uptimeMillis();
                onViewImpStart();
            } else {
                onViewImpChanged(rate, SystemClock.uptimeMillis() - impStart);
            }
            impRate = rate;
            // Polls every 200 ms while attached, whether visible or not.
            postDelayed(this, CHECK_INTERVAL);
        }
    };

    public ImpressionLayout(Context context) {
        super(context);
    }

    /**
     * Starts the check if attached; attaching starts it too.
     */
    public void startImpressionCheck() {
        if (checking || !isAttachedToWindow()) {
            return;
        }
        checking = true;
        post(check);
    }

    /**
     * Forgets the current impression, so the next check that finds the view visible starts one.
     */
    public void resetImpression() {
        // A running impression is dropped without onViewImpEnd().
        impStart = -1;
    }

    private float getVisibleRate() {
        int area = getWidth() * getHeight();
        if (area == 0 || !isShown() || !getGlobalVisibleRect(visibleRect)) {
            return 0;
        }
        // For example, a 100x200 view with a 100x50 part on screen gives 5000 / 20000 = 0.25.
        return (float) (visibleRect.width() * visibleRect.height()) / area;
    }

    private void endImpression() {
        if (impStart >= 0) {
            long impTime = SystemClock.uptimeMillis() - impStart;
            impStart = -1;
            onViewImpEnd(impRate, impTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startImpressionCheck();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared before ending so no further check runs; attaching again starts the check afresh.
        checking = false;
        removeCallbacks(check);
        endImpression();
    }

    protected void onViewImpStart() {
    }

    protected void onViewImpChanged(float impRate, long impTime) {
    }

    protected void onViewImpEnd(float impRate, long impTime) {
    }
}
