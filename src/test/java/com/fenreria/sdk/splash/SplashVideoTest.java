/*
 * Checks video splash ads under Robolectric's media player. The video is downloaded once, cached
 * and played muted from the cached file, with the texture sized to its ratio; hiding pauses it and
 * showing restarts it. A video hidden while still preparing starts only when shown again. Each
 * MediaPlayer created is recorded in order, so players.get(n) is the n-th one.
 */
package com.fenreria.sdk.splash;

import static org.junit.Assert.assertEquals;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.TextureView;
import android.view.ViewGroup;

import com.fenreria.sdk.R;
import com.fenreria.sdk.VideoCache;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class SplashVideoTest extends SplashTestBase {
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void recordPlayers() {
        // The host decodes the video's size; Robolectric's player leaves it at 0.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // ReflectionHelpers sets the shadow's private fields; 90 by 160 gives the 0.5625 ratio
            // checked on the texture.
            ReflectionHelpers.setField(shadow, "videoWidth", 90);
            ReflectionHelpers.setField(shadow, "videoHeight", 160);
            players.add(shadow);
        });
    }

    /**
     * Shows the loaded video ad and hands its texture view a surface, as the window does.
     */
    private TextureView showVideo(ISplashAd ad) {
        ad.show(activity, container);
        idleFor(300);
        // Goes from the container to the splash view, to its first child, to the media group; the
        // texture view sits inside the media group's first child.
        ViewGroup media = (ViewGroup) ((ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).getChildAt(0);
        TextureView texture = media.getChildAt(0).findViewById(R.id.texture_view);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 470);
        return texture;
    }

    /**
     * Hides the splash for hiddenMs, expecting the player in stateWhileHidden, then shows it again,
     * expecting it to play.
     */
    private void hideThenShow(ShadowMediaPlayer player, long hiddenMs, ShadowMediaPlayer.State stateWhileHidden) {
        container.setVisibility(ViewGroup.INVISIBLE);
        idleFor(hiddenMs);
        assertEquals(stateWhileHidden, player.getState());
        container.setVisibility(ViewGroup.VISIBLE);
        idleFor(300);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void videoIsDownloadedCachedAndPlayedMuted() {
        // MediaInfo(1000, 0) describes a 1000 ms video that prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        initSdk();
        String videoUrl = serverUrl + "media/splash.mp4";
        // Two rounds load a fresh ad for the same URL, and the final single request for the file
        // shows the second round used the cache.
        for (int show = 0; show < 2; show++) {
            events.clear();
            ISplashAd ad = loadAd("splash_video");
            TextureView texture = showVideo(ad);
            ShadowMediaPlayer player = players.get(show);
            waitFor(() -> player.getState() == ShadowMediaPlayer.State.STARTED);

            // The player's data source must be the cached file's uri, not the remote URL.
            String cached = Uri.fromFile(VideoCache.getInstance(activity).getCachedFile(videoUrl)).toString();
            assertEquals(DataSource.toDataSource(cached), player.getDataSource());
            // A left volume of 0 shows playback is muted.
            assertEquals(0f, player.getLeftVolume(), 0);
            // The texture's layout width over height matches the 90 by 160 video within 0.01.
            assertEquals(90f / 160f, (float) texture.getLayoutParams().width / texture.getLayoutParams().height, 0.01);
            hideThenShow(player, 300, ShadowMediaPlayer.State.PAUSED);
            // destroy removes the splash before the next round shows another one in the same
            // container.
            ad.destroy();
        }
        assertEquals(1, requests("/media/splash.mp4"));
    }

    @Test
    public void videoHiddenWhilePreparingStartsOnlyWhenShownAgain() {
        // Preparing takes 1 s, time enough to hide the splash before the video is ready.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 1000));
        initSdk();
        showVideo(loadAd("splash_video"));
        ShadowMediaPlayer player = players.get(0);
        // With a 1000 ms preparation delay the player stays in PREPARING, which leaves time to
        // hide the splash.
        waitFor(() -> player.getState() == ShadowMediaPlayer.State.PREPARING);
        // 1.5 s hidden outlasts the 1 s preparation, so the player reaches PREPARED but starts
        // only once shown.
        hideThenShow(player, 1500, ShadowMediaPlayer.State.PREPARED);
    }
}
