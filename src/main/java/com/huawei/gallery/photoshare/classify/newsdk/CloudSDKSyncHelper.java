/*
 * Decides when classify sync (faces and face albums) may run and tracks its state.
 * startClassifySync applies switch, restore, download, clearing, busy and rate-limit checks, then
 * marks a sync running and hands off to CloudSDKHelper. onClassifySyncStop reports the per-type
 * results, and onClassifySyncEnd clears the running flag and reschedules a request that arrived
 * meanwhile. A main-looper handler turns delayed messages into startClassifySync calls.
 * compareAndUpdate and compareFaceAlbumAndUpdate rewrite local dirty and is_cloud flags before the
 * cloud sync runs.
 */
package com.huawei.gallery.photoshare.classify.newsdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.fullclone.FullCloneUtils;
import com.huawei.gallery.media.CloudLocalSyncService;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareConstants;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.MyPrinter;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloud SDK help class for photo share classify function.
 */
public class CloudSDKSyncHelper {
    /**
     * This is a correlated subquery that is true when a gallery_media row with the face's hash
     * satisfies the synced-item clause.
     */
    private static final String SELECT_MEDIA = "(select 1"
            + " from gallery_media where " + PhotoShareUtils.SYNCED_ITEM_CLAUSE
            + " and merge_face.hash = "
                + "gallery_media.hash )";

    /**
     * Selects local faces (is_cloud -1 or 0) whose photo is synced and whose tag has a non-empty
     * name; these are moved to the cloud state.
     */
    private static final String SELECT_LOCAL_TO_CLOUD = "is_cloud"
            + " in (-1,0) and exists "
            + SELECT_MEDIA
            + " and exists (select 1 from merge_tag"
                    + " where (tag_name IS NOT NULL AND "
                    + "tag_name != '') and "
                    + "merge_face.tag_id = "
                    + "merge_tag.tag_id )";

