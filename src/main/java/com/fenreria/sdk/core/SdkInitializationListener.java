package com.fenreria.sdk.core;

/**
 * Registered through FenreRiaSdk.addInitializationListener(); a failed settings fetch never calls
 * it.
 */
public interface SdkInitializationListener {
    /**
     * Called on the main thread once the settings have arrived.
     */
    void onInitializationFinished();
}
