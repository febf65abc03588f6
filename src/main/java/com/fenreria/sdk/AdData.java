package com.fenreria.sdk;

/**
 * One ad from the ad server: its id, expiry, creative and tracking.
 */
public class AdData {
    private final String adId;
    private final long expireTime;
    private final Creative creative;
    private final String[] clickTrackingUrls;
    private final ImpressionTrack[] impressionTracks;

    public AdData(String adId, long expireTime, Creative creative, String[] clickTrackingUrls,
                  ImpressionTrack[] impressionTracks) {
        this.adId = adId;
        this.expireTime = expireTime;
        this.creative = creative;
        this.clickTrackingUrls = clickTrackingUrls;
        this.impressionTracks = impressionTracks;
    }

    public String getAdId() {
        return adId;
    }

    /**
     * When the ad expires, on SystemClock.elapsedRealtime()'s clock.
     */
    public long getExpireTime() {
        return expireTime;
    }

    public Creative getCreative() {
        return creative;
    }

    /**
     * The array is returned as held, not copied; changing it changes this ad.
     */
    public String[] getClickTrackingUrls() {
        return clickTrackingUrls;
    }

    public ImpressionTrack[] getImpressionTracks() {
        return impressionTracks;
    }

    /**
     * The video creative's url; null for an image ad.
     */
    public String getVideoUrl() {
        // An ImageCreative gives null, and so does a VideoCreative whose VideoInfo has no url.
        return creative instanceof VideoCreative ? ((VideoCreative) creative).getVideoInfo().getUrl() : null;
    }

    /**
     * Urls to request once the ad has shown at least visibleRatio of itself for visibleTime ms.
     */
    public static class ImpressionTrack {
        /**
         * Compared with a visible share: 0.5 is met by a rate of 0.5 or more, but not 0.49.
         */
        private final float visibleRatio;
        /**
         * In ms, and ImpressionTracker times it on SystemClock.uptimeMillis().
         */
        private final long visibleTime;
        private final String[] trackingUrls;

        public ImpressionTrack(float visibleRatio, long visibleTime, String[] trackingUrls) {
            this.visibleRatio = visibleRatio;
            this.visibleTime = visibleTime;
            this.trackingUrls = trackingUrls;
        }

        public float getVisibleRatio() {
            return visibleRatio;
        }

        public long getVisibleTime() {
            return visibleTime;
        }

        public String[] getTrackingUrls() {
            return trackingUrls;
        }
    }
}
