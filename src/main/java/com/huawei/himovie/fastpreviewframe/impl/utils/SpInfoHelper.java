/*
 * Stores and reads long values in the private SharedPreferences file OTT_IPTV through a single
 * static instance. The preferences are built when the class loads. If the context was null at that
 * time, getSp rebuilds them under a class lock on first use. All failures are logged, and the
 * methods do nothing or return the caller's default instead of throwing.
 */
package com.huawei.himovie.fastpreviewframe.impl.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.foundation.utils.AppContext;

public class SpInfoHelper {
    /**
     * Creating this at class initialization runs buildSp immediately, so the first attempt depends
     * on AppContext already holding a context.
     */
    private static final SpInfoHelper INSTANCE = new SpInfoHelper();

    private static final String TAG = "<PREVIEW>SpInfoHelper";

    private SharedPreferences settings;

    private SpInfoHelper() {
        this.settings = buildSp();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. This returns null when the context is missing or when
     * getSharedPreferences throws.
     */
    private static SharedPreferences buildSp() {
        try {
            Context context = AppContext.getContext();
            if (context == null) {
                Logger.w("SpInfoHelper", "buildSp failed, context is null");
                return null;
            }
            return context.getSharedPreferences("OTT_IPTV", 0);
        } catch (Exception e) {
            Logger.e("SpInfoHelper", "init SpInfoHelper failed", e);
            return null;
        }
    }

    /**
     * Double-checked locking: the second null check stops two threads from both rebuilding after
     * one has already succeeded.
     */
    private static SharedPreferences getSp() {
        if (INSTANCE.settings == null) {
            synchronized (SpInfoHelper.class) {
                if (INSTANCE.settings == null) {
                    INSTANCE.settings = buildSp();
                }
            }
        }
        return INSTANCE.settings;
    }

    /**
     * apply() writes asynchronously, so a write failure on disk is not reported here. When
     * preferences are unavailable the value is dropped.
     */
    public static void setLongData(String key, long value) {
        SharedPreferences sp = getSp();
        if (sp == null) {
            Logger.w("SpInfoHelper", "sp for setLongData is null");
            return;
        }
        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, value);
            editor.apply();
        } catch (Exception e) {
            Logger.e("SpInfoHelper", "setLongData failed", e);
        }
    }

    /**
     * getLong throws ClassCastException when the key holds a non-long value; that case, like
     * missing preferences, returns defaultValue.
     */
    public static long getLongData(String key, long defaultValue) {
        SharedPreferences sp = getSp();
        if (sp == null) {
            Logger.w("SpInfoHelper", "sp for getLongData is null");
            return defaultValue;
        }
        try {
            return sp.getLong(key, defaultValue);
        } catch (Exception e) {
            Logger.e("SpInfoHelper", "getLongData failed", e);
            return defaultValue;
        }
    }
}
