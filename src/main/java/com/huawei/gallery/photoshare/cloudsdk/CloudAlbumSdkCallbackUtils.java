/*
 * Static helpers that the cloud album sync callbacks use to move data between the gallery's local
 * tables and the SDK's value objects. On the read side, GalleryAlbum, GalleryShareInfo and
 * GalleryMedia rows are queried and passed through CloudDataConverter to become album, share and
 * file objects for the SDK. On the cleanup side, local rows, download entries and media store
 * records are deleted or reset once the cloud reports which unique ids no longer exist. State that
 * outlives one call is kept in the version table, the sync temp table, shared preferences and a
 * marker file, and in static fields shared by every caller: the two session strings, the
 * receiver-registered flag and a one-shot sync start time. Several methods build SQL IN lists by
 * hand, doubling single quotes, and work through ids in fixed-size batches.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.OperationCanceledException;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.android.hicloud.album.sdk.vo.SyncPrecondition;
import com.huawei.android.hicloud.album.service.vo.CloudAlbumVersion;
import com.huawei.android.hicloud.album.service.vo.FailRet;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.GeneralAlbumData;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.android.hicloud.album.service.vo.SimplifyInfo;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryCloudAlbumVersion;
import com.huawei.gallery.media.GalleryCloudSyncTempData;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryDownloadMedia;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.gallery.photoshare.download.CloudMediaDownloadUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.photoshare.utils.PrintInfoUtils;
import com.huawei.gallery.photoshare.utils.RandomEventUtils;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.DataUtils;
import com.huawei.util.GalleryFileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and a private constructor, so the sessions, the registration flag and
 * the start time below live once per process and are shared by all callers.
 */
public class CloudAlbumSdkCallbackUtils {
    /**
     * Number of media store paths collected in handleCloudAndLocalExistedFiles before one delete
     * is issued.
     */
    private static final int BATCH_SIZE = 10;
    /**
     * Page size for queryByBatch; a page with fewer rows than this is taken as the last one.
     */
    private static final int QUERY_BATCH_SIZE = 500;
    /**
     * Number of unique ids per IN clause in clearCloudDataNotExist; for example, 450 ids are
     * handled in three rounds of 200, 200 and 50.
     */
    private static final int UNIQUE_ID_BATCH_SIZE = 200;
    /**
     * This key and the two count keys near it name the values that getReturnValue packs and
     * clearCloudDataNotExist reads back.
     */
    private static final String DELETE_COUNT_KEY = "deleteCount";
    private static final String RECYCLE_COUNT_KEY = "recycleCount";
    /**
     * Assigned in the static block below, which fills the format's extra slot with an empty
     * string.
     */
    private static final String EMPTY_ALBUM_SELECTION;
    /**
     * The three columns queryByBatch copies into each SimplifyInfo; the names must match the
     * getColumnIndex lookups there, because a missing column returns index -1.
     */
    private static final String[] SNAPSHOT_PROJECTION = new String[]{"uniqueId", "albumId", "sds_modify_time"};
    private static final String UPDATE_COUNT_KEY = "updateCount";
    /**
     * Sentinel returned by getFirstUpdateTime and getStartSyncTime when there is no value.
     */
    private static final long INVALID_VALUE = -1;
    /**
     * Newest rows first. Used for the snapshot pages and for the query over media that exists both
     * locally and in the cloud.
     */
    private static final String SNAPSHOT_DATA_ORDER = "_id DESC";
    private static final String TAG = LogTags.getCloudTag("CloudAlbumSdkCallbackUtils");

    /**
     * Indexed by the type argument of getGeneralFiles, which has already been checked to be 0 to
     * 3: type 1 maps to 1, type 2 to 2, and types 0 and 3 both map to 0.
     */
    private static final int[] OPERATION_TYPES = new int[] {0, 1, 2, 0};

