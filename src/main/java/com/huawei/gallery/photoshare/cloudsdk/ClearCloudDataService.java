/*
 * Clears gallery cloud data on request as an AsyncService: decorateMsg stores each start intent in
 * a Message, and handleMessage passes it to onHandleIntent, which picks a clearing routine by the
 * intent's action. Closing the cloud switch clears database rows and resets sync status. Logging
 * out does the same, also clears account-bound fields, and removes the thumbnail, lcd, download
 * and head-picture folders. The clear-data action removes only those folders, and closing the
 * share switch removes the share tables. A static field records the worker thread so that a new
 * request first joins the previous one, and the data-clearing flag in CloudAlbumSdkCallbackUtils
 * is raised around the work. The static clearRedundancyData separately removes local_media_id = -1
 * rows whose file is missing.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Message;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.gadget.FaCardInfoNotify;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.classify.ImageCollectionFile;
import com.huawei.gallery.feature.galleryvision.basemodel.FaceFile;
import com.huawei.gallery.feature.galleryvision.basemodel.TagFile;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.fullclone.FullCloneUtils;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryCategoryInfo;
import com.huawei.gallery.media.GalleryCloudAlbumVersion;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryDownloadMedia;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.gallery.media.GalleryShareReceiver;
import com.huawei.gallery.media.GalleryTagFileInfo;
import com.huawei.gallery.media.GalleryTagInfo;
import com.huawei.gallery.media.GalleryTagVersion;
import com.huawei.gallery.media.GalleryTvShareUtils;
import com.huawei.gallery.media.LocalSyncToken;
import com.huawei.gallery.photoshare.classify.GalleryFaceState;
import com.huawei.gallery.photoshare.classify.GalleryFaceUpdateUtils;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.photoshare.classify.newsdk.CloudSyncSdkHelper;
import com.huawei.gallery.photoshare.kvdb.KvWrapper;
import com.huawei.gallery.photoshare.powercontroll.DataSyncPowerManager;
import com.huawei.gallery.photoshare.utils.CloudDisableManager;
import com.huawei.gallery.photoshare.utils.PhotoAlbumUploadHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.service.AsyncService;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.GalleryFileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This service is used to manage to clear cloud data. When the cloud switch changes to close
 * gallery should clear all cloud data
 */
public class ClearCloudDataService extends AsyncService {
    /**
     * Actions handled by onHandleIntent; an intent with any other action still raises and lowers
     * the clearing flag but clears nothing.
     */
    public static final String CLOUD_ALBUM_SWITCH_CLOSED_ACTION =
            "com.huawei.gallery.photoshare.action.CLOUD_ALBUM_CLOSE";
    public static final String SHARE_ALBUM_SWITCH_CLOSED_ACTION =
            "com.huawei.gallery.photoshare.action.SHARE_ALBUM_CLOSE";
    public static final String CLOUD_CLEAR_DATA_ACTION =
            "com.huawei.gallery.photoshare.action.CLEAR_DATA";
    public static final String CLOUD_ACCOUNT_LOGOUT_ACTION =
            "com.huawei.gallery.photoshare.action.ACCOUNT_LOGOUT";

    private static final String TAG = LogTags.getCloudTag("ClearCloudDataService");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    private static ClearCloudDataService sInstance = null;
    /**
     * Thread that ran the latest request; it is never reset to null, and joining a thread that has
     * already ended returns at once.
     */
    private static Thread sWorkingThread = null;

    /**
     * Matches the two default upload albums by id, or the camera and screenshot buckets by
     * relativeBucketId.
     */
    private static final String DEFAULT_UPLOAD_ALBUM_CLAUSE =
            "albumId IN ('default-album-1','default-album-2') OR relativeBucketId IN ('"
            + PhotoShareUtils.CAMERA_RELATIVE_BUCKET_ID + "','" + PhotoShareUtils.SCREEN_SHOT_RELATIVE_BUCKET_ID
            + "')";

    /**
     * Complement of DEFAULT_UPLOAD_ALBUM_CLAUSE for rows whose albumId and relativeBucketId are
     * not null, so these albums get uploadStatus reset on top of the shared album values.
     */
    private static final String DEFAULT_UPLOAD_ALBUM_EXCLUDE_CLAUSE =
            "(albumId NOT IN ('default-album-1','default-album-2') AND relativeBucketId NOT IN ('"
            + PhotoShareUtils.CAMERA_RELATIVE_BUCKET_ID + "','" + PhotoShareUtils.SCREEN_SHOT_RELATIVE_BUCKET_ID
            + "'))";
    /**
     * Gives the count to query every time
     */
    private static final int CLEAR_REDUNDANCY_DATA_BATCH = 200;

