/*
 * Wipes HDC-synced data from the gallery database and resets the sync bookkeeping, running as an
 * async service unless a full-clone restore is finished or under way. handleMessage calls
 * clearDataBaseAndStatus, which does the work in this order: it stops the media syncer, raises the
 * clearing flag, calls clearHdcData, resets the sync time and state, lowers the flag and restarts
 * the syncer. clearHdcData deletes face rows first, then deletes or resets media rows, prunes
 * empty albums, resets album HDC columns, and drops stored sync preferences and download records.
 * It is public and static, so callers can run it without the service's flag handling.
 */
package com.huawei.gallery.photoshare.homestorage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.feature.galleryvision.basemodel.FaceFile;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.fullclone.FullCloneUtils;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryDownloadMedia;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.photoshare.powercontroll.DataSyncPowerManager;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.service.AsyncService;
import com.huawei.gallery.util.datautils.MediaSyncerHelper;

import java.util.List;

public class ClearHdcDataService extends AsyncService {
    private static final String TAG = LogTags.getHdcTag("ClearHdcDataService");
    /**
     * Matches the default upload albums: rows whose albumId is one of the two listed ids, or whose
     * relativeBucketId is the camera or screenshot bucket.
     */
    private static final String DEFAULT_UPLOAD_ALBUM_CLAUSE =
            "albumId IN ('default-album-1','default-album-2') OR "
            + "relativeBucketId IN ('"
            + PhotoShareUtils.CAMERA_RELATIVE_BUCKET_ID + "','"
            + PhotoShareUtils.SCREEN_SHOT_RELATIVE_BUCKET_ID + "')";
    /**
     * The logical negation of the clause above. Any album whose albumId and relativeBucketId are
     * both non-null falls under exactly one of the two clauses.
     */
    private static final String DEFAULT_UPLOAD_ALBUM_EXCLUDE_CLAUSE =
            "(albumId NOT IN ('default-album-1','default-album-2') AND "
            + "relativeBucketId NOT IN ('"
            + PhotoShareUtils.CAMERA_RELATIVE_BUCKET_ID + "','"
            + PhotoShareUtils.SCREEN_SHOT_RELATIVE_BUCKET_ID + "'))";
    /**
     * Created lazily by getInstance and never reset.
     */
    private static ClearHdcDataService sInstance;

    @Override
    protected String getServiceTag() {
        return TAG;
    }

    @Override
    protected void decorateMsg(Message msg, Intent intent, int requestCode) {
        msg.arg1 = requestCode;
        msg.obj = intent;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (FullCloneUtils.isFullCloneRestored() || FullCloneUtils.isFullCloneRestoring()) {
            GalleryLog.debug(TAG, "full clone restored or restoring,so no need clear hdc data");
            return true;
        }
        clearDataBaseAndStatus(this);
        return true;
    }

    /**
     * The syncer is stopped and the flag raised before any data is touched. If clearHdcData
     * throws, the flag stays true, and HdcDataCheckHelper.checkAndRemoveHdcData queues this
     * service again when it sees the flag.
     */
    private void clearDataBaseAndStatus(Context context) {
        GalleryLog.info(TAG, "clearDataBaseAndStatus start");
        if (context == null) {
            GalleryLog.error(TAG, "clearDataBaseAndStatus with empty context");
            return;
        }
        MediaSyncerHelper.terminateMediaSyncerService();
        HdcSyncStateUtils.setClearingHdcDataStatus(true);
        clearHdcData(context);
        // The sync time and state are reset only after the data is gone, and only then is the
        // clearing flag lowered.
        HdcSyncStateUtils.updateUpdatedTime(0);
        HdcSyncStateUtils.resetSyncState();
        HdcSyncStateUtils.setClearingHdcDataStatus(false);
        MediaSyncerHelper.startMediaSyncerService(context);
        GalleryLog.info(TAG, "clearDataBaseAndStatus ok");
    }

