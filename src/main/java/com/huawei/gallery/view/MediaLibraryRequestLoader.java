/*
 * Loads a request's image synchronously on the calling thread and reports only success or failure
 * to the listener; the bitmap itself is then dropped.
 */
package com.huawei.gallery.view;

import android.graphics.Bitmap;

import com.android.gallery3d.util.ThreadPool;

/**
 * Concrete class for ImageRequestLoader, loading from MediaItem, and MediaItem is from
 * medialibrary.
 *
 */
public class MediaLibraryRequestLoader implements ImageRequestLoader<MediaLibraryImageRequest> {

    private final Listener mListener;

    public MediaLibraryRequestLoader(Listener listener) {
        this.mListener = listener;
    }

    @Override
    public void load(MediaLibraryImageRequest request) {
        // A null request or a null item triggers neither callback.
        if (request != null && request.item != null) {
            // Runs the image job with the stub job context and blocks until it finishes; a null
            // bitmap counts as failure.
            Bitmap bitmap = request.item
                    .requestImage(1).run(ThreadPool.JOB_CONTEXT_STUB);
            if (bitmap != null) {
                mListener.onSuccess();
            } else {
                mListener.onFailure();
            }
        }
    }
}
