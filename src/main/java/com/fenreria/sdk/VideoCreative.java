/*
 * Creative for a video ad; AdData.getVideoUrl() reads the url from its VideoInfo.
 */
package com.fenreria.sdk;

import com.fenreria.sdk.media.VideoInfo;

public class VideoCreative implements Creative {
    private final VideoInfo videoInfo;

    public VideoCreative(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }
}
