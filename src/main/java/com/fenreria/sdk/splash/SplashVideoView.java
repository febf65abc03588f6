/*
 * Plays an ad's video muted in a TextureView, scaled to fit the view while keeping its aspect
 * ratio. The video comes from the VideoCache file when one exists, otherwise from VideoDownloader,
 * and is played by a MediaPlayer built once the texture's surface exists. An integer state (0
 * idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 7 finished, -1 error) and the active flag
 * steer prepareVideo, which is re-entered from the download callback, onPrepared and resume.
 * Callers drive pause and resume; release, also run when the texture is destroyed, frees the
 * player and surface and detaches the download callback.
 */
package com.fenreria.sdk.splash;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.fenreria.sdk.R;
import com.fenreria.sdk.VideoCache;
import com.fenreria.sdk.VideoDownloader;
import com.fenreria.sdk.AdData;
import com.fenreria.sdk.media.VideoInfo;

import java.io.File;

class SplashVideoView extends FrameLayout implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener {

    private final VideoInfo videoInfo;
    private final AdData adData;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private TextureView textureView;
    private ProgressBar progressBar;
    private int screenWidth;
    private int screenHeight;
    private int state;
    /**
     * Cleared by pause and set by resume; while false, a finished download or a finished prepare
     * only records its result and waits for resume to start playback.
     */
    private boolean active = true;
    private final VideoDownloader.DownloadListener downloadCallback = new VideoDownloader.DownloadListener() {
        @Override
        public void onDownloadFailed(String key) {
            progressBar.setVisibility(GONE);
        }

        @Override
        public void onDownloadComplete(String key, String localPath) {
            String url = Uri.fromFile(new File(localPath)).toString();
            videoInfo.setLocalUrl(url);
            if (active) {
                prepareVideo();
            }
        }
    };

    public SplashVideoView(Context context, AdData adData) {
        super(context);
        this.adData = adData;
        videoInfo = new VideoInfo();

        if (videoInfo.isCompleted()) {
            videoInfo.setCompleted(false);
            videoInfo.setPosition(0L);
        }
        state = 0;
        videoInfo.setUrl(adData.getVideoUrl());
        initViews();
    }

    /**
     * Needs both a player and a local file; without the file it starts a download and exits, and
     * the download callback calls back in once the file exists.
     */
    private void prepareVideo() {
        if (mediaPlayer == null) {
            Log.e("SplashVideoView", "media player is null");
            return;
        }
        if (TextUtils.isEmpty(videoInfo.getUrl())) {
            Log.e("SplashVideoView", "url can not be null");
            return;
        }

        if (TextUtils.isEmpty(videoInfo.getLocalUrl())) {
            downloadVideo();
            return;
        }

        // In state 1 (preparing) and state 3 (playing) nothing matches, so calls made while
        // preparing are left to onPrepared.
        if (state == 0) { //初始化状态
            try {
                state = 1;
                mediaPlayer.setDataSource(videoInfo.getLocalUrl());
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                state = 0;
            }
        } else if (state == 2 || state == 4) { //准备完成状态 或者 暂停状态
            if (!videoInfo.isCompleted()) {
                if (mediaPlayer == null || mediaPlayer.isPlaying()) {
                    return;
                }
                // Positions are in milliseconds: with a saved position of 5000 and a current one
                // of 5400 the gap is 400, so play starts at once; at 2000 the gap is 3000, so
                // seekTo(5000) runs and the seek-complete listener then calls play.
                if (Math.abs(mediaPlayer.getCurrentPosition() - videoInfo.getPosition()) < 1000L) {
                    play();
                    return;
                }
            }
            mediaPlayer.seekTo((int) videoInfo.getPosition());
        } else if (state == 7) { // 播放完毕状态
            // The completion listener always sets the completed flag, so a finished video is not
            // restarted here unless the flag has been cleared.
            if (!videoInfo.isCompleted()) {
                mediaPlayer.seekTo((int) videoInfo.getPosition());
            }
        }
    }

