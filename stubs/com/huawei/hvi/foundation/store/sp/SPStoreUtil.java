/*
 * Stand-in for the hvi foundation SDK's preference store (com.huawei.hvi.foundation.store.sp
 * .SPStoreUtil): hands on to the app's SharedPrefsStore, default preference file.
 */

package com.huawei.hvi.foundation.store.sp;

import unnamed.SharedPrefsStore;

/**
 * Static access to the default preference store.
 */
public final class SPStoreUtil {
    private SPStoreUtil() {
    }

    public static void init() {
        SharedPrefsStore.getInstance().init();
    }

    /**
     * A null value removes the key.
     */
    public static void put(String key, String value) {
        if (value == null) {
            SharedPrefsStore.getInstance().remove(key);
        } else {
            SharedPrefsStore.getInstance().putString(null, key, value);
        }
    }
}
