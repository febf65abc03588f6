/*
 * Turns the ad server's JSON answer for one unit into ad data: a video or image creative,
 * impression and click tracking url lists, an expiry on the elapsed-realtime clock, and a landing
 * page when one is given. fetch returns null when the request yields no body, and it throws when
 * the JSON is malformed or a required key is absent.
 */
package com.fenreria.sdk.splash;

import android.net.Uri;
import android.os.SystemClock;

import com.fenreria.sdk.AdData;
import com.fenreria.sdk.ClickableAdData;
import com.fenreria.sdk.Creative;
import com.fenreria.sdk.ImageCreative;
import com.fenreria.sdk.VideoCreative;
import com.fenreria.sdk.core.FenreRiaSdk;
import com.fenreria.sdk.core.videoad.AdLoadManager;
import com.fenreria.sdk.media.ImageGroup;
import com.fenreria.sdk.media.ImageInfo;
import com.fenreria.sdk.media.VideoInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a unit's splash ad from the ad server's "ad?unit=ID": {"id", "ttl" (seconds), "video":
 * {"url", "cover", "width", "height", "duration"} or "images": [{"url", "width", "height"}],
 * "landing_page", "click_tracking": [urls], "impression_tracks": [{"ratio", "time" (ms), "urls"}]}.
 */
class SplashAdFetcher implements AdLoadManager.Fetcher {
    @Override
    public AdData fetch(String unitId) throws Exception {
        // Uri.encode keeps a unit id containing '&' or '=' from breaking the query; for example,
        // "a&b" is sent as "a%26b".
        String body = FenreRiaSdk.getInstance().request("ad?unit=" + Uri.encode(unitId));
        if (body == null) {
            return null;
        }
        JSONObject json = new JSONObject(body);
        Creative creative;
        JSONObject video = json.optJSONObject("video");
        // A "video" object wins over "images". Only when it is absent is "images" read, and
        // getJSONArray throws if that is missing too.
        if (video != null) {
            // Only "url" is required here: a missing width or height becomes 0, and a missing
            // duration becomes 0 seconds.
            creative = new VideoCreative(new VideoInfo(video.getString("url"), video.optString("cover", null),
                    video.optInt("width"), video.optInt("height"), (float) video.optDouble("duration", 0)));
        } else {
            JSONArray images = json.getJSONArray("images");
            ImageInfo[] imageInfos = new ImageInfo[images.length()];
            for (int i = 0; i < imageInfos.length; i++) {
                JSONObject image = images.getJSONObject(i);
                imageInfos[i] = new ImageInfo(image.getString("url"), image.optInt("width"), image.optInt("height"));
            }
            creative = new ImageCreative(new ImageGroup(imageInfos));
        }
        JSONArray tracks = json.optJSONArray("impression_tracks");
        // An absent "impression_tracks" gives an empty array rather than null, so the loop below
        // runs zero times.
        AdData.ImpressionTrack[] impressionTracks = new AdData.ImpressionTrack[tracks != null ? tracks.length() : 0];
        for (int i = 0; i < impressionTracks.length; i++) {
            JSONObject track = tracks.getJSONObject(i);
            impressionTracks[i] = new AdData.ImpressionTrack((float) track.getDouble("ratio"),
                    track.getLong("time"), strings(track.optJSONArray("urls")));
        }
        String id = json.getString("id");
        // ttl is in seconds, so a ttl of 1800 expires 1,800,000 ms from now on the elapsedRealtime
        // clock, which wall-clock changes do not move.
        long expireTime = SystemClock.elapsedRealtime() + json.getLong("ttl") * 1000;
        String[] clickTracking = strings(json.optJSONArray("click_tracking"));
        // With a null fallback, a missing "landing_page" gives null and plain AdData; when it is
        // present, the ad becomes a ClickableAdData.
        String landingPage = json.optString("landing_page", null);
        if (landingPage == null) {
            return new AdData(id, expireTime, creative, clickTracking, impressionTracks);
        }
        return new ClickableAdData(id, expireTime, creative, clickTracking, impressionTracks, landingPage);
    }

    /**
     * A null array yields an empty array, so the callers above never get null tracking lists.
     */
    private static String[] strings(JSONArray array) throws JSONException {
        String[] strings = new String[array != null ? array.length() : 0];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = array.getString(i);
        }
        return strings;
    }
}