    private void setupMediaPlayer(SurfaceTexture surfaceTexture) {
        // A second surface-available callback reuses the existing player instead of creating
        // another one.
        if (mediaPlayer != null) {
            return;
        }

        surface = new Surface(surfaceTexture);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setSurface(surface);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        progressBar.setVisibility(VISIBLE);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        progressBar.setVisibility(GONE);
                    }
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        progressBar.setVisibility(GONE);
                    }
                    return true;
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e("SplashVideoView", "onError what = " + what);
                    state = -1;
                    // Returning false makes MediaPlayer call the completion listener next, which
                    // moves the state on to 7.
                    return false;
                }
            });
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    play();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    state = 7;
                    videoInfo.setCompleted(true);
                    videoInfo.setPosition(mp.getCurrentPosition());
                }
            });
            // Both channels at zero keep the splash video silent.
            mediaPlayer.setVolume(0.0f, 0.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadVideo() {
        progressBar.setVisibility(VISIBLE);
        // This view's callback is removed for the URL before it is passed to download again.
        VideoDownloader.getInstance().removeListener(adData.getVideoUrl(), downloadCallback);
        VideoDownloader.getInstance().download(getContext(), adData.getVideoUrl(), downloadCallback);
    }

    private void initViews() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        inflate(getContext(), R.layout.fenreria_nativead_video_view, this);
        progressBar = findViewById(R.id.progress);
        textureView = findViewById(R.id.texture_view);
        View videoCompletion = findViewById(R.id.video_completion);
        videoCompletion.setVisibility(GONE);
        findViewById(R.id.soundswitch_icon).setVisibility(GONE);

        textureView.setSurfaceTextureListener(this);
        // If the texture is already available, the listener may not fire for it, so the player and
        // video are set up here directly.
        if (textureView.isAvailable()) {
            setupMediaPlayer(textureView.getSurfaceTexture());
            loadCachedVideo();
        }
    }

    private void play() {
        state = 3;
        mediaPlayer.start();
    }

    private void loadCachedVideo() {
        if (videoInfo.getUrl() == null) {
            return;
        }
        File cachedFile = VideoCache.getInstance(getContext().getApplicationContext())
                .getCachedFile(videoInfo.getUrl());
        if (cachedFile != null) {
            String url = Uri.fromFile(cachedFile).toString();
            videoInfo.setLocalUrl(url);
            prepareVideo();
        } else {
            downloadVideo();
        }
    }

    private void adjustVideoSize() {
        // For a 1920x1080 video in a 1080x1920 area, 1.78 beats 0.56, so the width becomes
        // getWidth() (say 1080) and the height 1080/1.78, about 607; for a 720x1280 video in a
        // 1200x1920 area, 0.5625 is below 0.625, so the size is 1080x1920.
        float videoRatio = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
        float screenRatio = (float) screenWidth / screenHeight;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        if (videoRatio > screenRatio) {
            layoutParams.width = getWidth();
            layoutParams.height = (int) (layoutParams.width / videoRatio);
        } else {
            layoutParams.width = (int) (screenHeight * videoRatio);
            layoutParams.height = screenHeight;
        }
        layoutParams.gravity = Gravity.CENTER;
        textureView.setLayoutParams(layoutParams);
    }

    public void pause() {
        // Only an actually playing player moves to state 4; pausing while preparing leaves state 1
        // so that onPrepared still finishes.
        active = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            state = 4;
            mediaPlayer.pause();
        }
    }

    public void resume() {
        active = true;
        // With the player released, prepareVideo only logs and returns until a new surface creates
        // another player.
        prepareVideo();
    }

    public void release() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Back to idle so that a new player gets its data source set again.
        state = 0;
        VideoDownloader.getInstance().removeListener(adData.getVideoUrl(), downloadCallback);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int width = right - left;
        int height = bottom - top;
        // Replaces the display-metric size from initViews with the view's real size; the video is
        // resized only from state 2 on, once the player knows its dimensions.
        if (screenWidth != width || screenHeight != height) {
            screenWidth = width;
            screenHeight = height;

            if (state >= 2) {
                adjustVideoSize();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        adjustVideoSize();
        state = 2;
        // A view paused while preparing starts playback from resume() instead.
        if (active) {
            prepareVideo();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The player is created even while inactive, but loading waits for resume.
        setupMediaPlayer(surfaceTexture);
        if (active) {
            loadCachedVideo();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player and the Surface wrapping the texture are released here; returning true lets the
        // TextureView release the SurfaceTexture itself.
        release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
