/*
 * Checks tracking: a single impression with three tracking requests, and a countdown that pauses
 * while the container is hidden. It also checks that a click opens the landing page and sends
 * click tracking only when the ad has a landing page.
 */
package com.fenreria.sdk.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import java.util.List;

public class SplashTrackingTest extends SplashTestBase {
    @Test
    public void impressionComesOnceAndHidingPausesTheCountdown() {
        initSdk();
        loadAd("splash_image").show(activity, container);
        idleFor(2000);
        // Polls until the imp, view and view2 requests total three, since the server records them
        // as they arrive.
        waitFor(() -> requests("/track/imp?") + requests("/track/view?") + requests("/track/view2?") == 3);
        container.setVisibility(View.INVISIBLE);
        // Ten hidden seconds would finish the five-second countdown if it kept running; the
        // assertions below show it did not.
        idleFor(10_000);
        container.setVisibility(View.VISIBLE);
        idleFor(1500);
        assertEquals(List.of("loaded", "impression"), events);
        // 2 s before hiding plus 1.5 s after leaves about 1.5 s, so 4 s more covers the rest and
        // the close follows.
        idleFor(4000);
        assertEquals(List.of("loaded", "impression", "closed"), events);
        // Nothing is tracked again after the pause, so the total stays at three.
        assertEquals(3, requests("/track/"));
    }

    @Test
    public void clickOpensTheLandingPageAndSendsTheClickTracking() {
        initSdk();
        loadAd("splash_image").show(activity, container);
        idleFor(100);
        container.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith(serverUrl + "landing?ad=image-"));
        assertTrue(events.contains("clicked"));
        waitFor(() -> requests("/track/click?ad=image-") == 1);

    }

    @Test
    public void clickOnAnAdWithoutLandingPageOnlyTellsTheListener() {
        initSdk();
        loadAd("splash_video").show(activity, container);
        idleFor(100);
        container.getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(events.contains("clicked"));
        // The video ad has no landing page, so no click tracking is sent.
        assertEquals(0, requests("/track/click"));
    }
}
