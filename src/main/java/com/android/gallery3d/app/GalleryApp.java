package com.android.gallery3d.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.ImageCacheService;
import com.android.gallery3d.util.ThreadPool;

import java.util.Map;
import java.util.Optional;

/**
 * What the application offers to the rest of the program: its context, the DataManager that maps
 * paths to media objects, the shared thread pool and the image cache.
 */
public interface GalleryApp {
    DataManager getDataManager();

    Context getAndroidContext();

    Resources getResources();

    ContentResolver getContentResolver();

    Looper getMainLooper();

    ThreadPool getThreadPool();

    ImageCacheService getImageCacheService();

    /**
     * The contexts of the jobs now running in the thread pool, keyed by the id of their thread.
     */
    Map getJobContextMap();

    boolean isMainProcess();

    /**
     * Returns the application-wide component of the given class, such as the CloudManager, when
     * the application keeps one.
     */
    Optional<Object> getAppComponent(Class<?> componentClass);
}