    /**
     * Three placeholders are bound in order: emptyShow, cloud and then the album exclusion
     * clause's own arguments if it has any. An album matches when no gallery_media row with the
     * same relative bucket id has a recycleFlag outside the listed set or a null flag. The %s slot
     * sits inside the NOT EXISTS subquery, so it narrows which media count as present.
     */
    private static final String EMPTY_ALBUM_SELECTION_FORMAT = "emptyShow=? AND cloud=? AND "
            + PhotoShareUtils.DEFAULT_UPLOAD_ALBUM_EXCLUDE_CLAUSE
            + " AND NOT EXISTS (SELECT 1 FROM gallery_media WHERE relative_bucket_id=relativeBucketId"
            + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL) %s)";
    /**
     * Cloud variant. The slot receives CLOUD_ITEM_CLAUSE, so only cloud media count as present and
     * an album with local-only media can still match. A trailing uploadStatus=? adds one more
     * bound argument.
     */
    private static final String CLOUD_EMPTY_ALBUM_SELECTION = String.format(Locale.ROOT, EMPTY_ALBUM_SELECTION_FORMAT,
            "AND " + PhotoShareUtils.CLOUD_ITEM_CLAUSE) + " AND uploadStatus=?";

    static {
        // Java runs static initializers in textual order, so the format constant above is already
        // set when this line runs.
        EMPTY_ALBUM_SELECTION = String.format(Locale.ROOT, EMPTY_ALBUM_SELECTION_FORMAT, "");
    }

    private static final MyPrinter LOG = new MyPrinter(TAG);
    private static final MyPrinter LOG_GENERAL = new MyPrinter(LogTags.getCloudGeneralTag("SdkCallback"));
    /**
     * Guards registerCloudStateBroadcast so the receiver is registered only on the first call.
     * Nothing in this class resets it.
     */
    private static boolean sIsRegister = false;
    /**
     * The general and share sessions are plain slots written by the setters and returned by the
     * getters, with no checks.
     */
    private static String sGeneralSession;
    private static String sShareSession;

    /**
     * sStartSyncTime is only meaningful while the volatile flag below is true. setStartSyncTime
     * fills both, and getStartSyncTime reads the time and clears the flag.
     */
    private static long sStartSyncTime = 0L;
    private static volatile boolean sHasRecordedStartTime = false;
    public static final String ALBUMS_TO_LOCAL_SP = "album_to_local";
    public static final String ALBUMS_TO_LOCAL_KEY = "album_id";
    public static final String SYNCHRONIZING_KEY = "synchronize_key";
    public static final String TRANSFER_STATE_KEY = "transfer_state";
    public static final String KEY_FROM_CLOUD = "from-cloud";
    public static final String KEY_FROM_RECYCLE = "from-recycle";
    public static final String KEY_RECYCLE_CLAUSE = "recycle-clause";
    public static final String KEY_FROM_CLOUD_NEED_FAST = "from-cloud-need-fast";
    public static final int NORMAL = 1;
    /**
     * Bit flags: NORMAL is 1, RECYCLE is 2 and BOTH is 3.
     */
    public static final int RECYCLE = 1 << 1;
    public static final int BOTH = NORMAL | RECYCLE;

    /**
     * Values stored under KEY_GENERAL_CLOUD_SYNC_STATE; isGeneralCloudSyncComplete treats both
     * SYNC_NOT_START and SYNC_DONE as complete.
     */
    public static final int SYNC_DOING = 0;
    public static final int SYNC_DONE = 1;
    public static final int SYNC_ERROR = 2;
    public static final int SYNC_NOT_START = -1;
    private static final String KEY_SNAPSHOT_TIME = "snapshot_time";
    private static final String KEY_GENERAL_CLOUD_SYNC_STATE = "general_cloud_sync_state";
    public static final String CLEAR_CLOUD_DATA_NAME = "clear_state";
    public static final String CLEAR_CLOUD_DATA_KEY = "clear_state_key";
    public static final String CLOUD_PREFERENCE_NAME = "cloud_state";

    private CloudAlbumSdkCallbackUtils() {
    }

    /**
     * Upserts the single version row. It queries for an existing record, creates one when none is
     * found, copies the SDK version into it and then inserts or updates depending on which case
     * was taken. After the write it calls PhotoShareUtils.hasNeverSynchronizedCloudData and stamps
     * the sync state with the current time. A null version is logged and nothing is written.
     */
    public static void onCloudVersionUpdated(CloudAlbumVersion albumVersion) {
        if (albumVersion == null) {
            LOG.e("onCloudVersionUpdated version is null");
            return;
        }
        boolean isInsert = false;
        Optional<GalleryCloudAlbumVersion> galleryCloudAlbumVersion = GalleryCloudAlbumVersion.query();
        GalleryCloudAlbumVersion cloudAlbumVersion;
        if (!galleryCloudAlbumVersion.isPresent()) {
            cloudAlbumVersion = new GalleryCloudAlbumVersion();
            isInsert = true;
        } else {
            cloudAlbumVersion = galleryCloudAlbumVersion.get();
        }
        cloudAlbumVersion.setCloudAlbumVersion(albumVersion);
        if (isInsert) {
            cloudAlbumVersion.insert();
        } else {
            cloudAlbumVersion.update();
        }
        PhotoShareUtils.hasNeverSynchronizedCloudData();
        CloudSyncState.updateUpdatedTime(System.currentTimeMillis());
    }

    /**
     * Uses the same upsert pattern as onCloudVersionUpdated but sets only the share version.
     * Unlike that method, it does not touch the sync state time.
     */
    public static void onCloudShareVersionUpdated(String cloudVersion) {
        if (cloudVersion == null) {
            LOG.e("onCloudShareVersionUpdated version " + cloudVersion);
            return;
        }
        boolean isInsert = false;
        Optional<GalleryCloudAlbumVersion> galleryCloudAlbumVersion = GalleryCloudAlbumVersion.query();
        GalleryCloudAlbumVersion cloudAlbumVersion;
        if (!galleryCloudAlbumVersion.isPresent()) {
            cloudAlbumVersion = new GalleryCloudAlbumVersion();
            isInsert = true;
        } else {
            cloudAlbumVersion = galleryCloudAlbumVersion.get();
        }
        cloudAlbumVersion.setShareVersion(cloudVersion);
        if (isInsert) {
            cloudAlbumVersion.insert();
        } else {
            cloudAlbumVersion.update();
        }
    }

    /**
     * Converts each queried album row to GeneralAlbumData. The album type is "0" when lPath equals
     * one of the two paths below, compared without regard to case, and "3" otherwise; for example,
     * "/dcim/camera" also gets "0". maxId is passed straight to GalleryAlbum.query.
     */
    public static List<GeneralAlbumData> getGeneralAlbums(String selection, String[] selectionArgs, long maxId) {
        List<GeneralAlbumData> generalAlbums = new ArrayList<>(0);
        List<GalleryAlbum> galleryAlbums =
                GalleryAlbum.query(selection, selectionArgs, null, maxId);
        int size = galleryAlbums.size();
        for (int i = 0; i < size; i++) {
            GeneralAlbumData albumData = CloudDataConverter.getAlbumInfo(galleryAlbums.get(i).getValues());
            String lPath = albumData.getLpath();
            if ("/DCIM/Camera".equalsIgnoreCase(lPath)
                        || "/Pictures/Screenshots".equalsIgnoreCase(lPath)) {
                albumData.setAlbumType("0");
            } else {
                albumData.setAlbumType("3");
            }
            generalAlbums.add(albumData);
        }
        return generalAlbums;
    }

    /**
     * Marks matching albums with dirty 4 and the current timeStamp, in two passes that reuse the
     * same values. The first pass binds emptyShow 0 and cloud 1 and counts any non-recycled media
     * as present. The second also binds uploadStatus 0 and counts only cloud media. An album may
     * match both passes, and then it is simply updated twice.
     */
    public static void updateEmptyAlbums() {
        ContentValues values = new ContentValues();
        values.put("dirty", Integer.valueOf(4));
        values.put("timeStamp", Long.valueOf(System.currentTimeMillis()));
        int updateResult = GalleryAlbum.update(values, EMPTY_ALBUM_SELECTION,
                new String[]{String.valueOf(0),
                        String.valueOf(1)});
        if (updateResult > 0) {
            LOG.i("updateEmptyAlbums update need delete albums, sum is " + updateResult);
        }
        int updateResult2 = GalleryAlbum.update(values, CLOUD_EMPTY_ALBUM_SELECTION,
                new String[]{String.valueOf(0),
                        String.valueOf(1),
                        String.valueOf(0)});
        if (updateResult2 > 0) {
            LOG.i("updateEmptyAlbums update2 need delete albums, sum is " + updateResult2);
        }
    }

    /**
     * Binds emptyShow 0 and cloud 0. The albums are queried before the delete because their local
     * paths are needed for deleteAlbumExtras once the rows are gone. Extras are removed whenever
     * the delete result is not negative, including when it is 0.
     */
    public static void deleteLocalEmptyAlbums() {
        String[] args = new String[]{String.valueOf(0),
                String.valueOf(0)};
        List<GalleryAlbum> deleteAlbums = GalleryAlbum.query(EMPTY_ALBUM_SELECTION, args, null);
        int deleteResult = GalleryAlbum.delete(EMPTY_ALBUM_SELECTION, args);
        if (deleteResult < 0) {
            LOG.i("updateEmptyAlbums delete local albums fail");
        } else {
            LOG.i("updateEmptyAlbums delete local albums, sum is " + deleteResult);
            deleteAlbumExtras(deleteAlbums);
        }
    }

    /**
     * Collects each album's local path and asks GalleryFileUtils to remove the four listed marker
     * file names for those paths. It returns before deleting anything when no context is
     * available. A null list is logged and ignored.
     */
    public static void deleteAlbumExtras(List<GalleryAlbum> deleteAlbums) {
        if (deleteAlbums == null) {
            LOG.e("in deleteAlbumExtras : deleteAlbums is null");
            return;
        }
        List<String> deleteFilePaths = new ArrayList<>(deleteAlbums.size());
        for (GalleryAlbum deleteAlbum : deleteAlbums) {
            deleteFilePaths.add(deleteAlbum.getLocalPath());
        }
        Context context = GalleryUtils.getContext();
        if (context == null) {
            return;
        }
        GalleryFileUtils.deleteExtraFile(context.getContentResolver(), deleteFilePaths,
                ".hidden", ".emptyshow", ".inside",
                ".outside");
    }

    /**
     * Returns the albumId of every album whose dirty value is not 1; the "1=1 AND" prefix does not
     * change the result.
     */
    public static List<String> getAllGeneralAlbumsId() {
        List<GalleryAlbum> galleryAlbums =
                GalleryAlbum.query("1=1 AND dirty != ?",
                        new String[]{ String.valueOf(1) }, null);
        List<String> albumsId = new ArrayList<>(galleryAlbums.size());
        int size = galleryAlbums.size();
        for (int i = 0; i < size; i++) {
            albumsId.add(galleryAlbums.get(i).getValues().getAsString("albumId"));
        }
        return albumsId;
    }

    /**
     * Converts each queried share row to ShareAlbumData in query order; timeStamp is passed to the
     * query as its fourth argument.
     */
    public static List<ShareAlbumData> getShareAlbums(String selection, String[] selectionArgs, long timeStamp) {
        List<GalleryShareInfo> galleryShareInfos =
                GalleryShareInfo.query(selection, selectionArgs, null, timeStamp);
        List<ShareAlbumData> shareAlbums = new ArrayList<>(galleryShareInfos.size());
        for (int i = 0, size = galleryShareInfos.size(); i < size; i++) {
            ShareAlbumData albumData =
                    CloudDataConverter.getShareInfo(galleryShareInfos.get(i).getValues());
            shareAlbums.add(albumData);
        }
        return shareAlbums;
    }

    /**
     * Returns an empty list without querying when selection or selectionArgs is null,
     * selectionArgs is empty, type is outside 0 to 3, or maxId is not positive. Rows whose
     * fileType is 0 or less are skipped with a warning. Each kept file gets its otype from
     * OPERATION_TYPES, and its local-only fields are cleared before it is returned. For example,
     * type 3 gives otype "0" and keeps the hash, while type 0 gives otype "0" and drops it.
     */
    public static List<FileData> getGeneralFiles(String selection, String[] selectionArgs, int type,
                                                 long maxId) {
        List<FileData> fileDatas = new ArrayList<>();
        boolean isInvalidWhere =
                selectionArgs == null || !(selectionArgs.length > 0) || selection == null;
        boolean isInvalidParams = isInvalidWhere || !((type <= 3 && type >= 0) && maxId > 0);
        if (isInvalidParams) {
            LOG.e("fail to get general files " + selection
                    + " / " + type
                    + " / " + maxId);
            return fileDatas;
        }
        List<GalleryMedia> media =
                GalleryMediaUtils.query(selection, selectionArgs, null, maxId);
        for (int i = 0, size = media.size(); i < size; i++) {
            FileData fileData = CloudDataConverter.getFileInfo(media.get(i).getValues());
            if (fileData.getFileType() <= 0) {
                LOG_GENERAL.w("file no fileType " + LogUtils.garbleFileName(fileData.getAlbumName())
                        + "/" + LogUtils.garbleFileName(fileData.getFileName()));
                continue;
            }
            fileData.setOtype(String.valueOf(OPERATION_TYPES[type]));
            // Types 1 and 3 count as modify scenes, so clearNoNeedInfo keeps their hash.
            clearNoNeedInfo(fileData, type == 1 || type == 3);
            fileDatas.add(fileData);
            LOG_GENERAL.printDFXLog("file info " + PrintInfoUtils.getPrintInfo(fileData));
        }
        return fileDatas;
    }

    /**
     * An empty where clause returns an empty map instead of reading every row.
     */
    public static Map<String, SimplifyInfo> getGeneralSyncedFiles(String where) {
        Map<String, SimplifyInfo> emptyMap = new HashMap<>(0);
        if (TextUtils.isEmpty(where)) {
            LOG.e("fail to get general file snapshot data by empty query where clause");
            return emptyMap;
        }
        return queryByBatch(SNAPSHOT_PROJECTION, where, SNAPSHOT_DATA_ORDER);
    }

    /**
     * Reads gallery media a page at a time. offset grows by one for each row read, so the next
     * query starts after the rows already seen. A short page ends the loop, and a null cursor
     * stops it at once. For example, 1200 rows come back as pages of 500, 500 and 200. With
     * exactly 1000 rows, a third query returns 0 rows and ends the loop. The map is keyed by
     * uniqueId, so a repeated id keeps the row read last. On an exception, the rows gathered so
     * far are returned.
     */
    private static Map<String, SimplifyInfo> queryByBatch(String[] projection, String where,
                                                          String order) {
        Map<String, SimplifyInfo> simplifyInfoMap = new HashMap<>(0);
        int offset = 0;
        boolean isFinished = false;
        Cursor cursor = null;
        try {
            while (!isFinished) {
                cursor = GalleryMediaUtils.query(projection, offset, QUERY_BATCH_SIZE, where, order);
                if (cursor != null) {
                    if (cursor.getCount() < QUERY_BATCH_SIZE) {
                        isFinished = true;
                    }
                    while (cursor.moveToNext()) {
                        String uniqueId = cursor.getString(cursor.getColumnIndex("uniqueId"));
                        String albumId = cursor.getString(cursor.getColumnIndex("albumId"));
                        String syncId = cursor.getString(cursor.getColumnIndex("sds_modify_time"));
                        SimplifyInfo data = new SimplifyInfo();
                        data.setUniqueId(uniqueId);
                        data.setAlbumId(albumId);
                        data.setSdsmtime(syncId);
                        simplifyInfoMap.put(uniqueId, data);
                        offset++;
                    }
                } else {
                    break;
                }
                // Each page is closed before the next query is made; the finally block closes the
                // last cursor again if a failure skipped this line.
                Utils.closeSilently(cursor);
            }
        } catch (OperationCanceledException e) {
            LOG.e("query gallery media for snapshot data error: " + e.getMessage());
        } catch (Exception e) {
            LOG.e("query gallery media for snapshot data error " + where);
        } finally {
            Utils.closeSilently(cursor);
        }
        return simplifyInfoMap;
    }

    /**
     * Parses a JSON array of receiver objects and skips elements that are not objects. receiverId,
     * receiverAcc, status and privilege are read with getString and getInt, which throw when the
     * key is missing. shareId uses optString and becomes an empty string when absent. An exception
     * stops parsing, and the receivers parsed before the bad element are returned.
     */
    public static List<ShareReceiverData> getShareReceiverListFromString(final String receiverStr) {
        List<ShareReceiverData> receiverDataList = new ArrayList<>();
        if (TextUtils.isEmpty(receiverStr)) {
            return receiverDataList;
        }
        try {
            JSONArray array = new JSONArray(receiverStr);
            if (array.length() > 0) {
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    Object element = array.get(i);
                    if (element instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) element;
                        ShareReceiverData receiverData = new ShareReceiverData();
                        receiverData.setReceiverId(jsonObject.getString("receiverId"));
                        receiverData.setReceiverAcc(jsonObject.getString("receiverAcc"));
                        receiverData.setStatus(jsonObject.getInt("status"));
                        receiverData.setPrivilege(jsonObject.getInt("privilege"));
                        receiverData.setShareId(jsonObject.optString("shareId"));
                        receiverDataList.add(receiverData);
                    }
                }
            }
        } catch (JSONException jsonExp) {
            LOG.e("fail to get share receiver list from string for JSONException");
        } catch (Exception e) {
            LOG.e("fail to get share receiver list from string");
        }
        return receiverDataList;
    }

    /**
     * A partial general download and a finished one both start the general thumbnail download.
     */
    public static void onDownloadSyncGeneralPartDone() {
        ThumbDownloadHelper.startDownloadGeneral();
    }

    public static void onDownloadSyncGeneralDone() {
        ThumbDownloadHelper.startDownloadGeneral();
    }

    /**
     * The share download sync starts the share thumbnail download when it finishes.
     */
    public static void onDownloadSyncShareDone() {
        ThumbDownloadHelper.startDownloadShare();
    }

    /**
     * Renames the thumbnail and the big thumbnail to uniqueId plus ".jpg" in the same directory,
     * using moveFile. For example, /a/b/x.jpg with unique id u1 becomes /a/b/u1.jpg. A path on
     * fileData is replaced only when moveFile returns a non-empty result, so a failed move leaves
     * the old path. When the thumbnail path has no parent, the method returns early and the big
     * thumbnail is not renamed either.
     */
    public static void renameUploadedThumbFile(FileData fileData) {
        if (fileData == null || TextUtils.isEmpty(fileData.getUniqueId())) {
            return;
        }
        // Both source paths are read before either rename, so the second rename does not see a
        // path set by the first.
        String thumbnailFilePath = fileData.getLocalThumbPath();
        String lcdFilePath = fileData.getLocalBigThumbPath();
        if (!TextUtils.isEmpty(thumbnailFilePath)) {
            File thumbFile = new File(thumbnailFilePath);
            String thumbnailFilePath1;
            if (TextUtils.isEmpty(thumbFile.getParent())) {
                LOG.e("thumbFile getParent is null");
                return;
            } else {
                thumbnailFilePath1 = thumbFile.getParent().concat(File.separator).concat(fileData.getUniqueId()).concat(".jpg");
            }
            thumbnailFilePath1 = moveFile(thumbnailFilePath, thumbnailFilePath1);
            if (!TextUtils.isEmpty(thumbnailFilePath1)) {
                fileData.setLocalThumbPath(thumbnailFilePath1);
            }
        }
        if (!TextUtils.isEmpty(lcdFilePath)) {
            File lcdFile = new File(lcdFilePath);
            String lcdFilePath1;
            if (TextUtils.isEmpty(lcdFile.getParent())) {
                LOG.e("lcdFile getParent is null");
                return;
            } else {
                lcdFilePath1 = lcdFile.getParent().concat(File.separator).concat(fileData.getUniqueId()).concat(".jpg");
                lcdFilePath1 = moveFile(lcdFilePath, lcdFilePath1);
            }
            if (!TextUtils.isEmpty(lcdFilePath1)) {
                fileData.setLocalBigThumbPath(lcdFilePath1);
            }
        }
    }

    /**
     * get CloudSyncTempData from GalleryCloudSyncTempData table
     */
    public static Optional<SyncPrecondition> getCloudSyncTempData() {
        // Returns empty when no temp row is stored, and also when converting the stored row yields
        // null.
        Optional<GalleryCloudSyncTempData> galleryCloudSyncTempData = GalleryCloudSyncTempData.query();
        if (!galleryCloudSyncTempData.isPresent()) {
            return Optional.empty();
        }
        return
                Optional.ofNullable(galleryCloudSyncTempData.get().asGalleryCloudSyncTempData());
    }

    /**
     * update value in GalleryCloudSyncTempData table
     */
    public static void updateCloudSyncTempData(String generalAlbumVersion,
                                               int scene, int deleteFileFlag, String deleteFileFrom) {
        // Loads the stored row, or makes a new one when there is none. Scene bit 1 passes
        // deleteFileFlag in the first flag slot, -1 in the second and deleteFileFrom in the first
        // cursor slot. Scene bit 2 swaps those slots. Scene 3 makes both calls, bit 1 first. Scene
        // 0 changes nothing.
        Optional<GalleryCloudSyncTempData> galleryCloudSyncTempData = GalleryCloudSyncTempData.query();
        GalleryCloudSyncTempData cloudSyncTempData;
        if (!galleryCloudSyncTempData.isPresent()) {
            cloudSyncTempData = new GalleryCloudSyncTempData();
        } else {
            cloudSyncTempData = galleryCloudSyncTempData.get();
        }
        if ((scene & 1) == 1) {
            cloudSyncTempData.setCloudSyncTempData(generalAlbumVersion, deleteFileFlag, -1,
                deleteFileFrom, GalleryCloudSyncTempData.DEFAULT_CURSOR);
        }
        if ((scene & 2) == 2) {
            cloudSyncTempData.setCloudSyncTempData(generalAlbumVersion, -1, deleteFileFlag,
                    GalleryCloudSyncTempData.DEFAULT_CURSOR, deleteFileFrom);
        }
    }

    /**
     * delete all data in GalleryCloudSyncTempData table
     */
    public static void clearCloudSyncTempData() {
        // Removes every row of the sync temp table, so getCloudSyncTempData returns empty
        // afterwards.
        GalleryCloudSyncTempData.clear();
    }

    /**
     * The four preference helpers are synchronized on the class, so their calls never run at the
     * same time. They pass a null context to SharePreferenceUtils and default to false or an empty
     * string.
     */
    public static synchronized boolean getPreferenceValue(String preferenceName, String key) {
        return SharePreferenceUtils.getBoolean(null, preferenceName, key, false);
    }

    public static synchronized void setPreferenceValue(String preferenceName, String key, boolean value) {
        SharePreferenceUtils.putBoolean(null, preferenceName, key, value);
    }

    public static synchronized String getPreferenceStringValue(String preferenceName, String key) {
        return SharePreferenceUtils.getString(null, preferenceName, key, "");
    }

    public static synchronized void setPreferenceStringValue(String preferenceName, String key,
                                                             String value) {
        SharePreferenceUtils.putString(null, preferenceName, key, value);
    }

    /**
     * Registers one CloudStateReceiver for the six listed actions and requires senders to hold the
     * named broadcast permission. The flag is set only after registerReceiver returns, so later
     * calls do nothing.
     */
    public static void registerCloudStateBroadcast() {
        if (sIsRegister) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.huawei.cg.action.ACCOUNT_STATE_CHANGED");
        filter.addAction("com.huawei.cg.action.CLOUD_ALBUM_SWITCH_CHANGED");
        filter.addAction("com.huawei.cg.action.CAN_START_SYNC");
        filter.addAction("com.huawei.cg.action.SYNC_STOPPED");
        filter.addAction("com.huawei.cg.action.SNS_GROUP_CHANGED");
        filter.addAction("com.huawei.cg.action.POWER_START_RE_DOWNLOAD");
        CloudStateReceiver receiver = new CloudStateReceiver();
        GalleryUtils.getContext().registerReceiver(receiver, filter,
                "com.huawei.cg.permission.BROADCAST", null);
        sIsRegister = true;
    }

    public static String getGeneralSession() {
        return sGeneralSession;
    }

    public static void setGeneralSession(String generalSession) {
        CloudAlbumSdkCallbackUtils.sGeneralSession = generalSession;
    }

    public static String getShareSession() {
        return sShareSession;
    }

    public static void setShareSession(String shareSession) {
        CloudAlbumSdkCallbackUtils.sShareSession = shareSession;
    }

    /**
     * Builds the item URI by appending the id to EXTERNAL_FILE_URI (id 42 gives .../42) and hands
     * the rename to LocalMediaItem.
     */
    public static boolean renameMediaStore(String lastKey, String newKey, int id, int mediaType) {
        Uri baseUri = DataUtils.EXTERNAL_FILE_URI;
        Uri uri = baseUri.buildUpon().appendPath(String.valueOf(id)).build();
        return LocalMediaItem.renameLocalFile(lastKey, newKey, GalleryUtils.getContext().getContentResolver(),
                uri, mediaType);
    }

    /**
     * parameterError is a bit mask: bit 0 (value 1) rewrites the size from localSize, and bit 1
     * (value 2) recomputes the display name from the stored _data path. A value of 0 returns
     * immediately. The first matching gallery media row is updated by _id, and then the media
     * store row with the same old path is updated. For example, a value of 3 fixes both the size
     * and the name.
     */
    public static void updateItemParameter(int parameterError, long localSize, String where, String uniqueId) {
        if (parameterError == 0) {
            return;
        }
        List<GalleryMedia> existGalleryMedia = GalleryMediaUtils.query(where, null, null);
        if (existGalleryMedia.size() <= 0) {
            LOG_GENERAL.w("fail to find parameter error item: " + LogUtils.garbleFilePath(uniqueId));
            return;
        }
        // Only the first row returned is repaired, even when where matches several.
        int localId = existGalleryMedia.get(0).getValues().getAsInteger("_id");
        String oldPath = existGalleryMedia.get(0).getValues().getAsString("_data");
        ContentValues values = new ContentValues();
        String displayName = "";
        if ((parameterError & (1 << 0)) == (1 << 0)) {
            values.put("_size", localSize);
        }
        if ((parameterError & (1 << 1)) == (1 << 1)) {
            displayName = GalleryUtils.getDisplayNameFromPath(oldPath);
            values.put("_display_name", displayName);
        }
        int updateResult = GalleryMediaUtils.update(values,
                "_id=?", new String[]{String.valueOf(localId)});
        if (updateResult <= 0) {
            LOG_GENERAL.w("fail to fix gallery media parameter error item: "
                    + LogUtils.garbleFilePath(uniqueId));
        }
        // The media store values are built separately and skip an empty display name, while the
        // gallery update above writes whatever getDisplayNameFromPath returned.
        values = getContentValues(parameterError, localSize, displayName);

        // Any exception from the media store update is turned into a count of 0, so the warning
        // below is still logged.
        try {
            updateResult = GalleryDatabaseUtils.update(DataUtils.EXTERNAL_FILE_URI,
                    values, MediaStore.MediaColumns.DATA + " = ?", new String[]{oldPath});
        } catch (IllegalArgumentException e) {
            updateResult = 0;
            LOG_GENERAL.w("update new size for mediaStore fail with illegal args: " + e.getMessage());
        } catch (Exception e) {
            updateResult = 0;
            LOG_GENERAL.w("update new size for mediaStore fail");
        }
        if (updateResult <= 0) {
            LOG_GENERAL.w("fail to fix media store parameter error item: "
                    + LogUtils.garbleFilePath(uniqueId));
        }
    }

    /**
     * Applies the same bit tests as updateItemParameter but uses the platform column names. A mask
     * with neither bit set, for example 4, yields empty values.
     */
    private static ContentValues getContentValues(int parameterError, long localSize, String displayName) {
        ContentValues values = new ContentValues();
        if ((parameterError & (1 << 0)) == (1 << 0)) {
            values.put(MediaStore.MediaColumns.SIZE, localSize);
        }
        if ((parameterError & (1 << 1)) == (1 << 1)) {
            if (!TextUtils.isEmpty(displayName)) {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
            }
        }
        return values;
    }

    /**
     * Works through the given unique ids in batches. For each batch it deletes the cloud-only
     * gallery rows, removes their normal download entries and passes the rows that still exist to
     * handleCloudAndLocalExistedFiles. When done, it logs the totals, notifies observers of the
     * gallery media and download URIs, and clears the caller's set. A null or empty set returns
     * before anything is queried.
     */
    public static void clearCloudDataNotExist(Set<String> fileData) {
        if (fileData == null || fileData.isEmpty()) {
            return;
        }
        StringBuffer uniqueIds = new StringBuffer(0);
        int size = fileData.size();
        Set<String> syncRelativeBucketIds = AlbumListUtils.getSyncRelativeBucketIds();
        int count = 0, totalCount = 0, deleteCloudOnlyCount = 0, updateCount = 0, deleteCount = 0, recycleCount = 0;
        for (String uniqueId : fileData) {
            // Each id is quoted, with its single quotes doubled, and prefixed by a comma that
            // substring(1) drops later. For example, ids a and o'k build ",'a','o''k'", which
            // becomes "'a','o''k'" in the IN clause.
            uniqueIds.append(",").append("'").append(String.valueOf(uniqueId).replace("'", "''")).append("'");
            count++;
            totalCount++;
            // totalCount reaching size flushes the last partial batch, so 450 ids produce rounds
            // of 200, 200 and 50.
            if (count >= UNIQUE_ID_BATCH_SIZE || totalCount >= size) {
                if (uniqueIds.length() > 1) {
                    String selection = "uniqueId IN ("
                            + uniqueIds.substring(1) + ")";
                    String deleteSelection = selection
                            + " AND local_media_id = -1";
                    // Only rows with local_media_id -1 are deleted here; rows that also have a
                    // local copy remain for handleCloudAndLocalExistedFiles to handle.
                    int result = GalleryMediaUtils.delete(deleteSelection, null);
                    deleteCloudOnlyCount += result;
                    CloudMediaDownloadUtils.delDownloadNormalFiles(uniqueIds.substring(1));
                    ContentValues existedFiles = handleCloudAndLocalExistedFiles(selection,
                            syncRelativeBucketIds);
                    updateCount += existedFiles.getAsInteger(UPDATE_COUNT_KEY);
                    deleteCount += existedFiles.getAsInteger(DELETE_COUNT_KEY);
                    recycleCount += existedFiles.getAsInteger(RECYCLE_COUNT_KEY);
                    // Resetting the buffer and the count starts the next batch with an empty IN
                    // list.
                    uniqueIds.setLength(0);
                    count = 0;
                }
            }
        }
        LOG_GENERAL.i("all cloud sync, delete cloud only " + deleteCloudOnlyCount
                + " files, update " + updateCount
                + " files, delete all " + deleteCount
                + " files, update recycle " + recycleCount);
        // Both notifications go out once, after every batch, rather than once per batch.
        GalleryUtils.getContext().getContentResolver().notifyChange(GalleryMedia.URI, null);
        GalleryUtils.getContext().getContentResolver().notifyChange(GalleryDownloadMedia.URI, null);
        fileData.clear();
    }

    /**
     * Queries the rows still matching the batch and sorts each one into one of three outcomes. A
     * row whose relative bucket is not in the sync set, and whose albumId is not default-album-3,
     * is reset to default cloud values and has its file path queued for media store deletion. A
     * recycle-album row that has a local id goes to trashMedias. Any other row has its uniqueId
     * queued for deletion from gallery media. The counts of the three outcomes are returned.
     */
    private static ContentValues handleCloudAndLocalExistedFiles(String where, Set<String> syncRelativeBucketIds) {
        List<GalleryMedia> overExistMedia =
                GalleryMediaUtils.query(where, null, SNAPSHOT_DATA_ORDER);
        if (overExistMedia.isEmpty()) {
            return getReturnValue(0, 0, 0);
        }
        StringBuffer deleteFilePaths = new StringBuffer(0);
        StringBuffer updateUniqueIds = new StringBuffer(0);
        StringBuffer deleteUniqueIds = new StringBuffer(0);
        List<GalleryMedia> trashMedias = new ArrayList<>(0);
        int deleteCount = 0;
        int deleteMediaCount = 0;
        for (GalleryMedia existMedia : overExistMedia) {
            String relativeBucketId = existMedia.getValues().getAsString("relative_bucket_id");
            String albumId = existMedia.getValues().getAsString("albumId");
            String overUniqueId = existMedia.getValues().getAsString("uniqueId");
            if (!syncRelativeBucketIds.contains(relativeBucketId)
                    && !"default-album-3".equalsIgnoreCase(albumId)) {
                updateUniqueIds.append(",").append("'").append(String.valueOf(overUniqueId).replace("'", "''"))
                        .append("'");
                deleteCount += 1;
                deleteMediaCount += 1;
                String filePath = existMedia.getValues().getAsString(MediaStore.MediaColumns.DATA);
                // quotes inside the path are doubled so the IN clause stays valid
                deleteFilePaths.append(",").append("'").append(String.valueOf(filePath).replace("'", "''"))
                        .append("'");
                // A flush happens when ten paths are queued, or when deleteMediaCount reaches the
                // list size, which is only possible if every row took this branch. For example, 25
                // rows that all take it flush at 10, 20 and 25. If only 3 of 12 take it, those
                // paths are flushed after the loop.
                int listSize = overExistMedia.size();
                if (deleteCount >= BATCH_SIZE || deleteMediaCount >= listSize) {
                    if (deleteFilePaths.length() > 1) {
                        deleteMediaFile(deleteFilePaths);
                        deleteFilePaths.setLength(0);
                        deleteCount = 0;
                    }
                }
                continue;
            }
            if (isLocalRecycleMedia(existMedia)) {
                trashMedias.add(existMedia);
            } else {
                deleteUniqueIds.append(",").append("'").append(String.valueOf(overUniqueId).replace("'", "''"))
                        .append("'");
            }
        }
        // Flushes any paths still queued after the loop.
        if (deleteFilePaths.length() > 0) {
            deleteMediaFile(deleteFilePaths);
        }
        return getExistedFilesValue(updateUniqueIds, deleteUniqueIds, trashMedias);
    }

    /**
     * Runs the cloud-value reset, then the gallery media delete, then the recycle update, and
     * packs the three counts.
     */
    private static ContentValues getExistedFilesValue(StringBuffer updateUniqueIds, StringBuffer deleteUniqueIds,
                                                      List<GalleryMedia> trashMedias) {
        int updateCount = getUpdateCount(updateUniqueIds);
        int deleteCount = getDeleteCount(deleteUniqueIds);
        int recycleCount = updateLocalRecycle(trashMedias);
        return getReturnValue(updateCount, deleteCount, recycleCount);
    }

    /**
     * True only for rows in default-album-3 whose local_media_id is not -1.
     */
    private static boolean isLocalRecycleMedia(GalleryMedia overExistMedia) {
        String albumId = overExistMedia.getValues().getAsString("albumId");
        int id = overExistMedia.getValues().getAsInteger("local_media_id");
        return "default-album-3".equalsIgnoreCase(albumId)
                && id != -1;
    }

    /**
     * A buffer longer than one character holds at least one quoted id after its leading comma;
     * otherwise nothing is deleted and 0 is returned.
     */
    private static int getDeleteCount(StringBuffer deleteUniqueIds) {
        int deleteCount = 0;
        if (deleteUniqueIds.length() > 1) {
            String deleteSelection = "uniqueId IN ("
                    + deleteUniqueIds.substring(1) + ")";
            deleteCount = GalleryMediaUtils.delete(deleteSelection, null);
        }
        return deleteCount;
    }

    /**
     * Resets the listed rows to the values from createDefaultCloudValues(false) and returns how
     * many rows changed.
     */
    private static int getUpdateCount(StringBuffer updateUniqueIds) {
        int updateCount = 0;
        if (updateUniqueIds.length() > 1) {
            String updateSelection = "uniqueId IN ("
                    + updateUniqueIds.substring(1) + ")";
            ContentValues values = PhotoShareDataUtils.createDefaultCloudValues(false);
            updateCount = GalleryMediaUtils.update(values, updateSelection, null);
        }
        return updateCount;
    }

    /**
     * For each non-null row, renames its recycled file, then updates that row by _id with default
     * cloud values plus dirty 0, the new path and recycleFlag 2. The return value is the sum of
     * rows updated. A null or empty list returns 0.
     */
    private static int updateLocalRecycle(List<GalleryMedia> media) {
        int recycleCount = 0;
        if (media == null || media.isEmpty()) {
            return 0;
        }
        for (GalleryMedia trashMedia : media) {
            if (trashMedia == null) {
                continue;
            }
            String recyclePath = recycleFileRenameWithoutUniqueId(trashMedia);
            ContentValues updateValues = PhotoShareDataUtils.createDefaultCloudValues(false);
            updateValues.put("dirty", 0);
            updateValues.put("_data", recyclePath);
            updateValues.put("recycleFlag", 2);
            int id = trashMedia.getValues().getAsInteger("_id");
            String updateSelection = "_id = ?";
            int update = GalleryMediaUtils.update(updateValues,
                    updateSelection, new String[]{String.valueOf(id)});
            recycleCount += update;
        }
        return recycleCount;
    }

    /**
     * Parses the recycle file name into an ordered map, sets entry 7 to the literal string "null",
     * rebuilds the name and renames the file within its directory. The old path is returned
     * unchanged when the file is missing, the name does not parse, the rename fails or the
     * canonical path cannot be resolved.
     */
    private static String recycleFileRenameWithoutUniqueId(GalleryMedia trashMedia) {
        String oldPath = trashMedia.getValues().getAsString("_data");
        File oldFile = new File(oldPath);
        if (!oldFile.exists()) {
            return oldPath;
        }
        LinkedHashMap<Integer, Object> oldMap =
                RecycleUtils.getOriginFileInfoFromRecycleName(oldFile.getName());
        if (oldMap.isEmpty()) {
            return oldPath;
        }
        oldMap.put(7, "null");
        String newRecycledName = RecycleUtils.getRecycleNameFromMap(oldMap);
        File newFile = new File(oldFile.getParent(), newRecycledName);
        if (!oldFile.renameTo(newFile)) {
            LOG.d("local recycle rename file failed.");
            return oldPath;
        }
        try {
            return newFile.getCanonicalPath();
        } catch (IOException e) {
            LOG.d("Failed to get full path when local recycle rename");
            return oldPath;
        }
    }

    /**
     * The buffer starts with a comma, which substring(1) drops before the paths go into an _data
     * IN clause. A result of 0 or less is only logged.
     */
    private static void deleteMediaFile(StringBuffer deleteFilePaths) {
        if (deleteFilePaths.length() < 1) {
            return;
        }
        String subSelection = MediaStore.MediaColumns.DATA + " IN ("
                + deleteFilePaths.substring(1) + ")";
        int deleteResult = GalleryDatabaseUtils.delete(DataUtils.EXTERNAL_MEDIA_FILE_DELETE_URI,
                subSelection, null);
        if (deleteResult <= 0) {
            LOG.e("fail to delete media store by " + deleteFilePaths);
        }
    }

    /**
     * Packs the three counts under the keys that clearCloudDataNotExist reads back with
     * getAsInteger.
     */
    private static ContentValues getReturnValue(int updateCount, int deleteCount,
                                                int recycleCount) {
        ContentValues values = new ContentValues();
        values.put(UPDATE_COUNT_KEY, updateCount);
        values.put(DELETE_COUNT_KEY, deleteCount);
        values.put(RECYCLE_COUNT_KEY, recycleCount);
        return values;
    }

    /**
     * Strips user, local path, album and time fields before the data goes to the SDK. The hash is
     * dropped only when isModifyScene is false.
     */
    private static void clearNoNeedInfo(FileData fileData, boolean isModifyScene) {
        fileData.setUserId(null);
        fileData.setLocalThumbPath(null);
        fileData.setLocalBigThumbPath(null);
        fileData.setLocalRealPath(null);
        fileData.setFileUploadType(null);
        fileData.setAddTime(0);
        fileData.setCreateTime(0);
        fileData.setLpath(null);
        fileData.setAlbumName(null);
        if (!isModifyScene) {
            fileData.setHash(null);
        }
    }

    /**
     * The normal download entry is removed only when the update touches the display name, the
     * orientation or the albumId; other updates leave it in place.
     */
    public static void dealDownloadListFile(String uniqueId, ContentValues updateValues) {
        if (updateValues == null) {
            LOG.e("in dealDownloadListFile : updateValues is null");
            return;
        }
        boolean needDeleteFromDownloadImages = updateValues.containsKey("_display_name")
                || updateValues.containsKey("orientation");
        needDeleteFromDownloadImages = needDeleteFromDownloadImages
                || updateValues.containsKey("albumId");
        if (!needDeleteFromDownloadImages) {
            return;
        }
        CloudMediaDownloadUtils.delDownloadNormalFile(uniqueId);
    }

    /**
     * Copies the accounts into a new list and dispatches it to the account check with a null
     * second argument. A null list is logged and nothing is dispatched.
     */
    public static void getNotHwAccounts(List<String> notSyncedAccountList) {
        if (notSyncedAccountList == null) {
            LOG.e("in getNotHWAccounts : accountList is null");
            return;
        }
        List<String> accountUnActivity = new ArrayList<>(0);
        for (String account : notSyncedAccountList) {
            accountUnActivity.add(account);
        }
        CloudCallbackDispatcher.getInstance().dispatchOnCheckAccount(accountUnActivity, null);
    }

    /**
     * For a create, first_update_time from the expand JSON is used when present; otherwise the
     * file's createTime is used. Values below 0 or at or above the fixed upper bound are logged
     * and skipped. For example, an expand string with first_update_time 1000 sets the modified
     * time to 1000. The boolean returned by setLastModified is not checked.
     */
    public static void updateFileModifyTime(FileData fileData, boolean isCreate) {
        if (fileData == null) {
            LOG.e("in updateFileModifyTime : fileData is null");
            return;
        }
        long createTime = INVALID_VALUE;
        if (isCreate) {
            createTime = getFirstUpdateTime(fileData.getExpandString());
        }
        if (createTime == INVALID_VALUE) {
            createTime = fileData.getCreateTime();
        }
        if (createTime < 0 || createTime >= 2524579200000L) {
            LOG_GENERAL.e("update modify time err:" + fileData.getUniqueId()
                    + " time:" + createTime);
            return;
        }
        String lastKey = fileData.getLocalRealPath();
        File localFile = new File(lastKey);
        localFile.setLastModified(createTime);
    }

    /**
     * Returns -1 for an empty string, a missing key or invalid JSON. A stored value of exactly -1
     * looks the same as a missing one, so the caller falls back to createTime.
     */
    private static long getFirstUpdateTime(String expandString) {
        if (TextUtils.isEmpty(expandString)) {
            LOG_GENERAL.e("getFirstUpdateTime getFileInfoExpandInfo with empty string");
            return INVALID_VALUE;
        }
        long firstUpdateTime = INVALID_VALUE;
        try {
            JSONObject expandInfo = new JSONObject(expandString);
            if (expandInfo.has("first_update_time")) {
                firstUpdateTime = expandInfo.getLong("first_update_time");
            }
        } catch (JSONException e) {
            LOG_GENERAL.e("getFirstUpdateTime error:" + e.getMessage());
        }
        return firstUpdateTime;
    }

    /**
     * Counts synced items whose recycleFlag is outside the listed set or null.
     */
    public static int getCloudNormalFileCount() {
        String where = PhotoShareUtils.SYNCED_ITEM_CLAUSE
                + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
        return getStatCount(where, null);
    }

    /**
     * Counts synced items whose recycleFlag is one of the three listed values.
     */
    public static int getCloudRecycleFileCount() {
        String where = PhotoShareUtils.SYNCED_ITEM_CLAUSE
                + " AND recycleFlag IN (2, -1, 1)";
        return getStatCount(where, null);
    }

    /**
     * Counts synced items with a valid album whose recycleFlag is one of the two bound values, -2
     * or -4. The delete-fail buffer is inserted into the SQL as it is, so it must already be a
     * comma-separated list of quoted ids.
     */
    public static int getLocalDeletedCount() {
        String where = "(recycleFlag = ? OR recycleFlag = ?)";
        where += " AND " + PhotoShareUtils.SYNCED_ITEM_CLAUSE
                + " AND " + PhotoShareUtils.ALBUM_ID_VALID_CLAUSE;
        StringBuffer deleteFailBuffer = CloudSyncErrorManager.getInstance().getDeleteFileFailBuffer();
        if (deleteFailBuffer.length() > 0) {
            where += " AND uniqueId NOT IN (" + deleteFailBuffer + ")";
        }
        return getStatCount(where, new String[]{ String.valueOf(-2),
                    String.valueOf(-4) });
    }

    /**
     * Counts synced items with a valid album and dirty bound to 2, leaving out ids in the
     * modify-fail buffer, which is inserted as SQL text.
     */
    public static int getLocalUpdatedCount() {
        String where = "dirty = ?";
        where += " AND " + PhotoShareUtils.SYNCED_ITEM_CLAUSE
                + " AND " + PhotoShareUtils.ALBUM_ID_VALID_CLAUSE;
        StringBuffer modifyFailBuffer = CloudSyncErrorManager.getInstance().getModifyFileFailBuffer();
        if (modifyFailBuffer.length() > 0) {
            where += " AND uniqueId NOT IN (" + modifyFailBuffer + ")";
        }
        return getStatCount(where, new String[]{ String.valueOf(2) });
    }

    /**
     * Counts items that have no uniqueId, are not recycled, are not in the upload-fail list (or
     * have a null localKey), sit in an album that exists in the cloud or in the camera bucket, and
     * are smaller than the cloud's free space. For example, with 1000 left, only files whose _size
     * is under 1000 count. The "(1=1)" branch keeps the clause valid when there is no fail list.
     */
    public static int getLocalAddedCount() {
        String where = "(uniqueId IS NULL OR uniqueId = '')";
        where += " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
        String largeImageFailString = CloudSyncErrorManager.getInstance().getUploadFailString();
        if (!TextUtils.isEmpty(largeImageFailString)) {
            where += " AND (localKey not in (" + largeImageFailString + ")"
                    + " OR localKey IS NULL" + ")";
        } else {
            where += " AND (1=1)";
        }
        String cloudExistRelativeBucketIds = PhotoShareUtils.UPLOAD_CLOUD_EXIST_ALBUM_CLAUSE;
        where += " AND (" + cloudExistRelativeBucketIds
                + " OR relative_bucket_id"
                + " = '" + PhotoShareUtils.CAMERA_RELATIVE_BUCKET_ID + "'" + ")";
        where += " AND _size < ?";
        String[] selectionArgs = new String[]{String.valueOf(CloudSyncState.getCloudLeftSpace())};
        return getStatCount(where, selectionArgs);
    }

    /**
     * Counts matching rows through the content resolver on GalleryMedia.URI.
     */
    private static int getStatCount(String where, String[] selectionArgs) {
        Context context = GalleryUtils.getContext();
        ContentResolver resolver = context.getContentResolver();
        return GalleryDatabaseUtils.queryCount(resolver, GalleryMedia.URI, where, selectionArgs);
    }

    /**
     * The stored list is expected to start with one separator character, which substring(1) drops
     * before the list goes into the IN clause. Synced, non-recycled media in those buckets are
     * removed with deleteCloudOnly. The preference is then cleared even when no rows matched, so
     * each stored list is processed only once.
     */
    public static void deleteRedundantFiles() {
        String deleteRelativeBuckets =
                getPreferenceStringValue(ALBUMS_TO_LOCAL_SP, ALBUMS_TO_LOCAL_KEY);
        if (TextUtils.isEmpty(deleteRelativeBuckets)) {
            return;
        }
        String where = "relative_bucket_id IN ("
                + deleteRelativeBuckets.substring(1) + ") AND "
                + PhotoShareUtils.SYNCED_ITEM_CLAUSE
                + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
        List<GalleryMedia> delMedias = GalleryMediaUtils.query(where, null, null);
        if (delMedias.size() > 0) {
            GalleryMediaUtils.deleteCloudOnly(delMedias);
        }
        setPreferenceStringValue(ALBUMS_TO_LOCAL_SP, ALBUMS_TO_LOCAL_KEY, "");
    }

    /**
     * Returns an empty string when either path is empty, when the source is missing or when the
     * rename fails; otherwise it returns the destination's absolute path. Missing parent
     * directories are created first, and a failed mkdirs is only logged before the rename is
     * tried.
     */
    public static String moveFile(String oldPath, String newPath) {
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
            LOG.e("when recover file by cloud Sync, original path or target path ");
            return "";
        }
        File oldFile = new File(oldPath);
        if (!oldFile.exists()) {
            return "";
        }
        File destFile = new File(newPath);
        File parentFile = new File(destFile.getParent());
        if (!parentFile.exists()) {
            boolean mkDir = parentFile.mkdirs();
            if (!mkDir) {
                LOG_GENERAL.e("make path fail");
            }
        }
        if (!oldFile.renameTo(destFile)) {
            LOG_GENERAL.e("rename fail");
            return "";
        }
        return destFile.getAbsolutePath();
    }

    /**
     * Joins the title, an underscore, System.nanoTime() and the suffix, so a title T and suffix S
     * give T_<nanoTime>S and repeated calls give different names.
     */
    public static String getNewDisplayNameWithTime(String originDisplayName) {
        String titleFromDisplayName = GalleryUtils.getTitleFromDisplayName(originDisplayName);
        String suffix = GalleryUtils.getSuffixFromDisplayName(originDisplayName, true);
        return titleFromDisplayName.concat("_").concat(String.valueOf(System.nanoTime())).concat(suffix);
    }

    /**
     * Moves media from oldAlbumId to newAlbumId in two updates. The first covers synced rows
     * already in one of the listed dirty states, and rows never uploaded, and leaves their dirty
     * value alone. dirty 2 is added to the values only afterwards, so the second update, which
     * covers clean synced rows, also marks them dirty 2. The albumId != ? guard makes both updates
     * no-ops when the two ids are equal.
     */
    public static void changeAlbumIdForGalleryMedia(final String oldAlbumId,
                                                    final String newAlbumId) {
        ContentValues conValues = new ContentValues();
        conValues.put("albumId", newAlbumId);
        String where = "albumId =? AND ((dirty in (1,2,32,64,8)"
                + " AND " + PhotoShareUtils.SYNCED_ITEM_CLAUSE + ") OR (uniqueId"
                + " IS NULL OR uniqueId = ''"
                + ")) AND albumId != ?";
        int updateSize = GalleryMediaUtils.update(conValues, where,
                new String[]{oldAlbumId, newAlbumId});
        int updateWhenNoEdit = 0;
        conValues.put("dirty", 2);
        where = "albumId =? AND dirty = 0"
                + " AND " + PhotoShareUtils.SYNCED_ITEM_CLAUSE + " AND "
                + "albumId != ?";
        updateWhenNoEdit = GalleryMediaUtils.update(conValues, where,
                new String[]{oldAlbumId, newAlbumId});
        LOG_GENERAL.e("AlbumCreateResult albumId=" + oldAlbumId + " exist albumId="
                    + newAlbumId + " count=" + (updateSize + updateWhenNoEdit));
    }

    /**
     * The EPC flag, or a failed sync together with a retry, returns true and stores false.
     * Otherwise the stored flag is flipped and its previous value is returned, so calls alternate.
     * For example, stored false returns false and stores true, and the next call returns true and
     * stores false.
     */
    public static boolean isUpdateCloudVersion(boolean isEpc, boolean isSyncFailed, boolean isRetryOnce) {
        if (isEpc) {
            setPreferenceValue("update_sync_fail_version", "value", false);
            return true;
        }
        if (isSyncFailed && isRetryOnce) {
            setPreferenceValue("update_sync_fail_version", "value", false);
            return true;
        }
        boolean lastState = getPreferenceValue("update_sync_fail_version", "value");
        setPreferenceValue("update_sync_fail_version", "value", !lastState);
        return lastState;
    }

    // returns false when any failure carries error code 200 or 301
    public static boolean printSnapshotResult(List<FailRet> failRetList) {
        // The loop does not stop at the first matching code, so every failure is logged when debug
        // logging is on; count advances only while logging.
        boolean isSuccess = true;
        if (failRetList != null) {
            int count = 0;
            for (FailRet ret : failRetList) {
                if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
                    LOG_GENERAL.w(count + " fail: " + ret.toString());
                    count++;
                }
                if (ret.getErrCode() == 200 || ret.getErrCode() == 301) {
                    isSuccess = false;
                }
            }
        }
        return isSuccess;
    }

    /**
     * Deletes the media store row whose path matches exactly. When no row is deleted, the file
     * itself is deleted if it exists. The return value is true only when a media store row was
     * removed, so a file removed by the fallback still returns false.
     */
    public static boolean deleteMediaStoreFile(String lPath) {
        if (TextUtils.isEmpty(lPath)) {
            return false;
        }
        int count = GalleryDatabaseUtils.delete(DataUtils.EXTERNAL_MEDIA_FILE_DELETE_URI,
                MediaStore.MediaColumns.DATA + "=?", new String[] {lPath});
        if (count <= 0) {
            File file = new File(lPath);
            if (file.exists()) {
                boolean deleteResult = file.delete();
                if (!deleteResult) {
                    LOG_GENERAL.e("delete file fail :" + LogUtils.garbleFilePath(lPath));
                }
            }
        }
        return count > 0;
    }

    /**
     * The reset flag defaults to true, so the first call on fresh preferences resets the cloud
     * version and clears the flag. A snapshot sync is chosen only when not resetting and when the
     * random event for KEY_SNAPSHOT_TIME fires. The rush-hour skip applies only when neither a
     * snapshot nor a reset is due. Otherwise all sync tasks start with scene 35. A null context or
     * missing photo share support returns first.
     */
    public static void startCloudSyncWhenScreenOff(Context context) {
        if (context == null) {
            return;
        }
        if (!PhotoShareUtils.isSupportPhotoShare()) {
            return;
        }
        boolean isResetVersion = SharePreferenceUtils.getBoolean(context, "reset_cloud_version", true);
        LOG.i("need reset cloud version: " + isResetVersion);
        if (isResetVersion) {
            // the version reset is requested only once
            SharePreferenceUtils.putBoolean(context, "reset_cloud_version", false);
        }
        // Resetting always rules out the snapshot, so at most one of the two flags passed below is
        // true.
        boolean needSyncSnapShot = !isResetVersion
                && RandomEventUtils.isTriggerRandomEvent(context, KEY_SNAPSHOT_TIME, 604800);
        if (!needSyncSnapShot && !isResetVersion && CloudSyncTriggerFilter.isRushHour()) {
            LOG.i("skip screen off sync by rush hour");
            return;
        }
        CloudAlbumSyncHelper.getsInstance().startAllSyncTask(
                35, needSyncSnapShot, isResetVersion);
    }

    /**
     * Stored with a null context and no preference file name, unlike the boolean helpers above,
     * which name a file.
     */
    public static void setGeneralCloudSyncState(int state) {
        SharePreferenceUtils.putInt(null, KEY_GENERAL_CLOUD_SYNC_STATE, state);
    }

    /**
     * An unset value reads as SYNC_NOT_START and counts as complete; SYNC_DOING, SYNC_ERROR and
     * any other value return false.
     */
    public static boolean isGeneralCloudSyncComplete() {
        final int state = SharePreferenceUtils.getInt(null, KEY_GENERAL_CLOUD_SYNC_STATE, SYNC_NOT_START);
        return state == SYNC_NOT_START || state == SYNC_DONE;
    }

    /**
     * The clearing state is kept in two places, a preference and a marker file, and both are set
     * or cleared together. A failure to create the file is only logged, and the preference still
     * records the state.
     */
    public static void setDataClearingState(boolean isClearing) {
        File clearingFile = new File(PhotoShareUtils.getCloudDataClearingPath());
        GalleryLog.info(TAG, "setDataClearingState " + isClearing);
        if (isClearing) {
            setPreferenceValue(CLEAR_CLOUD_DATA_NAME, CLEAR_CLOUD_DATA_KEY, true);
            if (!clearingFile.exists()) {
                boolean success = false;
                try {
                    success = clearingFile.createNewFile();
                } catch (IOException e) {
                    GalleryLog.error(TAG, "failed to create clearing file");
                }
                GalleryLog.debug(TAG, "clearingFile.createNewFile:" + success);
            }
        } else {
            setPreferenceValue(CLEAR_CLOUD_DATA_NAME, CLEAR_CLOUD_DATA_KEY, false);
            if (clearingFile.exists()) {
                boolean delete = clearingFile.delete();
                GalleryLog.debug(TAG, "clearingFile.delete:" + delete);
            }
        }
    }

    /**
     * Reports clearing when either the marker file or the preference says so, so a leftover file
     * alone still returns true.
     */
    public static boolean isClearingData() {
        File clearingFile = new File(PhotoShareUtils.getCloudDataClearingPath());
        boolean isClearingFileExists = clearingFile.exists();
        boolean isClearCloudData =
                getPreferenceValue(CLEAR_CLOUD_DATA_NAME, CLEAR_CLOUD_DATA_KEY);
        GalleryLog.info(TAG, "isClearingFileExists:" + isClearingFileExists + ", isClearCloudData:" + isClearCloudData);
        return isClearingFileExists || isClearCloudData;
    }

    /**
     * A null album is invalid; otherwise only an empty album name makes it invalid.
     */
    public static boolean isAlbumDataInvalidForUpload(GeneralAlbumData generalAlbumData) {
        if (generalAlbumData == null) {
            return true;
        }
        boolean invalidAlbumData = isInvalidAlbumWithEmptyName(generalAlbumData);
        return invalidAlbumData;
    }

    private static boolean isInvalidAlbumWithEmptyName(GeneralAlbumData generalAlbumData) {
        return TextUtils.isEmpty(generalAlbumData.getAlbumName());
    }

    /**
     * Each entry is logged before its null check. Albums with an empty name get a name derived
     * from their path, and all other entries are left as they are.
     */
    public static void handleInvalidAlbums(List<GeneralAlbumData> entityList) {
        if (ListUtil.isEmpty(entityList)) {
            return;
        }
        LOG_GENERAL.i("handleInvalidAlbums size = " + entityList.size());
        for (GeneralAlbumData generalAlbumData : entityList) {
            LOG_GENERAL.i("handleInvalidAlbums " + PrintInfoUtils.printAlbumDataSafely(generalAlbumData));
            if (generalAlbumData == null) {
                continue;
            }
            if (isInvalidAlbumWithEmptyName(generalAlbumData)) {
                handleInvalidAlbumWithEmptyName(generalAlbumData);
            }
        }
    }

    /**
     * Takes the last segment of lPath as the album name; for example, "/Pictures/Travel" gives
     * "Travel", and so does "/Pictures/Travel/", because split drops trailing empty strings. An
     * empty segment falls back to the current time in milliseconds. The name is written to every
     * GalleryAlbum row with the same albumId.
     */
    private static void handleInvalidAlbumWithEmptyName(GeneralAlbumData generalAlbumData) {
        String lPath = generalAlbumData.getLpath();
        if (TextUtils.isEmpty(lPath)) {
            LOG_GENERAL.e("handleInvalidAlbumWithEmptyName empty lPath");
            return;
        }
        String albumId = generalAlbumData.getAlbumId();
        if (TextUtils.isEmpty(albumId)) {
            LOG_GENERAL.e("handleInvalidAlbumWithEmptyName empty albumId");
            return;
        }
        String[] pathSegList = lPath.split("/");
        if (ListUtil.isEmpty(pathSegList)) {
            LOG_GENERAL.e("handleInvalidAlbumWithEmptyName empty pathSegList");
            return;
        }
        String albumName = pathSegList[pathSegList.length - 1];
        if (TextUtils.isEmpty(albumName)) {
            LOG_GENERAL.e("handleInvalidAlbumWithEmptyName use default name");
            albumName = String.valueOf(System.currentTimeMillis());
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("albumName", albumName);
        String whereClause = "albumId = ?";
        String[] selectionArgs = new String[] { albumId };
        int updateCnt = GalleryDatabaseUtils.update(GalleryAlbum.URI,
                contentValues, whereClause, selectionArgs);
        LOG_GENERAL.i("handleInvalidAlbumWithEmptyName update : " + updateCnt);
    }

    /**
     * A one-shot read: it returns the recorded time once and clears the flag, and after that it
     * returns -1 until setStartSyncTime records a new time.
     */
    public static long getStartSyncTime() {
        long startSyncTime = INVALID_VALUE;
        if (sHasRecordedStartTime) {
            startSyncTime = sStartSyncTime;
            sHasRecordedStartTime = false;
        }
        return startSyncTime;
    }

    /**
     * Only the first call after each read records the time; later calls return early until
     * getStartSyncTime consumes it.
     */
    public static void setStartSyncTime() {
        if (sHasRecordedStartTime) {
            return;
        }
        sStartSyncTime = System.currentTimeMillis();
        sHasRecordedStartTime = true;
    }
}
