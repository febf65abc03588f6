/*
 * Result of an AdLoadManager load, delivered on the main thread.
 */
package com.fenreria.sdk.core.videoad;

import com.fenreria.sdk.core.AdError;

public interface AdLoadListener {
    void onLoaded(VideoAd videoAd);

    void onLoadFailed(AdError error);
}
