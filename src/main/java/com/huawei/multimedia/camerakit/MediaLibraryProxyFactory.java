package com.huawei.multimedia.camerakit;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * Opens the media library for the gallery's thumbnail store.
 */
public final class MediaLibraryProxyFactory {
    private MediaLibraryProxyFactory() {
    }

    /**
     * The media library, connecting in the background; throws IllegalStateException when this
     * device's media store has none.
     */
    public static MediaLibraryProxy create(Context context, MediaLibraryProxy.ConnectionCallback callback, Executor executor) {
        MediaLibraryClient client = MediaLibraryProvider.getMediaLibrary(context, callback, executor);
        if (client == null) {
            throw new IllegalStateException("media library not available");
        }
        return new MediaLibraryProxy(client);
    }
}
