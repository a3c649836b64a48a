/*
 * Stand-in for the hvi SDK's persisted settings (com.huawei.hvi.framework.request.api.config.AbilityConfig): kept in the app's
 * SharedPrefsStore under the "ability_config" file.
 */

package com.huawei.hvi.framework.request.api.config;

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

    public int getSerialNumberWithSp() {
        try {
            return Integer.parseInt(store().getString(SP_NAME, "serial_number", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void putSerialNumberWithSp(int number) {
        store().putString(SP_NAME, "serial_number", String.valueOf(number));
    }

    public String getUuidWithSp() {
        return store().getString(SP_NAME, "uuid", "");
    }

    public void putUuidWithSp(String uuid) {
        store().putString(SP_NAME, "uuid", uuid);
    }
}
