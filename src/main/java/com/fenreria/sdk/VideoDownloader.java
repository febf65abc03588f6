/*
 * Downloads a video url into its VideoCache file on a new thread. It writes to a sibling ".part"
 * file first and renames it into place, so getCachedFile() finds the file only once it is fully
 * written. A second request for a url that is still downloading joins that download's listener set
 * instead of starting another thread. Results are delivered on the main thread.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenreria.sdk.core.SdkLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Downloads videos into VideoCache off the main thread, one download per url; listeners of the
 * same url share it and hear of it on the main thread.
 */
public class VideoDownloader {
    private static final String TAG = "VideoDownloader";
    private static final VideoDownloader instance = new VideoDownloader();

    public interface DownloadListener {
        void onDownloadComplete(String url, String localPath);

        void onDownloadFailed(String url);
    }

    /**
     * Maps each url to the listeners waiting on it. An entry exists only while that url's download
     * runs, and its presence is what stops a second download.
     */
    private final Map<String, Set<DownloadListener>> downloads = new HashMap<>();

    public static VideoDownloader getInstance() {
        return instance;
    }

    public synchronized void download(Context context, String url, DownloadListener listener) {
        Set<DownloadListener> listeners = downloads.get(url);
        if (listeners != null) {
            listeners.add(listener);
            return;
        }
        listeners = new LinkedHashSet<>();
        listeners.add(listener);
        downloads.put(url, listeners);
        File file = VideoCache.getInstance(context).getFile(url);
        new Thread(() -> {
            File part = new File(file.getPath() + ".part");
            boolean saved = false;
            try (InputStream in = new URL(url).openStream()) {
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(part)) {
                    in.transferTo(out);
                }
                // If the rename fails, saved stays false, so listeners hear onDownloadFailed.
                saved = part.renameTo(file);
            } catch (IOException e) {
                SdkLogger.log(TAG, "download of " + url + " failed: " + e);
            }
            boolean complete = saved;
            new Handler(Looper.getMainLooper()).post(() -> {
                Set<DownloadListener> waiting;
                // The entry is removed under the lock before any callback runs. A download()
                // called from a listener therefore starts a fresh download instead of joining this
                // finished set.
                synchronized (this) {
                    waiting = downloads.remove(url);
                }
                for (DownloadListener waitingListener : waiting) {
                    if (complete) {
                        waitingListener.onDownloadComplete(url, file.getPath());
                    } else {
                        waitingListener.onDownloadFailed(url);
                    }
                }
            });
        }).start();
    }

    /**
     * Has no effect once the main thread has taken the url's listeners, or if the listener never
     * asked for that url.
     */
    public synchronized void removeListener(String url, DownloadListener listener) {
        Set<DownloadListener> listeners = downloads.get(url);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }
}
