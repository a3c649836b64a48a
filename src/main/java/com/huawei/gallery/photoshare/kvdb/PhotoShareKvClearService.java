/*
 * Runs a background pass that feeds every stored key record to a chain of KvDataCleaner objects,
 * started at most once per seven days. startPhotoShareKvClearService checks the last finish time
 * in shared preferences and starts the service through a static singleton. handleMessage then
 * reads KvKeyDatabase records in pages of 200, then the keys of the PS store, then the default
 * store's keys when the media library is enabled. Before each page and each key it requires
 * charging, an acceptable battery level, the screen off and no forced stop. Otherwise it stops the
 * cleaners and breaks out of that loop. The finish time is recorded at the end of handleMessage,
 * even after an interrupted pass.
 */
package com.huawei.gallery.photoshare.kvdb;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.data.KvKey;
import com.huawei.gallery.database.KvKeyDatabase;
import com.huawei.gallery.phonestatus.PhoneState;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.service.AsyncService;

import java.io.File;

public class PhotoShareKvClearService extends AsyncService {
    private static final String TAG = LogTags.getAppTag("PhotoShareKvClearService");
    private static final String DB_PATH = PhotoShareUtils.getPhotoShareDataBasePath() + File.separator;
    private static final String DB_NAME = "photoshare.db";
    private static final String DB_NAME_FOR_YEAR = "photoshare_year.db";
    /**
     * 604800000 ms is seven days (7 × 24 × 3600 × 1000).
     */
    private static final long CLEAR_GAP_TIME = 604800000L;
    private static final int BATCH_QUERY_COUNT = 200;
    private static final String PREFERENCE_KEY_LAST_CLEAR_TIME = "lastClearTime";
    private static PhotoShareKvClearService sInstance;

    private KvDataCleaner mKvDataCleaner;
    /**
     * Set when a start command is accepted and cleared when the pass ends or the service stops
     * itself; start commands arriving while it is set are ignored.
     */
    private boolean mIsHashJob = false;
    /**
     * Set by onDestroy and cleared by each accepted start command; isRunnable reads it between
     * keys.
     */
    private boolean mIsForceStop = false;

    public static void startPhotoShareKvClearService(Context context) {
        if (context == null) {
            GalleryLog.debug(TAG, "context is null");
            return;
        }
        // A missing value reads as 0, so the first call always passes the gap check.
        long lastClearTime = SharePreferenceUtils.getLong(null, PREFERENCE_KEY_LAST_CLEAR_TIME, 0);
        long span = System.currentTimeMillis() - lastClearTime;
        if (span <= CLEAR_GAP_TIME) {
            GalleryLog.debug(TAG, "just over " + span + " ms, no need kv clear service again");
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, PhotoShareKvClearService.class);
        getInstance().startAsyncService(intent);
    }

    public static void stopPhotoShareKvClearService(Context context) {
        if (context == null) {
            GalleryLog.debug(TAG, "context is null");
            return;
        }
        getInstance().stopAsyncService();
    }

    public static synchronized AsyncService getInstance() {
        if (sInstance == null) {
            sInstance = new PhotoShareKvClearService();
        }
        return sInstance;
    }

    @Override
    protected void decorateMsg(Message msg, Intent data, int startId) {
        // The start id travels as msg.what and the intent as msg.obj.
        msg.what = startId;
        msg.obj = data;
    }

    @Override
    public void onCreate() {
        GalleryLog.debug(TAG, "--schedule-- PhotoShareKvClearService onCreate");
        super.onCreate();
    }

