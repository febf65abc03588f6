/*
 * Checks loading. A unit listed in the settings loads with its media. An unknown unit fails with
 * 5002 before any ad request, and a listed unit with no ad fails. A load made before
 * initialization waits for the settings, a failed settings fetch can be retried, and a load that
 * never completes reports timeout 5005 only once the main looper runs.
 */
package com.fenreria.sdk.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenreria.sdk.core.FenreRiaSdk;

import org.junit.Test;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SplashAdLoadTest extends SplashTestBase {
    @Test
    public void listedUnitLoadsWithItsMedia() {
        initSdk();
        ISplashAd ad = loadAd("splash_image");
        assertEquals(List.of("loaded"), events);
        assertTrue(ad.isReady());
        assertEquals(serverUrl + "media/splash.png", ad.getMediaContent().getCover());
        // The expected width over height, 90/160, is 0.5625.
        assertEquals(90f / 160f, ad.getMediaContent().getAspectRatio(), 0.001);
    }

    @Test
    public void unitMissingFromTheSettingsFailsAtOnce() {
        initSdk();
        ISplashAd ad = ISplashAd.create("splash_unknown");
        ad.setAdListener(listener);
        ad.loadAd();
        assertEquals(List.of("failed 5002"), events);
        // requests counts paths starting with "/ad", so zero shows the load failed before any ad
        // request was sent.
        assertEquals(0, requests("/ad"));
    }

    @Test
    public void listedUnitWithoutAnAdFails() {
        initSdk();
        loadAd("splash_empty");
        assertEquals(List.of("failed 1001"), events);
    }

    @Test
    public void loadBeforeInitializationWaitsForIt() {
        FenreRiaSdk.getInstance().init(activity, serverUrl);
        loadAd("splash_video");
        assertEquals(List.of("loaded"), events);
        // The order shows that the ad request waited for the settings request.
        assertEquals(List.of("/settings", "/ad?unit=splash_video"), server.getRequests());
    }

    @Test
    public void unreachableServerLeavesTheSdkUninitializedUntilALaterTry() throws Exception {
        server.stop();
        FenreRiaSdk.getInstance().init(activity, serverUrl);
        // The real sleep gives the failing settings request time to end; idleFor(0) then runs
        // whatever it posted to the main looper.
        Thread.sleep(500);
        idleFor(0);
        assertFalse(FenreRiaSdk.isInitialized());
        startStub();
        FenreRiaSdk.getInstance().tryInitialize();
        waitFor(FenreRiaSdk::isInitialized);
    }

    @Test
    public void loadTimeoutIsReportedOnTheMainThread() throws Exception {
        TestScheduler clock = new TestScheduler();
        // RxJava's computation scheduler is replaced by a TestScheduler, so a timeout scheduled
        // there fires only when the test advances that clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            server.stop();
            FenreRiaSdk.getInstance().init(activity, serverUrl);
            ISplashAd ad = ISplashAd.create("splash_image");
            ad.setAdListener(listener);
            ad.loadAd();
            // The clock is advanced from another thread. The empty events list right after shows
            // the failure waits to be posted to the main looper, which idleFor(0) then runs.
            Thread timer = new Thread(() -> clock.advanceTimeBy(120, TimeUnit.SECONDS));
            timer.start();
            timer.join();
            assertEquals(List.of(), events);
            idleFor(0);
            assertEquals(List.of("failed 5005"), events);
        } finally {
            // Resetting the plugins inside finally keeps later tests from inheriting the frozen
            // clock even when an assertion fails.
            RxJavaPlugins.reset();
            // The failed settings fetch ends on the main thread; the next tests need it ended.
            startStub();
            waitFor(() -> {
                FenreRiaSdk.getInstance().tryInitialize();
                return FenreRiaSdk.isInitialized();
            });
        }
    }
}
