/*
 * Turns an ad click into opening its landing page in whichever app handles ACTION_VIEW for that
 * url. An ad that isn't ClickableAdData does nothing.
 */
package com.fenreria.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenreria.sdk.AdData;
import com.fenreria.sdk.ClickableAdData;

public class AdClickHandler {
    /**
     * Opens the landing page of a clickable ad.
     */
    public static void handleClick(Context context, AdData adData) {
        if (adData instanceof ClickableAdData) {
            String landingPage = ((ClickableAdData) adData).getLandingPage();
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(landingPage)));
        }
    }
}
