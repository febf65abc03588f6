/*
 * Starts the app's launcher Activity and checks that it places a splash ad view as the first child
 * of its content view. The Activity must keep running while the countdown lasts, then remove the
 * splash and finish once about five seconds have passed on the looper clock.
 */
package com.fenreria.sdk.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.dratatia.hole.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start, as README says to run it: the launcher Activity against the stand-in.
 */
public class AppStartTest extends SplashTestBase {
    @Test
    public void startShowsTheSplashAndClosesItWhenTheCountdownEnds() {
        SplashActivity app = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
        // waitFor idles the looper without moving its clock, so the splash appears before any
        // countdown time has passed.
        waitFor(() -> screen.getChildCount() > 0);
        SplashAdView splash = (SplashAdView) screen.getChildAt(0);
        idleFor(100);
        TextView skip = (TextView) splash.getChildAt(1);
        System.out.println("app start: splash shown " + splash.getWidth() + "x" + splash.getHeight()
                + ", skip button '" + skip.getText().toString().replace('\n', ' ') + "'");
        assertFalse(app.isFinishing());

        // Together with the earlier 100 ms, this moves the clock past the countdown, so the splash
        // should be gone and the Activity finishing.
        idleFor(5000);
        System.out.println("app start: countdown ended, splash views left: " + screen.getChildCount()
                + ", finishing: " + app.isFinishing());
        assertEquals(0, screen.getChildCount());
        assertTrue(app.isFinishing());
    }
}
