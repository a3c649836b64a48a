package com.android.gallery3d.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.util.ThreadPool;

/**
 * What a screen of the gallery offers to the views and helpers it hosts: its own context, the
 * application and the application's shared objects.
 */
public interface GalleryContext {
    DataManager getDataManager();

    Context getAndroidContext();

    Context getActivityContext();

    GalleryApp getGalleryApplication();

    ThreadPool getThreadPool();

    Looper getMainLooper();

    Resources getResources();

    String getString(int resId);
}