    @Override
    protected String getServiceTag() {
        return TAG;
    }

    @Override
    protected void decorateMsg(Message msg, Intent intent, int startId) {
        // The start id goes in arg1 and the intent in obj; handleMessage reads only obj.
        msg.arg1 = startId;
        msg.obj = intent;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A message without an Intent is still reported as handled by returning true.
        if (msg.obj instanceof Intent) {
            onHandleIntent((Intent) msg.obj);
        }
        return true;
    }

    private void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Nothing is cleared while a full-clone restore is running or after it has finished.
        if (FullCloneUtils.isFullCloneRestored() || FullCloneUtils.isFullCloneRestoring()) {
            GalleryLog.debug(TAG, "full clone restored or restoring,so no need clear cloud data");
            return;
        }
        /* wait for the previous clearing thread to finish before clearing again */
        if (sWorkingThread != null && sWorkingThread != Thread.currentThread()) {
            long t = System.currentTimeMillis();
            try {
                LOG.i("wait to Join thread.");
                // Blocks until the earlier clearing thread ends; if this wait is interrupted, the
                // failure is logged and the new clearing goes ahead anyway.
                sWorkingThread.join();
            } catch (InterruptedException e) {
                LOG.e("Join thread failed.");
            }
            LOG.i("Join thread done. cost time: " + (System.currentTimeMillis() - t));
        }
        // Recorded before any work starts, so the next request arriving on another thread waits
        // for this one.
        sWorkingThread = Thread.currentThread();

