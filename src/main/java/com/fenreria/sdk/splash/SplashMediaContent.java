/*
 * Derives the splash media once from an AdData's creative: an image creative supplies an image
 * group, a video creative supplies video info, and any other creative leaves both null.
 * SplashContainer reads it to choose between an image view and a video view and to size its frame
 * through getAspectRatio.
 */
package com.fenreria.sdk.splash;

import com.fenreria.sdk.AdData;
import com.fenreria.sdk.Creative;
import com.fenreria.sdk.ImageCreative;
import com.fenreria.sdk.VideoCreative;
import com.fenreria.sdk.media.ImageGroup;
import com.fenreria.sdk.media.ImageInfo;
import com.fenreria.sdk.media.VideoInfo;
import com.fenreria.sdk.nativead.MediaContent;
import com.fenreria.sdk.nativead.NativeAd;

class SplashMediaContent implements MediaContent {
    private ImageGroup imageGroup;
    private VideoInfo videoInfo;

    public SplashMediaContent(AdData adModel) {
        Creative creative = adModel.getCreative();
        if (creative instanceof ImageCreative) {
            imageGroup = ((ImageCreative) creative).getImageGroup();
        } else if (creative instanceof VideoCreative) {
            videoInfo = ((VideoCreative) creative).getVideoInfo();
        }
    }

    ImageInfo[] getImageSources() {
        return imageGroup != null ? imageGroup.getImages() : null;
    }

    VideoInfo getVideoInfo() {
        return videoInfo;
    }

    /**
     * Width over height of the video, or else of the first image. Returns 0 when there is neither
     * or a dimension is not positive, which SplashContainer treats as fill-parent. For example,
     * 1080x1920 gives 0.5625 and stays unchanged, while 100x1000 gives 0.1 and is raised to 0.2.
     */
    @Override
    public float getAspectRatio() {
        float aspectRatio;
        if (videoInfo != null) {
            if (videoInfo.getHeight() <= 0 || videoInfo.getWidth() <= 0) {
                return 0;
            }
            aspectRatio = (float) videoInfo.getWidth() / videoInfo.getHeight();
        } else if (imageGroup != null && imageGroup.getImages() != null && imageGroup.getImages().length > 0) {
            ImageInfo imageInfo = imageGroup.getImages()[0];
            if (imageInfo == null || imageInfo.getHeight() <= 0 || imageInfo.getWidth() <= 0) {
                return 0;
            }
            aspectRatio = (float) imageInfo.getWidth() / imageInfo.getHeight();
        } else {
            return 0;
        }
        // keep the ratio between 0.2 and 5
        return (float) Math.min(Math.max(aspectRatio, 0.2), 5.0);
    }

    /**
     * Returns the video cover URL when there is a video; for images, only when there is exactly
     * one; otherwise null.
     */
    @Override
    public String getCover() {
        if (videoInfo != null) {
            return videoInfo.getCoverUrl();
        }
        if (imageGroup != null && imageGroup.getImages() != null && imageGroup.getImages().length == 1) {
            return imageGroup.getImages()[0].getUrl();
        }
        return null;
    }

    @Override
    public float getDuration() {
        return videoInfo != null ? videoInfo.getDuration() : 0;
    }

    /**
     * Wraps each image info in a NativeAd.Image, returning an empty array rather than null when
     * there are no images.
     */
    @Override
    public NativeAd.Image[] getImages() {
        if (imageGroup != null && imageGroup.getImages() != null) {
            ImageInfo[] source = imageGroup.getImages();
            NativeAd.Image[] images = new NativeAd.Image[source.length];
            for (int i = 0; i < images.length; i++) {
                images[i] = new NativeAd.Image(source[i]);
            }
            return images;
        } else {
            return new NativeAd.Image[0];
        }
    }

    @Override
    public boolean hasVideoContent() {
        return videoInfo != null;
    }
}
