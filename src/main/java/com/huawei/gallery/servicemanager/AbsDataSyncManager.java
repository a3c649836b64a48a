/*
 * Holds shared state and helpers for data sync managers. Subclasses supply the message, summary
 * and link text, and update() caches them in fields that the public getters return.
 * getLocalMediaString queries the gallery media table for image and video counts and turns them
 * into one localized string. Upload listeners sit in a weak map guarded by a static lock, and
 * notifyUploadStatus calls each one from a snapshot of that map.
 */
package com.huawei.gallery.servicemanager;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.photos.R;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class AbsDataSyncManager {
    protected static final int DELAY_MILLIS_FIFTY_HUNDRED = 1500;
    protected static final int MSG_DELAY_REFRESH = 3;
    protected static final int MSG_FORCE_CLEAR_SYNC_STATE = 5;
    protected static final int MSG_FORCE_REFRESH = 1;
    protected static final int MSG_RETRY_UPDATE_CLOUD_STATE = 4;
    protected static final int MSG_SET_SYNC_STATE = 2;
    private static final String TAG = "AbsDataSyncManager";
    protected String mLinkText;
    protected String mMessage;
    protected final Context mContext;
    protected String mSummary;
    /**
     * Only the keys matter; the values are always null. Weak keys let a listener drop out once
     * nothing else references it, with no unregister call.
     */
    protected WeakHashMap<UploadListener, Object> mUploadListenerMap;
    protected int mWaitUploadCount;

    AbsDataSyncManager(Application context) {
        this.mUploadListenerMap = new WeakHashMap<>(UPLOAD_MAP_INITIAL_CAPACITY);
        this.mContext = context;
    }

    public void registerUploadListener(UploadListener listener) {
        // LOCK is static, so every manager instance registers and snapshots on the same monitor.
        // Registering the same listener twice leaves a single map entry.
        synchronized (LOCK) {
            this.mUploadListenerMap.put(listener, null);
        }
    }

    public String getMessage() {
        return this.mMessage;
    }

    public String getSummary() {
        return this.mSummary;
    }

    public String getLinkText() {
        return this.mLinkText;
    }

    public abstract void forceRefresh();

    public abstract int getSyncPromptState();

    public abstract int getWaitUploadCount();

    public abstract void pause();

    public abstract void resume();

    public abstract void setSyncPromptState(int state);

    public int getStoppedState() {
        return 0;
    }

    /**
     * Until the first call, all three getters return null. An empty Optional from a subclass
     * becomes null, while the message string is stored exactly as returned.
     */
    protected void update() {
        this.mMessage = getMessageString();
        this.mSummary = getSummaryString().orElse(null);
        this.mLinkText = getLinkTextString().orElse(null);
    }

    protected abstract String getMessageString();

    protected abstract Optional<String> getLinkTextString();

    protected abstract Optional<String> getSummaryString();

    protected String getLocalMediaString(Resources resources, String[] projection, String selection) {
        MediaItemStr mediaItemStr = queryMediaItemCount(resources, projection, selection);
        String imageStr = mediaItemStr.imageStr;
        String videoStr = mediaItemStr.videoStr;
        // With 5 images and no videos, videoStr is null, so the image plural text is returned
        // alone. With only videos, the video text is returned. With neither, the result is an
        // empty string. Only when both strings exist and resources is non-null are they joined
        // through the two-type format.
        if (imageStr == null || videoStr == null || resources == null) {
            if (imageStr == null) {
                if (videoStr != null) {
                    imageStr = videoStr;
                } else {
                    GalleryLog.d(TAG, "imageStr and videoStr are null");
                    imageStr = "";
                }
            }
        } else {
            imageStr = resources.getString(R.string.local_media_count_two_type, new Object[]{imageStr, videoStr});
        }
        return imageStr;
    }

    /**
     * The projection must put the media type in column 0 and its count in column 1. A later row
     * with the same type overwrites the earlier count. A null cursor leaves both strings null.
     */
    private MediaItemStr queryMediaItemCount(Resources resources, String[] projection, String selection) {
        MediaItemStr mediaItemStr = new MediaItemStr();
        Cursor cursor = null;
        try {
            cursor = GalleryDatabaseUtils.query(GalleryMedia.URI, projection, selection, null, null);
            if (cursor == null) {
                return mediaItemStr;
            }
            int imageCount = 0;
            int videoCount = 0;
            // Each row holds a media type (1 = image, 3 = video) and its count
            while (cursor.moveToNext()) {
                int type = cursor.getInt(0);
                int count = cursor.getInt(1);
                if (type == 1) {
                    imageCount = count;
                } else if (type == 3) {
                    videoCount = count;
                } else {
                    GalleryLog.d(TAG, "invalid type:" + type);
                }
            }
            GalleryLog.d(TAG, "imgCount = " + imageCount + ";videoCount = " + videoCount);
            // A zero count leaves that string null, which tells getLocalMediaString to leave that
            // media type out.
            if (imageCount > 0) {
                mediaItemStr.imageStr = resources.getQuantityString(R.plurals.message_type_image, imageCount, new Object[]{Integer.valueOf(imageCount)});
            }
            if (videoCount > 0) {
                mediaItemStr.videoStr = resources.getQuantityString(R.plurals.message_type_video, videoCount, new Object[]{Integer.valueOf(videoCount)});
            }
            return mediaItemStr;
        } finally {
            // Runs on every path, including the early return on a null cursor and any exception
            // from the query or formatting.
            Utils.closeSilently(cursor);
        }
    }

    protected void notifyUploadStatus(int status) {
        Set<UploadListener> listeners;
        synchronized (LOCK) {
            // Callbacks run on a copy and outside the lock. Registrations made during dispatch
            // therefore cannot change the set being iterated, and a slow listener does not keep
            // other threads waiting on LOCK.
            listeners = new HashSet<>(this.mUploadListenerMap.keySet());
        }
        for (UploadListener listener : listeners) {
            listener.onStatusChanged(this, status);
        }
    }

    private static final Object LOCK;
    private static final int INPUT_TYPE_THREE = 3;
    private static final int UPLOAD_MAP_INITIAL_CAPACITY;

    static {
        LOCK = new Object();
        UPLOAD_MAP_INITIAL_CAPACITY = 3;
    }

    /**
     * Receives the manager that fired the event and the status value passed to notifyUploadStatus.
     */
    interface UploadListener {
        void onStatusChanged(AbsDataSyncManager absDataSyncManager, int status);
    }

    /**
     * Either field stays null when its count is zero or when the query returned no cursor.
     */
    protected static class MediaItemStr {
        String imageStr = null;
        String videoStr = null;
    }
}
