package com.huawei.gallery.service;

import android.content.Intent;
import android.os.Message;

import com.android.gallery3d.util.GalleryDataUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.MediaSyncerService;
import com.huawei.gallery.storage.GalleryStorageManager;

/**
 * Runs after a storage was mounted or removed (MediaMountReceiver): rereads the storages, drops the
 * cached storage clauses that hide rows of unmounted storages, has the media store synced again and
 * tells the gallery's observers that the visible media changed.
 */
public class MediaMountService extends AsyncService {
    private static final String TAG = LogTags.getAppTag("MediaMountService");
    private static final int MSG_STORAGE_CHANGED = 1;
    private static MediaMountService sInstance;

    public static synchronized MediaMountService getInstance() {
        if (sInstance == null) {
            sInstance = new MediaMountService();
        }
        return sInstance;
    }

    @Override
    protected String getServiceTag() {
        return "media mount thread";
    }

    @Override
    protected void decorateMsg(Message msg, Intent intent, int startId) {
        msg.what = MSG_STORAGE_CHANGED;
        msg.obj = intent;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != MSG_STORAGE_CHANGED) {
            return false;
        }
        GalleryLog.info(TAG, "storage changed");
        GalleryUtils.initializeStorageVolume(this);
        GalleryStorageManager.getInstance().initialize(this);
        GalleryDataUtils.invalidateExcludeUnMountStorageString();
        MediaSyncerService.getInstance().startAsyncService(this, new Intent(this, MediaSyncerService.class));
        getContentResolver().notifyChange(GalleryMedia.URI, null);
        return true;
    }
}
