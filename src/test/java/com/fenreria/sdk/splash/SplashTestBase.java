/*
 * Shared setup for the splash tests. Before each test it builds an Activity, reads the ad server
 * address from resources, starts a local server on that address's port and sets a FrameLayout as
 * the content view; after each test it stops the server. Helpers initialize the SDK, create and
 * load an ad, count requests by prefix and drive the main looper. The listener turns every
 * callback into a string in events, which the tests compare.
 */
package com.fenreria.sdk.splash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;

import com.fenreria.sdk.R;
import com.fenreria.sdk.core.AdError;
import com.fenreria.sdk.core.FenreRiaSdk;
import com.fenreria.sdk.core.FenreriaAd;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import adserver.AdServerStub;

/**
 * Runs each test against the stand-in ad server at the app's address, in an Activity with a
 * full-screen container, and records the listener's callbacks as "loaded", "failed 5002", ....
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SplashTestBase {
    protected AdServerStub server;
    protected String serverUrl;
    protected Activity activity;
    protected FrameLayout container;
    /**
     * CopyOnWriteArrayList lets the test read events while another thread adds to it, without
     * ConcurrentModificationException.
     */
    protected final List<String> events = new CopyOnWriteArrayList<>();

    protected final SplashAdListener listener = new SplashAdListener() {
        public void onAdLoaded(FenreriaAd ad) { events.add("loaded"); }
        public void onAdLoadFailure(FenreriaAd ad, AdError error) { events.add("failed " + error.getCode()); }
        public void onError(FenreriaAd ad, AdError error) { events.add("error " + error.getCode()); }
        public void onAdImpression(FenreriaAd ad) { events.add("impression"); }
        public void onAdClicked(FenreriaAd ad) { events.add("clicked"); }
        public void onAdClosed(FenreriaAd ad) { events.add("closed"); }
    };

    @Before
    public void startServer() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The address comes from the app's resources, so tests hit the same URL the app uses, and
        // its port is where the server listens.
        serverUrl = activity.getString(R.string.ad_server_url);
        startStub();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        idleFor(100);
    }

    protected void startStub() throws IOException {
        server = new AdServerStub(Uri.parse(serverUrl).getPort(), new File("stubs/data"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void initSdk() {
        FenreRiaSdk.getInstance().init(activity, serverUrl);
        // init returns before initialization completes, so this polls until isInitialized holds.
        waitFor(FenreRiaSdk::isInitialized);
    }

    protected ISplashAd loadAd(String unitId) {
        ISplashAd ad = ISplashAd.create(unitId);
        ad.setAdListener(listener);
        ad.loadAd();
        // Returns at the first callback of any kind, so a failure also ends the wait, and tests
        // then inspect events.
        waitFor(() -> !events.isEmpty());
        return ad;
    }

    protected long requests(String prefix) {
        // Counts recorded requests that start with the prefix; for example, "/ad" also matches
        // "/ad?unit=splash_image".
        return server.getRequests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    /**
     * Runs the main looper, without moving its clock, until the condition holds (10 s at most).
     */
    protected static void waitFor(BooleanSupplier condition) {
        // 500 rounds of idling plus a 20 ms sleep make up the 10 s; the sleep lets other threads
        // progress between idles.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        // Checks once more after the loop, so a condition that becomes true on the final round
        // still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    protected static void idleFor(long ms) {
        // Unlike waitFor, this moves the looper clock and runs delayed messages due within ms;
        // idleFor(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
