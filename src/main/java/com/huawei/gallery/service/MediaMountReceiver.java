/*
 * Answers every non-null broadcast it receives by asking the MediaMountService singleton to start
 * its async work with an Intent aimed at MediaMountService. The receiver reads nothing from the
 * broadcast Intent itself.
 */
package com.huawei.gallery.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

public class MediaMountReceiver extends BroadcastReceiver {
    private static final String TAG = LogTags.getAppTag("MediaMountReceiver");

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            GalleryLog.debug(TAG, "MediaMountReceiver initializeStorageVolume");
            MediaMountService.getInstance().startAsyncService(new Intent(context, MediaMountService.class));
        }
    }
}
