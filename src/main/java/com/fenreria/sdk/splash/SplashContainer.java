/*
 * Holds the splash media in an inner FrameLayout and sizes that frame from the ad's aspect ratio.
 * bind clears the frame and adds an image view right away, but creates a video view only once the
 * container is marked as seen (impressing), either immediately or later in onViewImpStart.
 * Visibility changes pause and resume the media children, and a change in laid-out width
 * recomputes the frame height.
 */
package com.fenreria.sdk.splash;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.fenreria.sdk.media.ImageInfo;
import com.fenreria.sdk.media.VideoInfo;
import com.fenreria.sdk.nativead.AdImageView;
import com.fenreria.sdk.nativead.ImpressionLayout;
import com.fenreria.sdk.nativead.MediaContent;

class SplashContainer extends ImpressionLayout {
    private FrameLayout container;

    private SplashAd splashAd;

    /**
     * Starts as the display width and is replaced by the laid-out width in onLayout; the frame
     * height is derived from it.
     */
    private int screenWidth;

    private OnClickListener clickListener;

    /**
     * True between onViewImpStart and onViewImpEnd; bind uses it to decide whether a video view
     * can be created at once.
     */
    private boolean impressing = false;

    public SplashContainer(Context context) {
        super(context);
        initView();
    }

    private void dispatchClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    private void initView() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        container = new FrameLayout(getContext());
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Keeps onViewImpStart from adding a second video view each time the container becomes visible
     * again.
     */
    private boolean hasVideoView() {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof SplashVideoView) {
                return true;
            }
        }
        return false;
    }

    /**
     * Height is width divided by the aspect ratio, e.g. 1080px at ratio 0.5625 gives 1920px; a
     * ratio of 0 means unknown and the frame fills its parent instead. Only the layout params
     * change, so onLayout follows this with requestLayout.
     */
    private void updateHeight() {
        if (splashAd == null) {
            return;
        }

        if (container.getChildCount() == 0) {
            return;
        }

        MediaContent content = splashAd.getMediaContent();
        float aspectRatio = content != null ? content.getAspectRatio() : 0;
        if (aspectRatio == 0) {
            container.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        } else {
            container.getLayoutParams().height = (int) (screenWidth / aspectRatio);
        }
    }

    /**
     * Adds a video view only when the content is SplashMediaContent with video info; otherwise it
     * adds nothing.
     */
    private void addVideoView() {
        MediaContent content = splashAd.getMediaContent();
        if (!(content instanceof SplashMediaContent)) {
            return;
        }
        VideoInfo videoInfo = ((SplashMediaContent) content).getVideoInfo();
        if (videoInfo == null) {
            return;
        }

        SplashVideoView videoView = new SplashVideoView(getContext(), splashAd.getVideoAd().getAdData());
        container.addView(videoView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void bind(SplashAd splashAd) {
        this.splashAd = splashAd;
        // Resets impression state and replaces any earlier media. Impression checking is started
        // on every path that reaches SplashMediaContent, including an image ad with no images.
        resetImpression();

        container.removeAllViews();
        MediaContent content = splashAd.getMediaContent();
        if (!(content instanceof SplashMediaContent)) {
            return;
        }
        SplashMediaContent mediaContent = (SplashMediaContent) content;
        if (mediaContent.getVideoInfo() != null) {
            // the video view is created once the view is actually visible
            if (impressing) {
                addVideoView();
            }
        } else {
            // Only the first image is shown.
            ImageInfo[] source = mediaContent.getImageSources();
            if (source == null || source.length < 1) {
                startImpressionCheck();
                return;
            }

            AdImageView iv = new AdImageView(getContext());
            iv.setImage(source[0]);
            container.addView(iv, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        updateHeight();
        startImpressionCheck();
    }

    /**
     * Recomputes the frame height when the laid-out width differs from the stored one;
     * requestLayout then applies the new height.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int newScreenWidth = right - left;
        if (screenWidth != newScreenWidth) {
            screenWidth = newScreenWidth;
            updateHeight();
            container.requestLayout();
        }
    }

    /**
     * Marks the container as unseen and pauses each video or image child.
     */
    @Override
    protected void onViewImpEnd(float impRate, long impTime) {
        super.onViewImpEnd(impRate, impTime);
        impressing = false;

        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view instanceof SplashVideoView) {
                ((SplashVideoView) view).pause();
            } else if (view instanceof AdImageView) {
                ((AdImageView) view).pause();
            }
        }
    }

    /**
     * On becoming visible, adds the deferred video view once and sizes it, then resumes all media
     * children.
     */
    @Override
    protected void onViewImpStart() {
        super.onViewImpStart();
        impressing = true;

        if (splashAd != null) {
            MediaContent content = splashAd.getMediaContent();
            if (content != null && content.hasVideoContent() && !hasVideoView()) {
                addVideoView();
                updateHeight();
            }
        }

        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view instanceof SplashVideoView) {
                ((SplashVideoView) view).resume();
            } else if (view instanceof AdImageView) {
                ((AdImageView) view).resume();
            }
        }
    }

    /**
     * Wraps the listener so that clicks go through dispatchClick, which does nothing when no
     * listener is set.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
        super.setOnClickListener(this::dispatchClick);
    }
}
