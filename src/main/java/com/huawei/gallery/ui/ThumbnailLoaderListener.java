package com.huawei.gallery.ui;

import android.graphics.Bitmap;

import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.ThreadPool;

/**
 * The owner of thumbnail loaders: runs their decode jobs on its thread pool and takes the
 * pictures they produce (a quick preview first, then the finished one).
 */
public interface ThumbnailLoaderListener {
    Future<Bitmap> submit(ThreadPool.Job<Bitmap> job, FutureListener<Bitmap> listener, int priority);

    void onPreviewLoad(Object loader, Bitmap bitmap);

    void onComplete(Object loader);
}
