package com.fenreria.sdk;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Downloaded videos, one file per url in the app's cache folder.
 */
public class VideoCache {
    private static VideoCache instance;

    private final File folder;

    private VideoCache(Context context) {
        // Nothing here creates the folder; VideoDownloader makes it before writing.
        folder = new File(context.getCacheDir(), "fenreria_video");
    }

    public static synchronized VideoCache getInstance(Context context) {
        if (instance == null) {
            instance = new VideoCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The file that holds url's video once it is downloaded.
     */
    File getFile(String url) {
        // The same url always maps to the same name, a name-based UUID of its UTF-8 bytes.
        return new File(folder, UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)) + ".mp4");
    }

    public File getCachedFile(String url) {
        File file = getFile(url);
        // A video not yet downloaded, or a folder with that name, gives null.
        return file.isFile() ? file : null;
    }
}
