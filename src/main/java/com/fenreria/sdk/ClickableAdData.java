/*
 * Adds a landing page url to AdData; AdClickHandler.handleClick() opens it with an ACTION_VIEW
 * intent.
 */
package com.fenreria.sdk;

/**
 * An ad with a landing page that a click opens.
 */
public class ClickableAdData extends AdData {
    private final String landingPage;

    public ClickableAdData(String adId, long expireTime, Creative creative, String[] clickTrackingUrls,
                           ImpressionTrack[] impressionTracks, String landingPage) {
        super(adId, expireTime, creative, clickTrackingUrls, impressionTracks);
        this.landingPage = landingPage;
    }

    public String getLandingPage() {
        return landingPage;
    }
}