    /**
     * Can run on its own without the clearing flag or a syncer stop. A null context only logs and
     * returns.
     */
    public static void clearHdcData(Context context) {
        GalleryLog.info(TAG, "clearHdcData start");
        if (context == null) {
            GalleryLog.error(TAG, "clearHdcData with empty context");
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues resetValues = PhotoShareDataUtils.createDefaultHdcValues();
        // Runs before the HDC ids are deleted or reset below, as it looks the faces up by them.
        clearClassifyData(contentResolver);
        // Removes media rows with local_media_id -1 (the converter's HDC-only value) that have no
        // uniqueId. Rows with -1 that do have a uniqueId are kept, and if their hdc_unique_id is
        // positive they are reset by the next update.
        int deleteTemp = GalleryDatabaseUtils.delete(contentResolver, GalleryMedia.URI,
                "local_media_id = -1"
                        + " AND (uniqueId IS NULL OR uniqueId = '')", null);
        // Writes the default HDC values over every remaining row that still has a positive
        // hdc_unique_id.
        int updateNum = GalleryDatabaseUtils.update(contentResolver, GalleryMedia.URI, resetValues,
                "hdc_unique_id > 0", null);
        GalleryLog.info(TAG, "clearHdcData delete: " + deleteTemp + " update: " + updateNum);
        // The search index is cleared only when rows were deleted. A pass that only resets rows
        // leaves the index alone.
        if (deleteTemp > 0) {
            SearchFeatureWrapper.getInstanceInAppProcess(context).clearHdcDataIndex(context);
        }
        contentResolver.notifyChange(GalleryMedia.URI, null);
        // Runs after the deletion, so albums whose only media were HDC-only rows now count as
        // empty.
        clearEmptyAlbumData();

        // The same ContentValues object is used for both album updates. The first update sets
        // timeStamp and hdc to 0 on the default upload albums.
        ContentValues values = new ContentValues();
        values.put("timeStamp", System.currentTimeMillis());
        values.put("hdc", 0);
        int updateDefault = GalleryDatabaseUtils.update(contentResolver, GalleryAlbum.URI,
                values, DEFAULT_UPLOAD_ALBUM_CLAUSE, null);
        // Added only after the first update, so hdcUploadStatus is zeroed only on the non-default
        // albums. The default albums keep their upload status.
        values.put("hdcUploadStatus", 0);
        int updateExclude = GalleryDatabaseUtils.update(contentResolver, GalleryAlbum.URI, values,
                DEFAULT_UPLOAD_ALBUM_EXCLUDE_CLAUSE, null);
        GalleryLog.info(TAG, "updateAlbum: " + updateDefault + " exclude: " + updateExclude);
        contentResolver.notifyChange(GalleryAlbum.URI, null);

        SharePreferenceUtils.remove(GalleryUtils.getContext(), "SMART_STORE_SYNC_VERSION_KEY");
        // Drops download records with data_source 1.
        GalleryDatabaseUtils.delete(contentResolver, GalleryDownloadMedia.URI,
                "data_source = 1", null);
        DataSyncPowerManager.getInstance().clearPowerControlPreference();
        GalleryLog.info(TAG, "clearHdcData ok");
    }

    /**
     * Deletes face rows whose hash equals a positive hdc_unique_id in gallery_media, further
     * narrowed by the selection built for "face".
     */
    private static void clearClassifyData(ContentResolver resolver) {
        GalleryLog.info(TAG, "clearClassifyData start");
        GalleryDatabaseUtils.delete(resolver, FaceFile.URI, "hash in "
                + "(select hdc_unique_id"
                + " from gallery_media"
                + " where hdc_unique_id > 0) AND "
                + PhotoShareUtils.buildClearSelection("face"), null);
    }

    /**
     * Holds the album lock for the whole scan, and the finally block releases it even if a query
     * throws. An album is kept if its bucket still has media, or if emptyShow > 0 and hdc == 0.
     * For example, an empty album with emptyShow 1 and hdc 1 is deleted, while one with emptyShow
     * 1 and hdc 0 is kept.
     */
    private static void clearEmptyAlbumData() {
        GalleryAlbum.lockAlbum();
        try {
            List<GalleryAlbum> albums = GalleryAlbum.query("1=1", null, null);
            GalleryLog.info(TAG, "clearEmptyAlbumData " + albums.size() + " albums");
            for (int i = 0, size = albums.size(); i < size; i++) {
                String bucketId = albums.get(i).getValues().getAsString(
                        "relativeBucketId");
                List<GalleryMedia> medias = GalleryMediaUtils.query(
                        "relative_bucket_id=?", new String[]{bucketId}, null);
                if (medias.size() > 0 || (albums.get(i).getValues().getAsInteger(
                        "emptyShow") > 0
                        && albums.get(i).getValues().getAsInteger("hdc") == 0)) {
                    continue;
                }

                // Deletes by relativeBucketId, so every album row in that bucket goes at once. A
                // later album in the list with the same bucket then deletes 0 rows and logs
                // nothing.
                int deleted = GalleryAlbum.delete(
                        "relativeBucketId=?", new String[]{bucketId});
                if (deleted > 0) {
                    GalleryLog.info(TAG, "delete album with bucketId:" + bucketId);
                }
            }
        } finally {
            GalleryAlbum.unlockAlbum();
        }
    }

    /**
     * Synchronized lazy creation, so concurrent callers get the same instance.
     */
    public synchronized static AsyncService getInstance() {
        if (sInstance == null) {
            sInstance = new ClearHdcDataService();
        }
        return sInstance;
    }
}
