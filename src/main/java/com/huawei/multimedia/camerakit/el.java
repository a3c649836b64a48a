package com.huawei.multimedia.camerakit;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * Opens the media library for the gallery's thumbnail store.
 */
public final class el {
    private el() {
    }

    /**
     * The media library, connecting in the background; throws IllegalStateException when this
     * device's media store has none.
     */
    public static ed a(Context context, ed.a callback, Executor executor) {
        MediaLibraryClient client = MediaLibraryProvider.getMediaLibrary(context, callback, executor);
        if (client == null) {
            throw new IllegalStateException("media library not available");
        }
        return new ed(client);
    }
}
