package com.fenreria.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's entry: holds the app's context and the ad server's address, and is initialized once
 * the settings have arrived from the server.
 */
public class FenreRiaSdk {
    private static final String TAG = "FenreRiaSdk";
    private static final FenreRiaSdk instance = new FenreRiaSdk();
    /**
     * Static and volatile, so isInitialized() can read it from any thread without the lock.
     */
    private static volatile boolean initialized = false;

    private final CopyOnWriteArrayList<SdkInitializationListener> listeners = new CopyOnWriteArrayList<>();
    private Context context;
    private String serverUrl;
    /**
     * Guarded by this object's lock, and true only while a settings fetch thread runs.
     */
    private boolean initializing = false;

    public static FenreRiaSdk getInstance() {
        return instance;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Called from the app's start. serverUrl ends with '/', e.g. "http://127.0.0.1:8765/"; the
     * settings are fetched from it anew.
     */
    public void init(Context context, String serverUrl) {
        // Keeping the application context means the calling activity is not held alive.
        this.context = context.getApplicationContext();
        this.serverUrl = serverUrl;
        // Clearing this forces a fresh fetch even after a successful one. If a fetch is still
        // running, tryInitialize() returns at once and that fetch's result stands.
        initialized = false;
        tryInitialize();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Fetches the settings off the main thread unless the SDK is initialized or a fetch is running.
     * When the server can't be reached the SDK stays uninitialized, and a later call tries again.
     */
    public synchronized void tryInitialize() {
        // A null serverUrl means init() has not been called yet.
        if (initialized || initializing || serverUrl == null) {
            return;
        }
        initializing = true;
        new Thread(() -> {
            boolean ok = false;
            try {
                // A null body from a 204 or 404 cannot be parsed, so it lands in the catch below
                // as a failed fetch.
                SdkSettings.getInstance().update(new JSONObject(request("settings")));
                ok = true;
            } catch (Exception e) {
                SdkLogger.log(TAG, "settings failed: " + e);
            }
            boolean fetched = ok;
            // State changes and listener calls happen on the main thread, as
            // SdkInitializationListener promises.
            new Handler(Looper.getMainLooper()).post(() -> {
                synchronized (this) {
                    initializing = false;
                    initialized = fetched;
                }
                // A failed fetch tells no listener; they are only called after a later successful
                // try.
                if (fetched) {
                    for (SdkInitializationListener listener : listeners) {
                        listener.onInitializationFinished();
                    }
                }
            });
        }).start();
    }

    public void addInitializationListener(SdkInitializationListener listener) {
        // Adding the same listener twice keeps one entry, so it is told once.
        listeners.addIfAbsent(listener);
    }

    public void removeInitializationListener(SdkInitializationListener listener) {
        listeners.remove(listener);
    }

    /**
     * GETs path from the ad server; null when the server has nothing there (204 or 404).
     */
    public String request(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NO_CONTENT || code == HttpURLConnection.HTTP_NOT_FOUND) {
                return null;
            }
            // Any other code, for example 201 or 500, is an error.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + path);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
