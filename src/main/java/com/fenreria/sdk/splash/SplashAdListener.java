/*
 * Splash-ad listener type; it adds no methods to AdListener.
 */
package com.fenreria.sdk.splash;

import com.fenreria.sdk.core.AdListener;

public interface SplashAdListener extends AdListener {
}