        String action = intent.getAction();
        LOG.i("request action :" + action);
        // The flag is raised for every action, unknown ones included, and lowered only after the
        // chosen routine returns.
        CloudAlbumSdkCallbackUtils.setDataClearingState(true);
        if (CLOUD_ALBUM_SWITCH_CLOSED_ACTION.equals(action)) {
            clearDataBaseAndStatus(false);
            notifyClearCloudData();
        } else if (CLOUD_ACCOUNT_LOGOUT_ACTION.equals(action)) {
            // Logout passes true, so the transfer_state preference and the expand column are also
            // reset, and it then removes the local thumbnail folders as well.
            clearDataBaseAndStatus(true);
            clearThumb();
            notifyClearCloudData();
        } else if (CLOUD_CLEAR_DATA_ACTION.equals(action)) {
            clearThumb();
        } else if (SHARE_ALBUM_SWITCH_CLOSED_ACTION.equals(action)) {
            clearShareData();
        } else {
            GalleryLog.doNothing();
        }
        CloudAlbumSdkCallbackUtils.setDataClearingState(false);
        LOG.i("HandleIntent end");
    }

    private void notifyClearCloudData() {
        FaCardInfoNotify.changeCloudState(1);
    }

    private void clearDataBaseAndStatus(boolean clearCloudAccount) {
        // All three syncs are ended before the clearing-status flag is raised and any rows are
        // touched.
        CloudAlbumSdkHelper.endSyncGeneral();
        CloudAlbumSdkHelper.endSyncShare();
        CloudAlbumSdkHelper.endSyncSmart();

        CloudAlbumSyncHelper.getsInstance().setClearingCloudDataStatus(true);
        CloudAlbumSdkCallbackUtils.clearCloudSyncTempData();
        clearCloudData(clearCloudAccount);

        // After the rows are cleared, the sync state is reset so the next sync is a first sync
        // with an updated time of 0 and no upload continuation.
        CloudSyncState.setFirstSync(true);
        CloudSyncState.setUploadContinue(false);
        CloudSyncState.updateUpdatedTime(0);
        PhotoShareUtils.hasNeverSynchronizedCloudData();
        CloudAlbumSyncHelper.getsInstance().setClearingCloudDataStatus(false);
        // Afterwards the disable dialog is set to show again, and the save-original status and the
        // face sync status are reset to 0.
        CloudDisableManager.getInstance().saveIsShouldShowDisableDialog(this, true);
        CloudDisableManager.getInstance().updateSaveOriginalStatus(0, 0, 0);
        GalleryFaceUpdateUtils.allowResetOptimizeFieldsOnMergeTag();
        GalleryFaceUtils.clearNotInNormalSetMergeFaceDataAsync(0);
        GalleryFaceState.getInstance().setFaceSyncStatus(0);
    }

    private void clearShareInfoData() {
        // Share info is deleted first, and if the account has a TV and HiCloud is logged in, the
        // TV share album is inserted again asynchronously before the file and receiver tables are
        // emptied.
        GalleryLog.debug(TAG, "clearShareInfoData enter>> " + GalleryTvShareUtils.isAccountHasTv());
        GalleryDatabaseUtils.delete(getContentResolver(), GalleryShareInfo.URI, null, null);
        if (GalleryTvShareUtils.isAccountHasTv() && PhotoShareUtils.isHiCloudLogin()) {
            GalleryTvShareUtils.insertTvShareAlbumAsync();
        }

        GalleryDatabaseUtils.delete(getContentResolver(), GalleryShareFileInfo.URI, null, null);
        GalleryDatabaseUtils.delete(getContentResolver(), GalleryShareReceiver.URI, null, null);
    }

    /**
     * Clears the cloud data: deletes cloud-only media, resets the cloud fields of synced media,
     * resets the cloud state of albums and removes share, tag, download and classify data.
     */
    private void clearCloudData(boolean clearCloudAccount) {
        CloudAlbumSyncHelper.getsInstance().resetSyncState();
        CloudAlbumIdUtils.clearAlbumIdMap();
        // cloudValues (true) is later written to rows with a positive hdc_unique_id, and
        // localValues (false) to rows with a local copy.
        ContentValues cloudValues = PhotoShareDataUtils.createDefaultCloudValues(true);
        ContentValues localValues = PhotoShareDataUtils.createDefaultCloudValues(false);

        if (clearCloudAccount) {
            CloudAlbumSdkCallbackUtils.setPreferenceValue("cloud_state", "transfer_state", false);

            // On logout the expand column is also nulled in both value sets, so both media updates
            // below clear it.
            cloudValues.putNull("expand");
            localValues.putNull("expand");
        }

        GalleryDatabaseUtils.delete(getContentResolver(), GalleryCloudAlbumVersion.URI, null, null);

        // Rows with local_media_id -1 and no positive hdc_unique_id are deleted outright, and
        // their count decides whether the search index is cleared.
        int deletedLocalItemsCount = GalleryDatabaseUtils.delete(getContentResolver(), GalleryMedia.URI,
                "local_media_id = -1 AND hdc_unique_id <= 0", null);

        // clear part of cloud data
        String selection = "(local_media_id > 0 OR local_media_id = -3 ) AND (hdc_unique_id <= 0)";

        // Rows whose local_media_id is positive or -3, limited to synced items, keep their row but
        // get the local default values.
        GalleryDatabaseUtils.update(getContentResolver(), GalleryMedia.URI, localValues,
                selection + " AND " + PhotoShareUtils.SYNCED_ITEM_CLAUSE, null);

        // reset the cloud fields of media that have a hdc unique id
        selection = "hdc_unique_id > 0 AND " + PhotoShareUtils.SYNCED_ITEM_CLAUSE;
        GalleryDatabaseUtils.update(getContentResolver(), GalleryMedia.URI, cloudValues, selection, null);
        // The search cloud index is cleared only when cloud-only rows were deleted; e.g. 0
        // deletions leave the index untouched.
        if (deletedLocalItemsCount > 0) {
            SearchFeatureWrapper.getInstanceInAppProcess(this).clearCloudDataIndex(this);
        }
        // Observers are notified once, after the delete and both updates of the media table.
        getContentResolver().notifyChange(GalleryMedia.URI, null);

        // delete the albums that have no media left
        clearEmptyAlbumData();

        // update the default upload album data
        ContentValues values = new ContentValues();
        // The same dirty flag, fresh timestamp and cloud value of 0 go to both album groups.
        values.put("dirty", 1);
        values.put("timeStamp", System.currentTimeMillis());
        values.put("cloud", 0);
        GalleryDatabaseUtils.update(getContentResolver(), GalleryAlbum.URI, values, DEFAULT_UPLOAD_ALBUM_CLAUSE, null);
        // uploadStatus is put only after the first update, so the default upload albums keep their
        // upload status while all other albums get 0.
        values.put("uploadStatus", 0);
        GalleryDatabaseUtils.update(getContentResolver(), GalleryAlbum.URI, values, DEFAULT_UPLOAD_ALBUM_EXCLUDE_CLAUSE,
                null);
        getContentResolver().notifyChange(GalleryAlbum.URI, null);

        PhotoAlbumUploadHelper.getInstance().setSyncAll(0, true);

        // clear local download history of cloud
        CloudAlbumSdkHelper.deleteDownloadHistoryAll(63);

        // clear all shareInfo data
        clearShareInfoData();
        // The category, tag, tag file and tag version tables are emptied completely, while
        // download rows are removed only where data_source is 0.
        GalleryDatabaseUtils.delete(getContentResolver(), GalleryCategoryInfo.URI, null, null);
        GalleryDatabaseUtils.delete(getContentResolver(), GalleryTagInfo.URI, null, null);
        GalleryDatabaseUtils.delete(getContentResolver(), GalleryTagFileInfo.URI, null, null);
        GalleryDatabaseUtils.delete(getContentResolver(), GalleryTagVersion.URI, null, null);
        GalleryDatabaseUtils.delete(getContentResolver(), GalleryDownloadMedia.URI, "data_source = 0", null);
        clearClassifyData();
        DataSyncPowerManager.getInstance().clearPowerControlPreference();
    }

    private void clearEmptyAlbumData() {
        // The album lock is held for the whole scan and released in finally, even if a query
        // throws.
        GalleryAlbum.lockAlbum();
        try {
            // The "1=1" selection returns every album row.
            List<GalleryAlbum> list = GalleryAlbum.query("1=1", null, null);
            LOG.i("clearEmptyAlbumData " + list.size() + " albums");
            for (int i = 0, size = list.size(); i < size; i++) {
                String bucketId = list.get(i).getValues().getAsString("relativeBucketId");
                // Any media row left in the album's relative bucket keeps the album.
                List<GalleryMedia> mediasUnderAlbum = GalleryMediaUtils.query("relative_bucket_id=?",
                        new String[]{bucketId}, null);
                if (mediasUnderAlbum.size() > 0) {
                    continue;
                }
                // An empty album is deleted when it is not set to show while empty (emptyShow <=
                // 0) or when its cloud value is non-zero; e.g. an album with emptyShow 1 and cloud
                // 0 is kept.
                if (list.get(i).getValues().getAsInteger("emptyShow") <= 0
                        || list.get(i).getValues().getAsInteger("cloud") != 0) {
                    if (GalleryAlbum.delete("relativeBucketId=?", new String[]{bucketId}) > 0) {
                        LOG.i("delete album with bucketId:" + bucketId);
                    }
                }
            }
        } finally {
            GalleryAlbum.unlockAlbum();
        }
    }

    private void clearClassifyData() {
        LOG.i("clearClassifyData begin");
        long start = System.currentTimeMillis();
        // The tag table is cleared through the sync SDK first, and its return value is only
        // logged.
        clearGalleryTag();
        // The face, tag and image-collection file rows are deleted with a selection built for each
        // type by buildClearSelection.
        GalleryDatabaseUtils.delete(getContentResolver(), FaceFile.URI,
                PhotoShareUtils.buildClearSelection("face"), null);

        GalleryDatabaseUtils.delete(getContentResolver(), TagFile.URI,
                PhotoShareUtils.buildClearSelection("tag"), null);

        GalleryDatabaseUtils.delete(getContentResolver(), ImageCollectionFile.URI,
                PhotoShareUtils.buildClearSelection("image_collection"), null);
        // delete merge tag data and face data
        int deleteCount = GalleryDatabaseUtils.delete(getContentResolver(), GalleryFace.URI,
                PhotoShareUtils.buildClearSelection("merge_face"), null);
        LOG.w("delete GalleryFace count:" + deleteCount);
        deleteCount = GalleryDatabaseUtils.delete(getContentResolver(), GalleryFaceAlbum.URI,
                PhotoShareUtils.buildClearSelection("merge_tag"), null);
        LOG.w("delete GalleryFaceAlbum count:" + deleteCount);

        // Synced faces that remain become local entries: unique_id is emptied, is_cloud is set to
        // 0 and file_type to 1.
        ContentValues values = new ContentValues();
        values.put("unique_id", "");
        values.put("is_cloud", 0);
        values.put("file_type", 1);
        GalleryDatabaseUtils.update(getContentResolver(), GalleryFace.URI, values, GalleryFace.SYNCED_ITEM_CLAUSE,
                null);
        // values is cleared so face albums only get unique_id emptied, selected with the
        // GalleryFace synced clause.
        values.clear();
        values.put("unique_id", "");
        GalleryDatabaseUtils.update(getContentResolver(), GalleryFaceAlbum.URI, values, GalleryFace.SYNCED_ITEM_CLAUSE,
                null);
        LOG.i("clearClassifyData end. time=" + (System.currentTimeMillis() - start));
    }

    private int clearGalleryTag() {
        int ret = CloudSyncSdkHelper.clearTagTable();
        LOG.i("clearGalleryTag ret" + ret);
        return ret;
    }

    private void clearThumb() {
        TraceControllerUtils.beginSection("clearThumb");
        // The clearing-status flag is raised while the four folders are removed and lowered again
        // afterwards.
        CloudAlbumSyncHelper.getsInstance().setClearingCloudDataStatus(true);
        File dir = new File(PhotoShareUtils.getPhotoShareThumbPath());
        // Each folder is checked on its own, so a missing folder skips only its own step; the
        // share key-value store is wiped only when the thumbnail folder exists.
        if (dir.exists()) {
            boolean isDeleted = GalleryFileUtils.deleteDir(dir);
            boolean isShareKvDeleted = KvWrapper.getInstance().deleteAll();
            LOG.i("deleteDir thumb dir: " + isDeleted + ", delete share kv: " + isShareKvDeleted);
        }
        dir = new File(PhotoShareUtils.getPhotoShareLcdPath());
        if (dir.exists()) {
            boolean isDeleted = GalleryFileUtils.deleteDir(dir);
            LOG.i("deleteDir lcd thumb dir: " + isDeleted);
        }
        dir = new File(PhotoShareUtils.getPhotoShareDownloadPath());
        if (dir.exists()) {
            boolean isDeleted = GalleryFileUtils.deleteDir(dir);
            LOG.i("deleteDir download folder: " + isDeleted);
        }
        dir = new File(PhotoShareUtils.getPhotoShareHeadPicPath());
        if (dir.exists()) {
            boolean isDeleted = GalleryFileUtils.deleteDir(dir);
            LOG.i("deleteDir headPic folder: " + isDeleted);
        }
        CloudAlbumSyncHelper.getsInstance().setClearingCloudDataStatus(false);
        TraceControllerUtils.endSection();
    }

    private void clearShareData() {
        // Share sync is ended before the share tables are deleted and the share version is reset.
        CloudAlbumSdkHelper.endSyncShare();
        clearShareInfoData();
        GalleryCloudAlbumVersion.clearShareVersion();
    }

    /**
     * Check the media in the media database whose {@code local_media_id} column equals
     * {@code -1}. If the data referred by the path in column of {@code _data} does not exist,
     * delete the item in database.
     *
     * @param galleryApp the GalleryApp
     */
    public static void clearRedundancyData(GalleryApp galleryApp) {
        if (PhotoShareUtils.isDataSyncOpen()) {
            return; // the data sync should be closed while clear redundancy data
        }
        if (galleryApp == null) {
            GalleryLog.info(TAG, "clearRedundancyData galleryApp is null");
            return;
        }
        // Both galleryApp and the global context must be present, or the method returns without
        // querying.
        if (GalleryUtils.getContext() == null) {
            GalleryLog.info(TAG, "clearRedundancyData context is null");
            return;
        }
        /* query items whose column <code>local_media_id</code> equals -1 */
        List<GalleryMedia> mediaList = GalleryMediaUtils.query("local_media_id = ?",
                new String[] {String.valueOf(-1)}, null, CLEAR_REDUNDANCY_DATA_BATCH);
        if (ListUtil.isEmpty(mediaList)) {
            return;
        }
        // Check the item in database should be delete or not.
        List<GalleryMedia> deleteList = new ArrayList<>();
        // Null entries are skipped and a row is kept when its _data path exists; e.g. a batch of
        // 200 rows with 3 missing files deletes those 3.
        for (GalleryMedia media : mediaList) {
            if (media == null) {
                continue;
            }
            String path = media.getValues().getAsString("_data");
            File file = new File(path);
            boolean isExists = file.exists();
            if (!isExists) {
                deleteList.add(media);
            }
        }

        // All rows found missing in this batch are deleted in one call through LocalSyncToken with
        // the app's content resolver.
        if (!deleteList.isEmpty()) {
            LocalSyncToken.deleteGalleryLocalMedia(galleryApp.getContentResolver(), deleteList);
        }
    }

    /**
     * Lazily creates a single shared instance; the method is synchronized so concurrent first
     * calls cannot create two.
     */
    public static synchronized AsyncService getInstance() {
        if (sInstance == null) {
            sInstance = new ClearCloudDataService();
        }
        return sInstance;
    }
}