    /**
     * Builds the chain once: MediaLibraryKvCleaner (only when the media library is enabled), then
     * FilePathKvCleaner, then PathKvCleaner, which ends the chain with a null next.
     */
    private synchronized KvDataCleaner ensureDataCleaner() {
        if (mKvDataCleaner != null) {
            return mKvDataCleaner;
        }
        PathKvCleaner last = new PathKvCleaner(this, null);
        KvDataCleaner next = new FilePathKvCleaner(this, last);
        if (KvFactory.isMediaLibraryEnabled()) {
            mKvDataCleaner = new MediaLibraryKvCleaner(this, next);
        } else {
            mKvDataCleaner = next;
        }
        return mKvDataCleaner;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mIsHashJob) {
            return Service.START_NOT_STICKY;
        } else {
            mIsHashJob = true;
        }
        mIsForceStop = false;
        GalleryLog.debug(TAG, "--schedule-- [onStartCommand] PhotoShareKvClearService");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        mIsForceStop = true;
        GalleryLog.debug(TAG, "--schedule-- PhotoShareKvClearService onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Stopping here records no finish time, so the next start request is not held back by the
        // seven-day gap.
        if (isNeedStopServiceSelf()) {
            mIsHashJob = false;
            stopSelf();
            return true;
        }
        // The count is read once. Records added during the pass beyond it are not visited, and a
        // page at an offset past the end is simply empty.
        int count = KvKeyDatabase.getInstance(this).getCount();
        for (int i = 0; i < count; i += BATCH_QUERY_COUNT) {
            if (!isRunnable()) {
                stopTasks();
                break;
            }
            for (KvKey kvKey : KvKeyDatabase.getInstance(this).query(i, BATCH_QUERY_COUNT)) {
                // This break leaves only the inner loop; the outer loop checks again, calls
                // stopTasks again and breaks.
                if (!isRunnable()) {
                    stopTasks();
                    break;
                }
                if (kvKey != null && !TextUtils.isEmpty(kvKey.key)) {
                    ensureDataCleaner().startClean(kvKey);
                }
            }
        }

        for (String uniqueKey : KvFactory.get(Kvdb.PS).getKeys()) {
            if (!isRunnable()) {
                stopTasks();
                break;
            }
            // PS keys are used as both key and info, so PathKvCleaner reads the key text itself as
            // the path.
            ensureDataCleaner().startClean(new KvKey(uniqueKey, uniqueKey));
        }

        if (KvFactory.isMediaLibraryEnabled()) {
            for (String key : KvFactory.get().getKeys()) {
                if (!isRunnable()) {
                    stopTasks();
                    break;
                }
                // Info is empty, so PathKvCleaner.isSupported rejects these keys.
                ensureDataCleaner().startClean(new KvKey(key, ""));
            }
        }

        clearFinish();
        return true;
    }

    private boolean isNeedStopServiceSelf() {
        if (!getRunningPermission()) {
            GalleryLog.debug(TAG, "no running permission");
            return true;
        }
        if (mIsForceStop) {
            GalleryLog.debug(TAG, "PhotoshareKvClear service force stop");
            return true;
        }
        if (!isDbFileExist()) {
            GalleryLog.debug(TAG, "photoShareKv database is not exit");
            return true;
        }
        return false;
    }

    /**
     * All three phone conditions must hold together.
     */
    private boolean getRunningPermission() {
        return PhoneState.isChargeIn(this)
                && PhoneState.isBatteryLevelOk(this)
                && PhoneState.isScreenOff(this);
    }

    boolean isRunnable() {
        return getRunningPermission() && !mIsForceStop;
    }

    private boolean isDbFileExist() {
        File dbFile = new File(DB_PATH + DB_NAME);
        File dbYearFile = new File(DB_PATH + DB_NAME_FOR_YEAR);
        // The pass runs only when both database files exist.
        return dbFile.exists() && dbYearFile.exists();
    }

    void stopTasks() {
        ensureDataCleaner().stopTasks();
    }

    /**
     * Records the finish time that startPhotoShareKvClearService compares against, then clears the
     * job flag so a later start is accepted.
     */
    private void clearFinish() {
        SharePreferenceUtils.putLong(null, PREFERENCE_KEY_LAST_CLEAR_TIME,
                System.currentTimeMillis());
        mIsHashJob = false;
        stopSelf();
    }

    @Override
    protected String getServiceTag() {
        return "PhotoShareKvClearService thread";
    }
}
