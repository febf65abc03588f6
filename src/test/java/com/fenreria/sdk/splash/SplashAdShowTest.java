/*
 * Shows a loaded image ad in the test container and checks the picture, the skip label counting
 * down from 5, the close after five seconds and the skip button. It also checks that show reports
 * errors before load, after expiry and before initialization, adding no view in those cases.
 */
package com.fenreria.sdk.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenreria.sdk.core.FenreRiaSdk;

import org.junit.Test;

import java.util.List;

public class SplashAdShowTest extends SplashTestBase {
    private ISplashAd showImageAd() {
        initSdk();
        ISplashAd ad = loadAd("splash_image");
        ad.show(activity, container);
        idleFor(100);
        return ad;
    }

    @Test
    public void imageShowsWithTheCountdownAndClosesWhenItEnds() {
        ISplashAd ad = showImageAd();
        SplashAdView view = (SplashAdView) container.getChildAt(0);
        // The splash view's first child wraps the media group, whose first child is the image; the
        // splash view's second child is the skip label.
        ViewGroup media = (ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        ImageView image = (ImageView) media.getChildAt(0);
        waitFor(() -> image.getDrawable() != null);
        // 90 is the width of the served image, matching the 90/160 ratio checked when loading.
        assertEquals(90, image.getDrawable().getIntrinsicWidth());
        TextView skip = (TextView) view.getChildAt(1);
        assertEquals("5\nSkip", skip.getText().toString());

        // Loading again while the ad is on screen fails with 5009, which arrives as the last
        // event.
        ad.loadAd();
        assertEquals("failed 5009", events.get(events.size() - 1));
        // After 4 of the 5 seconds the label reads 1; the close comes only when the final second
        // ends.
        idleFor(4000);
        assertEquals("1\nSkip", skip.getText().toString());
        assertFalse(events.contains("closed"));
        idleFor(1000);
        assertTrue(events.contains("closed"));
        ad.destroy();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void skipClosesAtOnce() {
        showImageAd();
        ((ViewGroup) container.getChildAt(0)).getChildAt(1).performClick();
        assertEquals("closed", events.get(events.size() - 1));
    }

    @Test
    public void showFailsBeforeLoadBeforeInitializationAndOnceExpired() {
        initSdk();
        ISplashAd ad = ISplashAd.create("splash_image");
        ad.setAdListener(listener);
        ad.show(activity, container);
        ad.loadAd();
        waitFor(() -> events.contains("loaded"));
        // Moves the looper clock past the ad's lifetime, so the next show reports expiry, 5004.
        idleFor(1801_000);
        ad.show(activity, container);
        // Initializing again leaves the SDK uninitialized until the settings return, so this show
        // reports 5001.
        FenreRiaSdk.getInstance().init(activity, serverUrl);
        ad.show(activity, container);
        waitFor(FenreRiaSdk::isInitialized);
        assertEquals(List.of("error 5003", "loaded", "error 5004", "error 5001"), events);
        assertEquals(0, container.getChildCount());
    }
}
