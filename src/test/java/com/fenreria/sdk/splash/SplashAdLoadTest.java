package com.fenreria.sdk.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenreria.sdk.core.FenreRiaSdk;

import org.junit.Test;

import java.util.List;

public class SplashAdLoadTest extends SplashTestBase {
    @Test
    public void listedUnitLoadsWithItsMedia() {
        initSdk();
        ISplashAd ad = loadAd("splash_image");
        assertEquals(List.of("loaded"), events);
        assertTrue(ad.isReady());
        assertEquals(serverUrl + "media/splash.png", ad.getMediaContent().getCover());
        assertEquals(90f / 160f, ad.getMediaContent().getAspectRatio(), 0.001);
    }

    @Test
    public void unitMissingFromTheSettingsFailsAtOnce() {
        initSdk();
        ISplashAd ad = ISplashAd.create("splash_unknown");
        ad.setAdListener(listener);
        ad.loadAd();
        assertEquals(List.of("failed 5002"), events);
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
        assertEquals(List.of("/settings", "/ad?unit=splash_video"), server.getRequests());
    }

    @Test
    public void unreachableServerLeavesTheSdkUninitializedUntilALaterTry() throws Exception {
        server.stop();
        FenreRiaSdk.getInstance().init(activity, serverUrl);
        Thread.sleep(500);
        idleFor(0);
        assertFalse(FenreRiaSdk.isInitialized());
        startStub();
        FenreRiaSdk.getInstance().tryInitialize();
        waitFor(FenreRiaSdk::isInitialized);
    }
}