    /**
     * The inverse of the previous query: cloud faces with a unique_id whose synced photo or named
     * tag no longer exists; these are moved back to local.
     */
    private static final String SELECT_CLOUD_TO_LOCAL = "is_cloud=? "
                    + " and (unique_id IS NOT NULL AND unique_id"
                    + " != '') and (not exists " + SELECT_MEDIA + " or not exists (select 1 from "
                    + "merge_tag where (tag_name"
                    + " IS NOT NULL AND tag_name != '') and "
                    + "merge_face.tag_id = merge_tag."
                    + "tag_id ))";

    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudFaceTag("NewCloudSDKSyncHelper"));
    private static final Object FACE_SYNC_FLAG_LOCK = new Object();
    /**
     * This flag is true from beginSync until onClassifySyncEnd. Its readers and writers here are
     * class-synchronized, except onClassifySyncStop.
     */
    private static boolean sIsClassifySyncing = false;
    private static boolean sIsClassifySyncPending = false;
    /**
     * Set when a sync stop is reported and cleared by every new start. The 15-second rate limit
     * applies only while it is true.
     */
    private static boolean sIsSyncClassifySuccess = false;
    private static long sLastSyncClassifyTime = 0;
    private static boolean sIsNeedFaceSync = false;

    /**
     * Whether a classify sync is running.
     */
    public static synchronized boolean isNewCloudSdkSyncWorking() {
        return sIsClassifySyncing;
    }

    /**
     * Start classify sync Delay.
     */
    public static void startClassifySyncDelay(long delay) {
        LOG.i("startClassifySyncDelay " + delay);
        // Removing the message first collapses repeated calls into one pending start, with the
        // timer restarted at the latest delay.
        sMainLoopHandler.removeMessages(MSG_START_CLASSIFY_SYNC);
        sMainLoopHandler.sendEmptyMessageDelayed(MSG_START_CLASSIFY_SYNC, delay);
    }

    public static void startClassifyAsync(int type) {
        LOG.i("startClassifyAsync type=" + type);
        // Type 1 and unknown types map to the all-types message. Its value equals
        // MSG_START_CLASSIFY_SYNC, so removing one also removes the other.
        int msgType = MSG_START_ALL_CLASSIFY_SYNC_ASYNC;
        switch (type) {
            case 2:
                msgType = MSG_START_ALBUMTAG_CLASSIFY_SYNC_ASYNC;
                break;

            case 3:
                msgType = MSG_START_FACE_CLASSIFY_SYNC_ASYNC;
                break;

            case 1:
            default:
                break;
        }

        sMainLoopHandler.removeMessages(msgType);
        sMainLoopHandler.sendEmptyMessageDelayed(msgType, DEFAULT_DELAY);
    }

    public static void startClassifySync(int type) {
        // This overload always applies the transfer check and the rate limit.
        startClassifySync(true, type);
    }

    /**
     * Main used interface to start sync, checks the cloud switch and the current sync state.
     */
    public synchronized static void startClassifySync(boolean checkBoth, int type) {
        LOG.i("startClassifySync type=" + type);
        if (!PhotoShareUtils.isCloudPhotoSwitchOpen() || CloudAlbumSdkHelper.isHiCloudVersionTooLow()) {
            return;
        }

        if (FullCloneUtils.isFullCloneRestoring()) {
            LOG.d("full clone is restoring, so no need startClassifySync!");
            return;
        }

        // When data has not been transferred yet, the call requests a smart album sync instead and
        // returns. It does not schedule a retry itself.
        if (checkBoth && !CloudAlbumSdkHelper.isAlreadyTransfer()) {
            LOG.i("startClassifySync need to download data first.");
            CloudAlbumSyncHelper.getsInstance().startSmartAlbumSync(40);
            return;
        }

        if (CloudLocalSyncService.isGeneralAlbumSyncDownloading()) {
            LOG.i("general album sync now,so startClassifySync pending");
            // During a general album download, the request is kept only as the face-sync flag, not
            // as a pending sync.
            setNeedFaceSyncFlag(true);
            return;
        }

        if (CloudAlbumSyncHelper.getsInstance().getClearingCloudDataStatus()) {
            // This retries after 1000 ms through the handler. That message maps to type 1, so a
            // type-3 request delayed here comes back as a sync of both types.
            startClassifySyncDelay(MSG_START_CLASSIFY_SYNC_TIME);
            return;
        }

        if (sIsClassifySyncing) {
            LOG.i("startClassifySync pending ...");
            // A request during a running sync is kept as one boolean; its type is lost, and the
            // later restart is a type-1 sync.
            sIsClassifySyncPending = true;
            return;
        }
        long timeNow = 0;
        if ((checkBoth && sIsSyncClassifySuccess)) {
            timeNow = System.currentTimeMillis();
            long millis = timeNow - sLastSyncClassifyTime;
            // if receive a sync message and last sync less than 15 seconds, refuse to sync
            if (millis < MIN_SYNC_INTERVAL && millis > 0) {
                LOG.i("Sync classify too often");
                return;
            }
        }

        if (CloudAlbumSyncHelper.getsInstance().isBlockSyncing()) {
            return;
        }

        // timeNow is 0 when the rate-limit branch was skipped, so the last sync time is then kept
        // unchanged.
        beginSync(type);
        resetVariable(timeNow);
    }

    private static void beginSync(int type) {
        sIsClassifySyncing = true;
        CloudSDKHelper.startClassifySync(type);
    }

    private static void resetVariable(long timeNow) {
        sIsSyncClassifySuccess = false;
        if (timeNow != 0) {
            sLastSyncClassifyTime = timeNow;
        }

        LOG.i("startClassifySync end");
    }

    /**
     * Classify data sync callback.
     * @param dataTypeList dataTypes.
     * @param resultList the sync state about dataTypes
     */
    public static void onClassifySyncStop(List<String> dataTypeList, List<String> resultList) {
        if (dataTypeList == null || resultList == null) {
            LOG.e("in onClassifySyncStop : dataTypeList is null or resultList is null");
            return;
        }

        LOG.i("=== onClassifySyncStop ===");
        // Only as many pairs as the shorter list holds are logged.
        int length = dataTypeList.size() > resultList.size() ? resultList.size() : dataTypeList.size();
        for (int i = 0; i < length; ++i) {
            LOG.i("onClassifySyncStop " + dataTypeList.get(i) + " resultCode=" + resultList.get(i));
        }

        // Success is set regardless of the result codes, which arms the rate limit for the next
        // checked start.
        sIsSyncClassifySuccess = true;
        try {
            CloudSDKHelper.stopClassifySync(dataTypeList, resultList);
        } catch (Exception exception) {
            LOG.e("onClassifySyncStop error");
        }
    }

    /**
     * Stops Classify Sync.
     */
    public static void stopClassifySync() {
        // This reports both types as finished with code 0 without going through a listener chain.
        List<String> list = new ArrayList<>(2);
        List<String> resultList = new ArrayList<>(2);
        list.add("face");
        list.add("atlastag");
        resultList.add(Integer.toString(0));
        resultList.add(Integer.toString(0));
        onClassifySyncStop(list, resultList);
    }

    /**
     * Classify data sync End.
     */
    public static synchronized void onClassifySyncEnd() {
        LOG.i("=== onClassifySyncEnd ===");
        sIsClassifySyncing = false;

        if (sIsClassifySyncPending) {
            sIsClassifySyncPending = false;
            LOG.i("restart classify sync delay for pending");
            // The pending request restarts 10 seconds later as a type-1 sync through the handler.
            startClassifySyncDelay(10 * 1000);
        }
    }

    /**
     * Compare GalleryFace and update dirty, is_cloud state.
     */
    public static void compareAndUpdate() {
        LOG.i("compareAndUpdate begin");
        long now =  System.currentTimeMillis();
        // Step 1 deletes local faces whose photo hash is gone from gallery_media.
        int count = GalleryFace.delete("is_cloud in (-1,0) and hash not in "
                + "(select distinct hash from gallery_media)", null);
        LOG.i("galleryFace delete count " + count);

        ContentValues values = new ContentValues();
        values.put("dirty", 4);
        // Step 2 marks cloud faces with a unique_id whose hash is gone as dirty 4.
        count = GalleryFace.update(values, "is_cloud=?  and (unique_id IS NOT NULL AND "
                + "unique_id != '') and hash not in "
                + "(select distinct hash from gallery_media)",
                new String[]{String.valueOf(1)});
        LOG.i("galleryFace update cloud data dirty count " + count);

        values.clear();
        values.put("is_cloud", 1);
        values.put("dirty", 1);
        // This step runs before the final reset: rows moved to is_cloud 1 here no longer match
        // "is_cloud in (-1,0)", so they keep dirty 1.
        count = GalleryFace.update(values, SELECT_LOCAL_TO_CLOUD, null);
        LOG.i("galleryFace update local to cloud count " + count);

        values.clear();
        values.put("is_cloud", 0);
        values.put("dirty", 4);
        // Rows moved back to local get dirty 4, which the final step's "dirty in (1,2)" does not
        // touch.
        count = GalleryFace.update(values, SELECT_CLOUD_TO_LOCAL, new String[]{String.valueOf(1)});
        LOG.i("galleryFace update cloud to local count " + count);

        values.clear();
        values.put("dirty", 0);
        count = GalleryFace.update(values, "is_cloud in (-1,0) and  dirty in (1,2)", null);
        LOG.i("galleryFace update local data dirty count " + count);

        LOG.i("compareAndUpdate end. time=" + (System.currentTimeMillis() - now));
    }

    /**
     * Compare face albums by tag name and update their dirty state.
     */
    public static void compareFaceAlbumAndUpdate() {
        LOG.i("compareFaceAlbumAndUpdate begin");
        long now = System.currentTimeMillis();
        // Albums are processed local first, then cloud, using the is_cloud values defined below.
        updateSameTagName(LOCAL_ALBUM);
        updateSameTagName(CLOUD_ALBUM);

        ContentValues values = new ContentValues();
        values.clear();
        values.put("dirty", 2);
        // Named albums that have a unique_id and are still dirty 1 are raised to dirty 2.
        GalleryFaceAlbum.update(values, "(unique_id IS NOT NULL AND "
                + "unique_id != '') and (tag_name IS NOT NULL AND "
                + "tag_name != '') and dirty = 1", null);
        LOG.i("compareFaceAlbumAndUpdate end. time=" + (System.currentTimeMillis() - now));
    }

    private static void updateSameTagName(int isCloud) {
        String[] selectArgs = new String[1];
        selectArgs[0] = String.valueOf(isCloud);
        Cursor cursor = null;
        try {
            Uri uri = PhotoShareConstants.QUERY_SAME_TAGNAME_URI.buildUpon().build();
            cursor = GalleryUtils.getContext().getContentResolver()
                    .query(uri, null, null, selectArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String tagName = cursor.getString(0);
                    String groupTag = cursor.getString(1);
                    ContentValues values = new ContentValues();
                    values.put("dirty", 2);
                    values.put("group_tag", groupTag);
                    // Each album sharing this name but holding a different group_tag is moved to
                    // this group_tag and marked dirty 2.
                    int count = GalleryFaceAlbum.update(values, "tag_name =? and "
                            + "group_tag != ?", new String[]{tagName, groupTag});
                    LOG.i("updateSameTagName:" + groupTag + " " + isCloud + " " + count);
                }
            }
        } catch (Exception e) {
            // Any failure stops the scan at that row and is only logged; the cursor is still
            // closed.
            LOG.e("updateSameTagName error");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * get need face sync flag.
     */
    public static boolean getNeedFaceSyncFlag() {
        synchronized (FACE_SYNC_FLAG_LOCK) {
            return sIsNeedFaceSync;
        }
    }

    /**
     * Set need face sync flag, this flag will change to true
     * in the status of updating general albums.
     */
    public static void setNeedFaceSyncFlag(boolean flag) {
        synchronized (FACE_SYNC_FLAG_LOCK) {
            sIsNeedFaceSync = flag;
        }
    }

    /**
     * This value is a delay in milliseconds, not a message code; it is the retry delay used while
     * cloud data is being cleared.
     */
    private static final int MSG_START_CLASSIFY_SYNC_TIME = 1000;
    /**
     * This code shares the value 1000 with MSG_START_ALL_CLASSIFY_SYNC_ASYNC, so both are handled
     * as type 1.
     */
    private static final int MSG_START_CLASSIFY_SYNC = 1000;
    private static final int MSG_START_ALBUMTAG_CLASSIFY_SYNC_ASYNC = 1002;
    private static final int MSG_START_FACE_CLASSIFY_SYNC_ASYNC = 1001;
    private static final int MSG_START_ALL_CLASSIFY_SYNC_ASYNC = 1000;

    private static final long DEFAULT_DELAY = 500;
    /**
     * 15 seconds, the minimum gap between two rate-limited starts.
     */
    private static final long MIN_SYNC_INTERVAL = 15 * 1000;
    private static final int CLOUD_ALBUM = 1;
    private static final int LOCAL_ALBUM = 0;

    /**
     * Messages are handled on the main thread, and each handled message calls the
     * class-synchronized startClassifySync with the transfer check enabled.
     */
    private static Handler sMainLoopHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                LOG.e("empty msg");
                return;
            }
            int type = 1;
            switch (msg.what) {
                // same value as MSG_START_ALL_CLASSIFY_SYNC_ASYNC
                case MSG_START_CLASSIFY_SYNC:
                    type = 1;
                    break;
                case MSG_START_ALBUMTAG_CLASSIFY_SYNC_ASYNC:
                    type = 2;
                    break;
                case MSG_START_FACE_CLASSIFY_SYNC_ASYNC:
                    type = 3;
                    break;
                // Message codes other than the three known values are ignored.
                default:
                    return;
            }
            startClassifySync(true, type);
        }
    };
}
