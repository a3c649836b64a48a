/*
 * Stand-in for the hvi SDK's persisted settings (com.huawei.hvi.ability.util.config.AbilityConfig): kept in the app's
 * SharedPrefsStore under the "ability_config" file.
 */

package com.huawei.hvi.ability.util.config;

import unnamed.SharedPrefsStore;

/**
 * Settings of the hvi framework that survive restarts.
 */
public final class AbilityConfig {
    private static final String SP_NAME = "ability_config";

    private static final AbilityConfig INSTANCE = new AbilityConfig();

    private AbilityConfig() {
    }

    public static AbilityConfig getInstance() {
        return INSTANCE;
    }

    private static SharedPrefsStore store() {
        return SharedPrefsStore.getInstance();
    }

    /**
     * The build flavour, such as "version_flavor_china"; "" when not set.
     */
    public String getVersionFlavor() {
        return store().getString(SP_NAME, "version_flavor", "");
    }

    /**
     * Comma-separated back-off minutes for flow control levels; "" when not set.
     */
    public String getBackoffTimes() {
        return store().getString(SP_NAME, "backoff_times", "");
    }

    /**
     * The value that stands for a skipped IMEI; "" when not set.
     */
    public String getSkipImeiValueWithSp() {
        return store().getString(SP_NAME, "skip_imei_value", "");
    }

    public String getOaidWithSp() {
        return store().getString(SP_NAME, "oaid", "");
    }

    public void putOaidWithSp(String oaid) {
        store().putString(SP_NAME, "oaid", oaid);
    }

    public boolean isTrackLimitedWithSp() {
        return Boolean.parseBoolean(store().getString(SP_NAME, "track_limited", "false"));
    }

    public void putTrackLimitedWithSp(boolean limited) {
        store().putString(SP_NAME, "track_limited", String.valueOf(limited));
    }
}
