package com.huawei.gallery.media.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.os.StatFs;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.LocalFileCleaner;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.service.AsyncService;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;

/**
 * Watches the inner storage's free space after work that writes files (downloads, pulls from other
 * devices). When the space runs low it refreshes the photos' hot values and works out how much
 * room freeing the local copies of cold, synced photos would give, so the free-space offer is
 * ready.
 */
public class StorageService extends AsyncService {
    /**
     * gallery_media without change notifications, for bulk background updates.
     */
    public static final Uri GALLERY_MEDIA_NO_NOTIFY_URI = GalleryMedia.URI.buildUpon()
            .appendQueryParameter("nonotify", "1").build();
    private static final String TAG = LogTags.getAppTag("StorageService");
    private static final String EXTRA_TRIGGER = "trigger";
    private static final long LOW_SPACE_BYTES = 500L * 1024 * 1024;
    private static final int MSG_CHECK = 1;
    private static StorageService sInstance;

    private static synchronized StorageService getInstance() {
        if (sInstance == null) {
            sInstance = new StorageService();
        }
        return sInstance;
    }

    /**
     * Starts the check when the inner storage has less than 500 MB free. trigger names the work
     * that asked (3 downloads, 4 pulls from other devices), for the log.
     */
    public static void checkStorageSpace(int trigger) {
        Context context = GalleryUtils.getContext();
        if (context == null || !isSpaceLow()) {
            return;
        }
        getInstance().startAsyncService(context,
                new Intent(context, StorageService.class).putExtra(EXTRA_TRIGGER, trigger));
    }

    /**
     * True when the inner storage has less than 500 MB free.
     */
    static boolean isSpaceLow() {
        GalleryStorage inner = GalleryStorageManager.getInstance().getInnerGalleryStorage();
        if (inner == null || inner.getPath() == null) {
            return false;
        }
        try {
            return new StatFs(inner.getPath()).getAvailableBytes() < LOW_SPACE_BYTES;
        } catch (IllegalArgumentException e) {
            GalleryLog.warning(TAG, "cannot stat inner storage");
            return false;
        }
    }

    @Override
    protected String getServiceTag() {
        return "storage service thread";
    }

    @Override
    protected void decorateMsg(Message msg, Intent intent, int startId) {
        msg.what = MSG_CHECK;
        msg.arg1 = (intent == null) ? 0 : intent.getIntExtra(EXTRA_TRIGGER, 0);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != MSG_CHECK) {
            return false;
        }
        GalleryLog.info(TAG, "storage space low, trigger " + msg.arg1);
        PictureColdHotAlgorithmImpl.updatePictureHotValue(this);
        LocalFileCleaner.evaluateNeedCleanPictures(this).ifPresent(info ->
                GalleryLog.info(TAG, "room to free: " + info.getCleanFileSize()));
        return true;
    }
}
