/*
 * Contract for a host that accepts a loaded album entry with an int, or the same plus a preview
 * Bitmap, and submits Bitmap-producing thread pool jobs with a listener, returning their Future.
 */
package com.huawei.gallery.app;

import android.graphics.Bitmap;

import com.android.gallery3d.ui.BitmapLoader;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.ThreadPool;

public interface EntryHost {
    void publishEntry(BitmapLoader bitmapLoader, CommonAlbumDataLoader.AlbumEntry albumEntry, int i);

    void publishEntryPreview(BitmapLoader bitmapLoader, CommonAlbumDataLoader.AlbumEntry albumEntry, int i, Bitmap bitmap);

    Future<Bitmap> submitJob(ThreadPool.Job<Bitmap> job, FutureListener<Bitmap> futureListener);
}
