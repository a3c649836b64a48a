/*
 * Static helpers shared by the distributed-share code: a fixed five-thread pool for background
 * tasks, a null-or-empty collection check, and a media query wrapper that removes null-valued
 * columns from each returned row.
 */
package com.huawei.gallery.distributeshare;

import android.content.ContentValues;

import com.huawei.gallery.media.GalleryMediaUtils;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DistributeShareUtils {
    private static final int THREAD_COUNT = 5;

    /**
     * Static and shared by every caller; with five threads busy, further tasks wait in the
     * executor's queue.
     */
    private static ExecutorService sExecutors = Executors
            .newFixedThreadPool(THREAD_COUNT);

    private DistributeShareUtils() {
    }

    public static void runAsync(Runnable task) {
        sExecutors.execute(task);
    }

    public static boolean isNulOrEmpty(Collection<?> data) {
        return (data == null || data.isEmpty());
    }

    public static ContentValues[] query(String[] columns, String selection, String selectionArg) {
        if (columns == null || columns.length == 0) {
            // With no columns the method returns an empty array and never calls GalleryMediaUtils.
            return new ContentValues[0];
        }

        ContentValues[] mediaItems = GalleryMediaUtils.query(columns, selection, selectionArg);
        // If a column's value is null, delete it
        for (ContentValues media : mediaItems) {
            for (String column : columns) {
                // Both checks are needed because a key can be present with a null value; removing
                // it leaves the row without that column at all.
                if (media.containsKey(column) && media.get(column) == null) {
                    media.remove(column);
                }
            }
        }

        return mediaItems;
    }
}
