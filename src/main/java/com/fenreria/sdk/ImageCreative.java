/*
 * Creative for an image ad, holding the group of images it shows.
 */
package com.fenreria.sdk;

import com.fenreria.sdk.media.ImageGroup;

public class ImageCreative implements Creative {
    private final ImageGroup imageGroup;

    public ImageCreative(ImageGroup imageGroup) {
        this.imageGroup = imageGroup;
    }

    public ImageGroup getImageGroup() {
        return imageGroup;
    }
}
