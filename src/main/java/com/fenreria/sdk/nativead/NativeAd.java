package com.fenreria.sdk.nativead;

import com.fenreria.sdk.media.ImageInfo;

public class NativeAd {
    /**
     * An image of an ad: its url and size.
     */
    public static class Image {
        public final String url;
        public final int width;
        public final int height;

        /**
         * Reads the info once into final fields, so later changes to it are not seen.
         */
        public Image(ImageInfo imageInfo) {
            url = imageInfo.getUrl();
            width = imageInfo.getWidth();
            height = imageInfo.getHeight();
        }
    }
}
