package com.fenreria.sdk.nativead;

/**
 * The media that an ad shows.
 */
public interface MediaContent {
    /**
     * Width over height; 0 when the size is unknown.
     */
    float getAspectRatio();

    /**
     * The tests expect the splash_image unit to give media/splash.png here.
     */
    String getCover();

    float getDuration();

    NativeAd.Image[] getImages();

    boolean hasVideoContent();
}
