package com.fenreria.sdk.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Settings from the ad server. Both fields stay null until they arrive.
 */
public class SdkSettings {
    private static final SdkSettings instance = new SdkSettings();

    /**
     * Volatile, so a reader on another thread sees the object once update() has set it.
     */
    public volatile AppConfig appConfig;
    public volatile UnitConfig unitConfig;

    public static SdkSettings getInstance() {
        return instance;
    }

    /**
     * Reads {"splash": {"countdown": seconds}, "units": [unit ids]}; "splash" may be absent.
     */
    void update(JSONObject json) throws JSONException {
        // A missing "units" array throws before either field changes. An absent "splash" gives a
        // null SplashConfig.
        JSONObject splash = json.optJSONObject("splash");
        JSONArray units = json.getJSONArray("units");
        Set<String> unitIds = new HashSet<>();
        for (int i = 0; i < units.length(); i++) {
            unitIds.add(units.getString(i));
        }
        // appConfig is set before unitConfig. A reader between the two assignments can see the new
        // app settings with the old units.
        appConfig = new AppConfig(splash != null ? new SplashConfig(splash.optInt("countdown")) : null);
        unitConfig = new UnitConfig(unitIds);
    }

    public static class AppConfig {
        private final SplashConfig splashConfig;

        AppConfig(SplashConfig splashConfig) {
            this.splashConfig = splashConfig;
        }

        public SplashConfig getSplashConfig() {
            return splashConfig;
        }
    }

    public static class SplashConfig {
        private final int countdown;

        SplashConfig(int countdown) {
            this.countdown = countdown;
        }

        /**
         * The splash countdown in seconds; 0 when the settings give none.
         */
        public int getCountdown() {
            return countdown;
        }
    }

    /**
     * The units the app may load.
     */
    public static class UnitConfig {
        private final Set<String> unitIds;

        UnitConfig(Set<String> unitIds) {
            this.unitIds = unitIds;
        }

        /**
         * Unit ids must match exactly, case included.
         */
        public boolean containsUnit(String unitId) {
            return unitIds.contains(unitId);
        }
    }
}
