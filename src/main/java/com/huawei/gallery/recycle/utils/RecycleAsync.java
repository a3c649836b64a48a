package com.huawei.gallery.recycle.utils;

import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.RecycleClearService;

/**
 * Brings the recycle bin up to date in the background once its data has come back (after a
 * restore): what has stayed in it longer than {@link RecycleUtils#WAIT_DELETE_DAYS} days is
 * cleared.
 */
public class RecycleAsync {
    private static final String TAG = LogTags.getRecycle("RecycleAsync");
    private static final RecycleAsync INSTANCE = new RecycleAsync();

    private RecycleAsync() {
    }

    public static RecycleAsync getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the clearing of the expired recycle bin items.
     */
    public void start(Context context) {
        if (context == null) {
            GalleryLog.w(TAG, "start: context is null");
            return;
        }
        GalleryLog.d(TAG, "start recycle bin clearing");
        RecycleClearService.startRecycleClearService(context, true);
    }
}
