package com.huawei.gallery.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.service.AsyncService;

import java.io.File;
import java.util.List;

/**
 * Empties the recycle bin of what has stayed there longer than RecycleUtils.WAIT_DELETE_DAYS
 * days: a file kept only on this device is deleted with its row; a file the cloud also holds is
 * marked for deletion (recycleFlag -4), which the next cloud sync carries out.
 */
public class RecycleClearService extends AsyncService {
    private static final String TAG = LogTags.getRecycle("RecycleClearService");
    private static final int MSG_CLEAR = 1;
    private static final String EXTRA_NOTIFY = "notify";
    private static final String EXPIRED_CLAUSE = "recycleFlag IN (2, -1, 1) AND recycledTime > 0 AND recycledTime < ?";
    private static RecycleClearService sInstance;

    private static synchronized RecycleClearService getInstance() {
        if (sInstance == null) {
            sInstance = new RecycleClearService();
        }
        return sInstance;
    }

    public static void startRecycleClearService(Context context, boolean isExpiredOnly) {
        startRecycleClearService(context, isExpiredOnly, false);
    }

    /**
     * Starts a clear of the expired items. With isNotify the recycle bin's observers are told
     * when it is done, for a recycle bin that is on screen.
     */
    public static void startRecycleClearService(Context context, boolean isExpiredOnly, boolean isNotify) {
        if (context == null || !isExpiredOnly) {
            return;
        }
        getInstance().startAsyncService(context,
                new Intent(context, RecycleClearService.class).putExtra(EXTRA_NOTIFY, isNotify));
    }

    @Override
    protected String getServiceTag() {
        return "recycle clear thread";
    }

    @Override
    protected void decorateMsg(Message msg, Intent intent, int startId) {
        msg.what = MSG_CLEAR;
        msg.arg1 = (intent != null && intent.getBooleanExtra(EXTRA_NOTIFY, false)) ? 1 : 0;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != MSG_CLEAR) {
            return false;
        }
        int count = clearExpired(getContentResolver(), System.currentTimeMillis());
        GalleryLog.info(TAG, "cleared expired items: " + count);
        if (msg.arg1 == 1 && count > 0) {
            getContentResolver().notifyChange(GalleryMedia.URI, null);
        }
        return true;
    }

    /**
     * Clears the items recycled before now less the keeping time. Returns how many were cleared.
     */
    static int clearExpired(ContentResolver resolver, long now) {
        String[] args = new String[]{String.valueOf(now - RecycleUtils.RESTORE_DURATION_MAX)};
        List<GalleryMedia> expired = GalleryMediaUtils.query(EXPIRED_CLAUSE, args, null);
        int count = 0;
        for (GalleryMedia media : expired) {
            if (TextUtils.isEmpty(media.uniqueId)) {
                if (!TextUtils.isEmpty(media.data) && new File(media.data).exists() && !new File(media.data).delete()) {
                    GalleryLog.warning(TAG, "cannot delete recycled file");
                    continue;
                }
                RecycleUtils.deleteFile(media.localThumbPath, true);
                RecycleUtils.deleteFile(media.localBigThumbPath, false);
                count += media.delete(resolver);
            } else {
                ContentValues values = new ContentValues();
                values.put("recycleFlag", RecycleUtils.RECYCLE_FLAG_HARD_DELETE_UNSYNCED);
                values.put("dirty", DataBaseConstant.DIRTY_FLAG_DELETE);
                count += GalleryDatabaseUtils.update(resolver, GalleryMedia.URI, values, "_id = ?",
                        new String[]{String.valueOf(media.id)});
            }
        }
        return count;
    }
}
