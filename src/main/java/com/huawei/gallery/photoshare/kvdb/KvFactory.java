/*
 * Picks the KvManager implementation. When the system property reports the media library as
 * enabled, it returns MediaLibraryKvManager.getInstance(); otherwise it returns
 * PhotoShareKvManager.getInstance().
 */
package com.huawei.gallery.photoshare.kvdb;

import com.huawei.util.SystemPropertiesManager;

public class KvFactory {
    private KvFactory() {
    }

    public static boolean isMediaLibraryEnabled() {
        return SystemPropertiesManager.getInstance().isMediaLibraryEnabled();
    }

    public static KvManager get() {
        return get(isMediaLibraryEnabled() ? Kvdb.ML : Kvdb.PS);
    }

    public static KvManager get(Kvdb type) {
        switch (type) {
            case PS:
                return PhotoShareKvManager.getInstance();
            case ML:
                return MediaLibraryKvManager.getInstance();
            // Any other type gets a new UnsupportedKvManager on every call.
            default:
                return new UnsupportedKvManager();
        }
    }
}
