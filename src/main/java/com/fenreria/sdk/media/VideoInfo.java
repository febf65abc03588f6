package com.fenreria.sdk.media;

/**
 * A video: what the ad server gives (url, cover, size, duration in seconds), and its playback
 * (the downloaded file's url, the position in ms, whether it played to the end).
 */
public class VideoInfo {
    private String url;
    private String coverUrl;
    private int width;
    private int height;
    /**
     * Seconds as a float, while position is in ms: a duration of 2.5 matches a position of 2500.
     */
    private float duration;
    private String localUrl;
    private boolean completed;
    private long position;

    /**
     * Leaves every field at its default: null urls, zero size, duration and position, and not
     * completed.
     */
    public VideoInfo() {
    }

    public VideoInfo(String url, String coverUrl, int width, int height, float duration) {
        this.url = url;
        this.coverUrl = coverUrl;
        this.width = width;
        this.height = height;
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getDuration() {
        return duration;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }
}
