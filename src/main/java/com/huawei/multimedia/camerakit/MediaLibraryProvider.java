/*
 * Hands out one shared MediaLibraryClient, built on first use. It returns null when the MediaStore
 * version check fails or a needed class cannot be loaded.
 */
package com.huawei.multimedia.camerakit;

import android.content.Context;
import android.provider.MediaStore;

import java.util.concurrent.Executor;

import ohos.media.medialibrary.adapter.AContext;
import ohos.media.medialibrary.adapter.util.LogUtil;

/**
 * MediaLibraryProvider
 */
public class MediaLibraryProvider {
    /**
     * Once set, later calls return it and ignore their context, callback and executor.
     */
    private static MediaLibraryClient instance;

    /**
     * getMediaLibrary
     *
     * @param context context
     * @param serviceCallback serviceCallback
     * @param executor executor
     * @return MediaLibraryClient
     */
    public static MediaLibraryClient getMediaLibrary(Context context,
                                                     MediaLibraryClient.ServiceCallback serviceCallback,
                                                     Executor executor) {
        // Compares the first four characters of the version string as text: "1029..." gives a
        // negative result and returns null, while "1031..." continues. A version shorter than four
        // characters makes substring throw.
        String getVersionResult = MediaStore.getVersion(context, "external_primary").substring(0, 4);
        if (getVersionResult.compareTo("1030") <= 0) {
            return null;
        }
        try {
            if (instance == null) {
                AContext aContext = new AContext(context);
                instance = new MediaLibraryClient(aContext, serviceCallback, executor);
            }
            LogUtil.info("MediaManager", "get MediaLibrary instance " + instance.toString());
            return instance;
        } catch (NoClassDefFoundError error) {
            // instance is not assigned when construction throws, so a later call tries again.
            LogUtil.error("MediaManager", "get MediaLibrary instance fail NoClassDefFoundError" + error);
            return null;
        }
    }
}
