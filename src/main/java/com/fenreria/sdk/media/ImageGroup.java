/*
 * The images an ImageCreative shows, held as an array.
 */
package com.fenreria.sdk.media;

public class ImageGroup {
    private final ImageInfo[] images;

    public ImageGroup(ImageInfo[] images) {
        this.images = images;
    }

    public ImageInfo[] getImages() {
        return images;
    }
}
