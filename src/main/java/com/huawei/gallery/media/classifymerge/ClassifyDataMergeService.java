/*
 * Merges cloud face clusters and cloud classification tags into the local gallery database and
 * downloads the thumbnails and originals those merges need. Two preference flags, one for general
 * data and one for smart data, are set by the static setters, and the service starts when the
 * second of the two arrives. Each start request reaches handleMessage, which first tries story
 * album covers and then, only if general data is done, runs the merge steps under a static lock.
 * Download steps repeatedly check hasPermission, so they stop between units of work once the
 * device is unplugged, the screen turns on or a stop is requested. The LCD and original downloads
 * go through two static SyncDownloader instances shared by all callers.
 */
package com.huawei.gallery.media.classifymerge;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.GalleryImage;
import com.android.gallery3d.data.video.GalleryVideo;
import com.android.gallery3d.util.GalleryDataUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.classify.SyncDownloader;
import com.huawei.gallery.data.ClassifyFileDataAdapter;
import com.huawei.gallery.feature.story.IStoryAlbumFeature;
import com.huawei.gallery.fullclone.FullCloneUtils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.phonestatus.PhoneState;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.photoshare.kvdb.KvUtils;
import com.huawei.gallery.photoshare.utils.DownloadUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareConstants;
import com.huawei.gallery.service.AsyncService;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.nemo.sdk.vo.HdcFileData;
import com.huawei.util.SystemPropertiesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.locks.ReentrantLock;

public class ClassifyDataMergeService extends AsyncService {
    /**
     * getMaxPossibleLocalTag accepts the most frequent local tag only when its share of the
     * samples is strictly greater than this. For example, 7 of 10 samples gives 0.7 and is
     * rejected, while 8 of 10 gives 0.8 and is accepted.
     */
    private static final double FAMILIAR_FACE_RATIO = 0.7;

    /**
     * A cloud tag with fewer than this many local tag samples gets no local match at all.
     * getMaxPossibleLocalTag returns empty before it counts anything.
     */
    private static final int FAMILIAR_FACE_SAMPLE = 5;

    private static final int LIMIT_COUNT = 2;

    // KEY_CLASSIFY_MERGE_STATUS means whether the general data of classification has been downloaded,
    // (include faceSet and familiar tag) and whether the picture of the classification has been downloaded
    private static final String KEY_GENERAL_DATA_DOWNLOADED = "key-general-data-downloaded";

    /**
     * Set once by setSmartDataDownloaded. When it is true, handleMessage also merges the cloud
     * classification tags and refreshes face positions after the cluster merge.
     */
    private static final String KEY_SMART_DATA_DOWNLOADED = "key-smart-data-downloaded";

    /**
     * Within this class the key is only removed, in clearClassifyMergingStatus, together with the
     * other three keys.
     */
    private static final String KEY_CLASSIFY_MERGE_STATUS = "key-classify-merge-status";

    /**
     * Like the merge status key, this key is only removed here, in clearClassifyMergingStatus.
     */
    private static final String KEY_CLASSIFY_HAD_DOWNLOAD_LCD = "key-classify-had-download-lcd";

    /**
     * Read once when the class loads and defaults to true. When it is false, handleMessage skips
     * downloadLcd, but cluster and story cover downloads still run.
     */
    private static final boolean IS_MERGE_DOWNLOAD_LCD_SWITCH = SystemPropertiesEx.getBoolean("merge.download.lcd",
            true);

    private static final MyPrinter LOG = new MyPrinter(LogTags.getMergeTag("ClassifyDataMergeService"));

    /**
     * Per-cluster cap on the gallery_media rows that prepareMainData queries for LCD download. It
     * comes from a system property and defaults to 20.
     */
    private static final int CLUSTER_LCD_COUNT_LIMIT = SystemPropertiesEx.getInt("merge.lcd.count", 20);

    /**
     * Seventy percent of the download utility's maximum LCD load count, truncated by the int cast.
     * For example, a maximum of 100 gives 70. downloadLcd only tops up uncategorised thumbs to
     * this ceiling, and downloadStoryAlbumCovers gives up when the named covers exceed it.
     */
    private static final int LCD_DOWNLOAD_ONE_TIME = (int) (DownloadUtils.MAX_LCD_LOAD_COUNT * 0.7);

    /**
     * submitDownloadTask passes the list to lcdDownloader in slices of this size. A list of 450
     * items goes out as 0-200, 200-400 and 400-450.
     */
    private static final int LCD_DOWNLOAD_BATCH_SIZE = 200;

    /**
     * Counts cloud-only images (local_media_id '-1') that have no category yet (category_id -1)
     * and already have thumbType 2. downloadLcd subtracts this count from its ceiling.
     */
    private static final String CATEGORY_UNDO_LCD_CLAUSE =
            "media_type = 1 AND local_media_id = '-1'  AND category_id = -1 AND thumbType = 2";

    /**
     * Matches story albums that have a non-empty name. downloadStoryAlbumCovers uses it to count
     * named albums.
     */
    public static final String QUERY_STORY_ALBUM_COVER_CLAUSE = "name != '' AND name IS NOT NULL ";

    /**
     * Selects the gallery_media rows that are the cover_id of a named story album, with the same
     * name test as the clause above.
     */
    private static final String QUERY_STORY_ALBUM_COVER_ITEMS_CLAUSE =
            "_id IN (SELECT cover_id FROM t_story_album WHERE name != '' AND name IS NOT NULL )";

    private static final int CATEGORY_ID_UNDO = -1;

    private static final int INIT_CAPACITY = 10;

    /**
     * Held for the whole merge in handleMessage, so merge runs never overlap, even across
     * instances.
     */
    private static final ReentrantLock SLOCK = new ReentrantLock();

    // 1: lcd thumb downloader
    private static SyncDownloader lcdDownloader = new SyncDownloader(1);

    // 0: original file downloader
    private static SyncDownloader realDownloader = new SyncDownloader(0);

    /**
     * Created lazily by getInstance. Both start and stop go through this instance.
     */
    private static ClassifyDataMergeService sInstance = null;

    /**
     * Read and written only through the two synchronized static accessors.
     * startPendingClassifyMerge consumes it.
     */
    private static boolean sIsClassifyMergePending = false;

    /**
     * Selects cloud-only, uncategorised images whose thumbType is below 2. downloadLcd adds the
     * global exclusion clause and orders the rows newest first.
     */
    private String mShouldDownloadClause =
            "media_type = 1 AND local_media_id = '-1'  AND category_id = -1 AND thumbType < 2";

    /**
     * Two placeholders, bound as categoryId then tagId from a CloudTagInfo. The hash query, both
     * batch updates and markTagStatus share this clause, so the bind order must stay the same in
     * all of them.
     */
    private String mTagInfoMatchClause = "categoryId = ? AND tagId = ?";

    /**
     * Volatile because onStartCommand and onDestroy write it, while the merge loops poll it
     * through hasPermission and hasClusterPermission.
     */
    private volatile boolean mIsStopRequested = false;

    /**
     * Does nothing when the device lacks classify album support or a full clone restore is in
     * progress. Otherwise it builds an explicit intent for this class and hands it to the
     * singleton's startAsyncService.
     */
    public static void start(Context context) {
        if (!SystemPropertiesManager.getInstance().isSupportClassifyAlbum()) {
            return;
        }
        if (FullCloneUtils.isFullCloneRestoring()) {
            LOG.d("full clone is restoring, no need start ClassifyDataMergeService");
            return;
        }
        LOG.d("request start ClassifyDataMergeService");
        Intent intent = new Intent(context, ClassifyDataMergeService.class);
        ClassifyDataMergeService.getInstance().startAsyncService(intent);
    }

    /**
     * Also a no-op without classify album support. Once stop is requested, onDestroy raises
     * mStopRequested, which running loops see at their next permission check.
     */
    public static void stop() {
        if (!SystemPropertiesManager.getInstance().isSupportClassifyAlbum()) {
            return;
        }
        LOG.d("request stop ClassifyDataMergeService");
        ClassifyDataMergeService.getInstance().stopAsyncService();
    }

    /**
     * The early return makes repeated calls harmless and makes sure only the first call can
     * trigger a start. Whichever of the two setters runs second finds the other flag set and
     * starts the service, so their order does not matter.
     */
    public static void setGeneralDataDownloaded(Context context) {
        boolean hasGeneralDownloaded = SharePreferenceUtils.getBoolean(context, KEY_GENERAL_DATA_DOWNLOADED, false);
        if (hasGeneralDownloaded) {
            return;
        }
        LOG.d("general data download success is called");
        SharePreferenceUtils.putBoolean(context, KEY_GENERAL_DATA_DOWNLOADED, true);
        boolean hasSmartDownloaded = SharePreferenceUtils.getBoolean(context, KEY_SMART_DATA_DOWNLOADED, false);
        if (hasSmartDownloaded) {
            LOG.d("both general data and smart data is downloaded");
            ClassifyDataMergeService.start(context);
        }
    }

    /**
     * Mirror of setGeneralDataDownloaded. If general data is already recorded, this call starts
     * the merge.
     */
    public static void setSmartDataDownloaded(Context context) {
        boolean hasSmartDownloaded = SharePreferenceUtils.getBoolean(context, KEY_SMART_DATA_DOWNLOADED, false);
        if (hasSmartDownloaded) {
            return;
        }
        LOG.d("smart data download success is called");
        SharePreferenceUtils.putBoolean(context, KEY_SMART_DATA_DOWNLOADED, true);
        boolean hasGeneralDownloaded = SharePreferenceUtils.getBoolean(context, KEY_GENERAL_DATA_DOWNLOADED, false);
        if (hasGeneralDownloaded) {
            LOG.d("both general data and smart data is downloaded");
            ClassifyDataMergeService.start(context);
        }
    }

    /**
     * Removes all four keys in one editor and writes them back with apply, which is asynchronous.
     * A later handleMessage then finds the general flag false and stops without merging.
     */
    public static void clearClassifyMergingStatus(Context context) {
        if (!SystemPropertiesManager.getInstance().isSupportClassifyAlbum()) {
            return;
        }
        if (context == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_GENERAL_DATA_DOWNLOADED);
        editor.remove(KEY_SMART_DATA_DOWNLOADED);
        editor.remove(KEY_CLASSIFY_HAD_DOWNLOAD_LCD);
        editor.remove(KEY_CLASSIFY_MERGE_STATUS);
        editor.apply();
        LOG.d("clear classify merging status ");
    }

    /**
     * The static synchronized accessors lock on the class object, so the pending flag is read and
     * written under one monitor.
     */
    private static synchronized boolean isClassifyMergePending() {
        LOG.d("get sIsClassifyMergePending " + sIsClassifyMergePending);
        return sIsClassifyMergePending;
    }

    public static synchronized void setClassifyMergePending(Boolean isPending) {
        LOG.d("set sIsClassifyMergePending " + isPending);
        sIsClassifyMergePending = isPending;
    }

    /**
     * The pending flag is cleared before the null context check, so a null context drops the
     * pending request instead of keeping it.
     */
    public static void startPendingClassifyMerge(Context context) {
        if (!SystemPropertiesManager.getInstance().isSupportClassifyAlbum()) {
            return;
        }
        if (isClassifyMergePending()) {
            setClassifyMergePending(false);
            if (context == null) {
                return;
            }
            start(context);
        }
    }

    /**
     * Synchronized so that concurrent first calls create exactly one instance. The result is typed
     * as AsyncService, which is all start and stop need.
     */
    public synchronized static AsyncService getInstance() {
        if (sInstance == null) {
            sInstance = new ClassifyDataMergeService();
        }
        return sInstance;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LOG.d("merge service started.");
        mIsStopRequested = false;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        LOG.d("merge service stopped.");
        mIsStopRequested = true;
        super.onDestroy();
    }

    @Override
    protected void decorateMsg(Message msg, Intent intent, int startId) {
        msg.arg1 = startId;
    }

    @Override
    protected String getServiceTag() {
        return "merge-classify-data-service";
    }

    private void updateGalleryMediaCloudPortrait() {
        // refresh the portrait category of cloud media only while the screen is off
        if (PhoneState.isScreenOff(this)) {
            GalleryFaceUtils.updateGalleryMediaCloudPortraitCategoryAll();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean hasGeneralDownloaded = SharePreferenceUtils.getBoolean(this, KEY_GENERAL_DATA_DOWNLOADED, false);
        boolean hasSmartDownloaded = SharePreferenceUtils.getBoolean(this, KEY_SMART_DATA_DOWNLOADED, false);
        downloadStoryAlbumCovers();
        LOG.d("classify data status : " + hasGeneralDownloaded + ", " + hasSmartDownloaded);
        if (!hasGeneralDownloaded) {
            LOG.w("general data is downloading. should merge later");
            stopSelf(msg.arg1);
            return true;
        }
        try {
            // The lock is taken inside the try, and the finally block unlocks it after every step
            // has run or thrown.
            SLOCK.lock();
            updateGalleryMediaCloudPortrait();
            // The cluster merge runs whether or not smart data is present. The tag merge and face
            // position refresh need the smart flag.
            mergeClusterDataLock();
            if (hasSmartDownloaded) {
                mergeClassifyDataLock();
                // all faceSet cover must have pos
                refreshFacePosFromCloudFileInfo();
            }
            if (IS_MERGE_DOWNLOAD_LCD_SWITCH) {
                long lcdMergeStart = System.currentTimeMillis();
                // Runs after the merges, so items whose categories were just set by mergeClassify
                // no longer match the category_id -1 clauses.
                downloadLcd();
                LOG.d("download lcd cost: " + (System.currentTimeMillis() - lcdMergeStart));
            }
        } catch (Exception e) {
            LOG.w("merge exception");
        } finally {
            SLOCK.unlock();
            LOG.d("done merge ");
            stopSelf(msg.arg1);
        }
        return true;
    }

    /**
     * All four conditions must hold: no stop requested, charging, battery level OK and screen off.
     * Download loops call this before each unit of work, so unplugging or turning the screen on
     * ends them between batches.
     */
    private boolean hasPermission() {
        return !mIsStopRequested && PhoneState.isChargeIn(this) && PhoneState.isBatteryLevelOk(this)
                && PhoneState.isScreenOff(this);
    }

    private void downloadLcd() {
        // Unlike the other permission checks, this one also calls stopSelf() without an id.
        if (!hasPermission()) {
            LOG.w("downloadLcd has no permission, will stop.");
            this.stopSelf();
            return;
        }
        Uri uri;
        int noCategoryLcdCount = GalleryMediaUtils.queryCount(CATEGORY_UNDO_LCD_CLAUSE, null);
        // If the ceiling is 70 and 50 uncategorised LCD thumbs already exist, the query limit
        // becomes "0,20". If 80 exist, nothing is queried.
        if (noCategoryLcdCount > LCD_DOWNLOAD_ONE_TIME) {
            LOG.w("enough un category lcd exists, no download");
            return;
        }
        // The limit parameter is "offset,count", so the query returns at most the missing number
        // of rows, newest first.
        uri = GalleryMedia.URI.buildUpon().appendQueryParameter("limit",
                0 + "," + (LCD_DOWNLOAD_ONE_TIME - noCategoryLcdCount)).build();
        FileInfoContent content = new FileInfoContent(uri);
        List<ClassifyFileDataAdapter> downloadInfoList = GalleryDatabaseUtils.query(getContentResolver(), content,
                mShouldDownloadClause + " AND " + GalleryDataUtils.getGlobalExcludeWhereClause(), null,
                "showDateToken DESC ");

        // The filter can only shrink the list, so the batch sent to download never exceeds the
        // remaining headroom.
        downloadInfoList = generateGalleryDataDownloadList(downloadInfoList);
        LOG.i("downloadLcd " + downloadInfoList.size());
        submitDownloadTask(downloadInfoList);
    }

    /**
     * Keeps a row only when its local id parses to a non-zero int (0 is the fallback passed in)
     * and the matching media item has no valid data in KV. If the application context is not a
     * GalleryApp or the data manager finds nothing, the row is kept for download.
     */
    private List<ClassifyFileDataAdapter> generateGalleryDataDownloadList(List<ClassifyFileDataAdapter> queryAll) {
        List<ClassifyFileDataAdapter> downloadList = new ArrayList<ClassifyFileDataAdapter>();
        for (ClassifyFileDataAdapter data : queryAll) {
            String localId = data.getLocalId();
            // skip items whose data is already valid in KV
            int id = Utils.parseIntSafely(localId, 0);
            if (id == 0) {
                continue;
            }

            // file type 4 is video
            boolean isVideo = data.getFileType() == 4;
            Path mediaPath;
            MediaObject mediaObject = null;
            // change id to MediaItemPath as data layer needed
            if (!isVideo) {
                mediaPath = GalleryImage.IMAGE_PATH.getChild(id);
            } else {
                mediaPath = GalleryVideo.VIDEO_PATH.getChild(id);
            }

            Context context = GalleryUtils.getContext().getApplicationContext();
            if (context instanceof GalleryApp) {
                mediaObject = ((GalleryApp) context).getDataManager().getMediaObject(mediaPath).orElse(null);
            }

            if (mediaObject instanceof MediaItem) {
                MediaItem mediaItem = (MediaItem) mediaObject;
                if (KvUtils.hasValidData(mediaItem)) {
                    // already valid in KV, no need to download
                    continue;
                }
            }

            downloadList.add(data);
        }

        return downloadList;
    }

    /**
     * Slices downloadList into batches of LCD_DOWNLOAD_BATCH_SIZE and checks permission before
     * each batch. The loop ends once endIndex reaches size, and an empty list returns right away.
     */
    private void submitDownloadTask(List<ClassifyFileDataAdapter> downloadList) {
        if (downloadList.isEmpty()) {
            LOG.w("need to download list is empty");
            return;
        }
        int size = downloadList.size();
        int fromIndex, endIndex = 0;
        for (; endIndex < size;) {
            if (!hasPermission()) {
                LOG.w("downloadLcd stop for permission");
                return;
            }
            fromIndex = endIndex;
            endIndex = fromIndex + LCD_DOWNLOAD_BATCH_SIZE;
            if (endIndex > size) {
                endIndex = size;
            }
            // subList is a view of downloadList, not a copy. The list must not be structurally
            // changed while the batches are submitted.
            List<ClassifyFileDataAdapter> needDownloadList = downloadList.subList(fromIndex, endIndex);
            LOG.d("download from " + fromIndex + " to " + endIndex);
            if (needDownloadList.size() > 0) {
                lcdDownloader.download(needDownloadList);
                LOG.d("add download lcd finish size = " + needDownloadList.size());
            }
        }
    }

    /**
     * Does nothing unless some cloud face rows still have the default box that fills the whole
     * frame. In that case it queues original downloads for up to 2 rows matching face set cover
     * hashes and then up to 1 row matching the no-position hashes, the count being the row limit
     * of each query.
     */
    private void refreshFacePosFromCloudFileInfo() {
        LOG.d("refreshFacePosFromCloudFileInfo start");
        // query origin photo pos data no pos
        List<String> faceSetNoPosList = queryCloudNoFacePosData();
        if (faceSetNoPosList.size() == 0) {
            return;
        }
        // download faceSet cover photo, then update cover pos
        List<String> faceCoverPosList = queryCloudFaceCoverData();
        // The cover list can be empty even when faceSetNoPosList is not. addSyncOriginDownload
        // then returns without querying.
        addSyncOriginDownload(faceCoverPosList, 2);
        addSyncOriginDownload(faceSetNoPosList, 1);
    }

    /**
     * Processes tags with a non-zero categoryId and merge_status 0. A tag with an unknown cloud
     * category or zero files is marked 3 so the next run does not pick it up again. Every other
     * tag goes through mergeClassify, whose batch sets merge_status to 3.
     */
    private void mergeClassifyDataLock() {
        // get classify data status;
        List<CloudTagInfo> tagList = GalleryDatabaseUtils.query(getContentResolver(), CloudTagInfo.QUERY_CONTENT,
                "categoryId != 0 AND merge_status = 0", null, null);

        for (CloudTagInfo tagInfo : tagList) {
            LOG.d("merge classify data for " + tagInfo);
            ClassifyType type = ClassifyType.valueOfCloud(tagInfo.getCategoryId()).orElse(null);
            if (type == null || tagInfo.getFileNum() == 0) {
                // dont need to handle this tag
                markTagStatus(tagInfo, 3);
                continue;
            }

            mergeClassify(tagInfo, type);

            LOG.d("merge classify data " + tagInfo.getCategoryId() + " success");
        }
    }

    /**
     * Returns the distinct hashes of the tag whose gallery_media rows are still uncategorised
     * (category_id '-1') and which are not yet in image_collection. Re-running the merge therefore
     * does not insert a hash twice.
     */
    private List<String> queryUnclassifiedHashList(ContentResolver resolver, CloudTagInfo tagInfo) {
        return GalleryDatabaseUtils.query(resolver,
                new GalleryDatabaseUtils.StringQueryContent(CloudTagFileInfo.URI, "DISTINCT hash"),
                mTagInfoMatchClause
                        + " AND hash IN ( SELECT DISTINCT hash FROM gallery_media WHERE category_id = '-1' )"
                        + "  AND hash NOT IN ( SELECT DISTINCT hash FROM image_collection ) ",
                new String[]{
                        tagInfo.getCategoryId(), tagInfo.getTagId()
                },
                null);
    }

    /**
     * Builds one batch: an ImageClassifyInfo insert per hash with prob 0, then an update setting
     * category_id on the tag's still-uncategorised gallery_media rows, then the merge_status
     * update on the tag. The two updates must stay last, because the logging reads them from the
     * end of the result array.
     */
    private void mergeClassify(CloudTagInfo tagInfo, ClassifyType type) {
        ContentResolver resolver = getContentResolver();
        List<String> hashList = queryUnclassifiedHashList(resolver, tagInfo);

        final int hashCount = hashList.size();
        // The capacity is hashCount + 2: one insert per hash plus the two trailing updates.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(hashCount + 2);
        for (String hash : hashList) {
            ContentValues values = new ContentValues();
            values.put("hash", hash);
            values.put("category_id", type.categoryValue);
            values.put("sub_label", type.subLabelValue);
            values.put("prob", 0f);
            ops.add(ContentProviderOperation.newInsert(ImageClassifyInfo.URI).withValues(values).build());
        }
        ops.add(ContentProviderOperation.newUpdate(GalleryMedia.URI).withValue("category_id",
                type.categoryValue).withSelection(
                "category_id ='-1' AND hash IN ( SELECT DISTINCT hash FROM tag_file_info WHERE "
                        + mTagInfoMatchClause + " ) ",
                new String[]{
                        tagInfo.getCategoryId(), tagInfo.getTagId()
                }).build());
        ops.add(ContentProviderOperation.newUpdate(CloudTagInfo.URI).withValue("merge_status",
                3).withSelection(mTagInfoMatchClause,
                new String[]{
                        tagInfo.getCategoryId(), tagInfo.getTagId()
                }).build());

        try {
            // With an empty hash list the batch holds only the two updates. The results then have
            // length 2, and indexes 0 and 1 are the ones logged.
            ContentProviderResult[] ret = resolver.applyBatch("com.huawei.gallery.provider", ops);
            LOG.d("add new record to image collection: " + hashCount);
            LOG.d("ret[" + (ret.length - 2) + "]{" + ret[ret.length - 2].uri + ","
                    + ret[ret.length - 2].count + "}"); // Update GalleryMedia
            LOG.d("ret[" + (ret.length - 1) + "]{" + ret[ret.length - 1].uri + ","
                    + ret[ret.length - 1].count + "}");  // Update CloudTagInfo
        } catch (RemoteException remoteExc) {
            LOG.d("merge classify failed with remote exception");
        } catch (OperationApplicationException operAppExc) {
            LOG.d("merge classify failed with operation application exception");
        }
    }

    /**
     * The query yields (cloud tag, local tag) pairs in columns 0 and 1. These are grouped into a
     * list per cloud tag, keeping duplicates because each one counts as a vote. Each cloud tag
     * whose dominant local tag passes getMaxPossibleLocalTag is then merged. Query errors are
     * logged, and the pairs read before the error are still processed.
     */
    private void matchLocalAndCloudTag() {
        Cursor cursor = null;
        HashMap<String, ArrayList<String>> cloudLocalMap = new HashMap<String, ArrayList<String>>(0);
        try {
            cursor = getContentResolver().query(PhotoShareConstants.QUERY_CLOUDLOCAL_TAG_URI,
                    null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String cloudTag = cursor.getString(0);
                String localTag = cursor.getString(1);
                ArrayList<String> localTagList = cloudLocalMap.get(cloudTag);
                // create new Localtag list
                if (localTagList == null) {
                    localTagList = new ArrayList<String>(0);
                    localTagList.add(localTag);
                    cloudLocalMap.put(cloudTag, localTagList);
                } else {
                    localTagList.add(localTag);
                }
            }
            LOG.i("matchLocalAndCloudTag cloudLocal size=" + cloudLocalMap.size());
        } catch (SQLException e) {
            LOG.e(" matchLocalAndCloudTag query failed. SQLException");
        } catch (RuntimeException e) {
            LOG.e(" matchLocalAndCloudTag query failed.");
        } finally {
            Utils.closeSilently(cursor);
        }
        // traverse cloud map list
        for (Map.Entry<String, ArrayList<String>> entry : cloudLocalMap.entrySet()) {
            String cloudTag = entry.getKey();
            String localTag = getMaxPossibleLocalTag(entry.getValue()).orElse(null);
            if (localTag != null) {
                LOG.d(" cloudTag " + cloudTag + " localTag " + localTag);
                mergeLocalTagToCloudTag(cloudTag, localTag);
            }
        }
    }

    /**
     * Marks every face row of the local tag as dirty and cloud, after updateLocalTagName and
     * updateLocalTagId have linked the tag.
     */
    private void updateLocalFace(String localTag) {
        ContentValues values = new ContentValues();
        values.put("dirty", 1);
        values.put("is_cloud", 1);
        int updateResult = GalleryDatabaseUtils.update(getContentResolver(), GalleryFace.URI, values, "tag_id = ? ",
                new String[]{
                        localTag
                });
        if (updateResult > 0) {
            LOG.i("updateLocalFace localTag:" + localTag
                    + ", update count:" + updateResult);
        }
    }

    /**
     * Writes the local tag into the cloud album row. A non-empty local_tag takes that cluster out
     * of queryCloudClusterData's result on later runs.
     */
    private void updateLocalTagId(String localTag, String cloudTag) {
        ContentValues values = new ContentValues();
        values.put("local_tag", localTag);
        int updateResult = GalleryDatabaseUtils.update(getContentResolver(), GalleryFaceAlbum.URI, values,
                "tag_id = ? ", new String[]{
                        cloudTag
                });
        if (updateResult > 0) {
            LOG.i("updateLocalTagId localTag:" + localTag + ", cloudTag:" + cloudTag
                    + ", update count:" + updateResult);
        }
    }

    /**
     * Copies the cloud album's group tag and name onto the local album row and sets user_operation
     * 2, dirty 1 and is_cloud 1.
     */
    private void updateLocalTagName(String localTag, String groupTag, String tagName) {
        ContentValues values = new ContentValues();
        values.put("group_tag", groupTag);
        values.put("tag_name", tagName);
        values.put("user_operation", 2);
        values.put("dirty", 1);
        values.put("is_cloud", 1);
        int updateResult = GalleryDatabaseUtils.update(getContentResolver(), GalleryFaceAlbum.URI, values,
                "tag_id = ? ", new String[]{
                        localTag
                });
        if (updateResult > 0) {
            LOG.i("updateLocalTagName localTag:" + localTag + ", groupTag:" + groupTag
                    + ", tagName:" + tagName + ", update count:" + updateResult);
        }
    }

    /**
     * Reads group_tag and tag_name from the cloud album rows with this tag id, stopping at the
     * first row where both are non-empty. A null cursor returns at once. A runtime exception
     * leaves the values read so far, and the null check below decides whether to go on.
     */
    private void mergeLocalTagToCloudTag(String cloudTag, String localTag) {
        // GroupTag and Name
        String groupTag = null;
        String name = null;
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(
                    GalleryFaceAlbum.URI, new String[]{
                            "group_tag",
                            "tag_name"

                    }, "tag_id=?", new String[]{
                            cloudTag
                    }, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    groupTag = cursor.getString(0);
                    name = cursor.getString(1);
                    if (TextUtils.isEmpty(groupTag) || TextUtils.isEmpty(name)) {
                        continue;
                    }
                    break;
                }
            } else {
                LOG.e("query group_tag fail in updateLocalTagToCloudTag() : " + cloudTag);
                return;
            }
        } catch (RuntimeException e) {
            LOG.e("query group_tag fail in updateLocalTagToCloudTag failed : " + cloudTag);
        } finally {
            Utils.closeSilently(cursor);
        }

        if (groupTag == null || name == null) {
            return;
        }
        // Order of the updates: copy the name onto the local album, link the local tag on the
        // cloud album, then mark the local faces.
        updateLocalTagName(localTag, groupTag, name);
        updateLocalTagId(localTag, cloudTag);
        updateLocalFace(localTag);
    }

    /**
     * Counts each distinct tag's occurrences in the whole list with Collections.frequency.
     * nameBefore only avoids recounting a tag that directly repeats the previous element. A tie
     * keeps the tag seen first, because the comparison is strict. For example, [A,A,A,A,B] gives A
     * 4 of 5, which is 0.8 and passes. [A,A,A,B,B] gives 0.6 and returns empty.
     */
    private Optional<String> getMaxPossibleLocalTag(ArrayList<String> localTagList) {
        if (localTagList == null || localTagList.size() < FAMILIAR_FACE_SAMPLE) {
            LOG.e("getMaxPossibleLocalTag failed no local tag or less sample!");
            return Optional.empty();
        }
        // Occurrences are counted by comparing whole elements of the list.
        int maxCount = 0;
        String maxCountStr = null;
        String nameBefore = "";
        int localTagSize = localTagList.size();
        for (int i = 0; i < localTagSize; i++) {
            String localTagStr = localTagList.get(i);
            if (nameBefore.equals(localTagStr)) {
                continue;
            } else {
                nameBefore = localTagStr;
            }
            int count = Collections.frequency(localTagList, localTagStr);

            if (count > maxCount) {
                maxCount = count;
                maxCountStr = localTagStr;
                nameBefore = maxCountStr;
            }
        }
        // Multiplying by 1.0 forces floating-point division. Integer division would turn every
        // share below 1 into 0.
        if (maxCount * 1.0 / localTagList.size() > FAMILIAR_FACE_RATIO) {
            return Optional.ofNullable(maxCountStr);
        } else {
            return Optional.empty();
        }
    }

    /**
     * The first gate only needs battery level and no stop request, so tag matching can run with
     * the screen on or while unplugged. The downloads afterwards need the full hasPermission
     * check.
     */
    private void mergeClusterDataLock() {
        LOG.d("mergeClusterData started. ");
        // step 1. query cloud clusters without local tag
        // check permissions
        if (!hasClusterPermission()) {
            LOG.w("has no permission for cluster merge, will stop.");
            return;
        }
        List<GalleryFaceAlbum> faceAlbums = queryCloudClusterData();
        // check cluster change list
        if (faceAlbums.isEmpty()) {
            LOG.d("there is no cloud tag need to process");
            return;
        }
        // step 2. try to match local tag and cloud tag
        matchLocalAndCloudTag();
        // step 3. check permissions before downloading
        if (!hasPermission()) {
            LOG.w("downloadLcd has no permission, will stop.");
            return;
        }
        // step 4. download lcd and cover of the clusters
        downloadClusterLcdAndCover(faceAlbums);
    }

    /**
     * Checks permission before each album, so an interruption leaves the remaining albums for a
     * later run.
     */
    private void downloadClusterLcdAndCover(List<GalleryFaceAlbum> faceAlbums) {
        int total = faceAlbums.size();
        LOG.d("downloadClusterLcdAndCover total " + total + " should be merge now");

        for (GalleryFaceAlbum faceAlbum : faceAlbums) {
            if (!hasPermission()) {
                LOG.w("downloadLcd has no permission, will stop.");
                return;
            }
            // prepare main data
            prepareMainData(faceAlbum, CLUSTER_LCD_COUNT_LIMIT);
        }
    }

    /**
     * Selects up to limitCount gallery_media rows whose hash belongs to the cluster's merge_face
     * rows. Rows are ordered by local_media_id descending, then newest first, then by _id. They
     * are filtered and sent to lcdDownloader in a single call, without the batching that
     * submitDownloadTask applies.
     */
    private void prepareMainData(GalleryFaceAlbum faceAlbum, int limitCount) {
        // access merge face and download
        Uri uri = GalleryMedia.URI.buildUpon().appendQueryParameter("limit",
                0 + "," + limitCount).build();
        FileInfoContent content = new FileInfoContent(uri);
        List<ClassifyFileDataAdapter> lcdQueryList = GalleryDatabaseUtils.query(getContentResolver(), content,
                // only download lcd
                " hash IN ( SELECT hash FROM merge_face WHERE  tag_id = ?  )",
                new String[]{
                        faceAlbum.getTagId()
                },
                "local_media_id DESC, showDateToken DESC, _id ASC ");
        // download lcd of the items that have no usable big thumb yet
        List<ClassifyFileDataAdapter> needDownloadList = getNeedDownloadList(lcdQueryList);
        if (!needDownloadList.isEmpty()) {
            lcdDownloader.download(needDownloadList);
            LOG.d("download lcd " + needDownloadList.size() + " for " + faceAlbum.getName() + ", " + faceAlbum.getTagId());
        }
    }

    /**
     * Considers only rows with a negative local media id. A row with thumbType below 2 is always
     * added. Any other row is added when its cloud or HDC big thumb path is empty or the file is
     * missing. A row that uses neither cloud nor HDC keeps a null path and is added too.
     */
    private List<ClassifyFileDataAdapter> getNeedDownloadList(List<ClassifyFileDataAdapter> lcdQueryList) {
        List<ClassifyFileDataAdapter> needDownloadList = new ArrayList<ClassifyFileDataAdapter>();
        int size = lcdQueryList.size();
        for (int i = 0; i < size; i++) {
            ClassifyFileDataAdapter fileData = lcdQueryList.get(i);
            if (fileData.getLocalMediaId() < 0) {
                if (fileData.getThumbType() < 2) {
                    needDownloadList.add(fileData);
                } else {
                    // check if has big thumb
                    String path = null;
                    FileData cloudFile = fileData.getCloudFileData();
                    HdcFileData hdcFileData = fileData.getHdcFileData();
                    if (fileData.useCloud() && cloudFile != null) {
                        path = cloudFile.getLocalBigThumbPath();
                    } else if (fileData.useHdc() && hdcFileData != null) {
                        path = hdcFileData.getLocalBigThumbPath();
                    } else {
                        GalleryLog.doNothing();
                    }
                    if (TextUtils.isEmpty(path)) {
                        needDownloadList.add(fileData);
                    } else {
                        File file = new File(path);
                        if (!file.exists()) {
                            needDownloadList.add(fileData);
                        }
                    }
                }
            }
        }
        return needDownloadList;
    }

    /**
     * Updates every CloudTagInfo row that matches both the category and the tag id, not one row by
     * key.
     */
    private void markTagStatus(CloudTagInfo tagInfo, int status) {
        ContentValues values = new ContentValues();
        values.put("merge_status", status);
        GalleryDatabaseUtils.update(getContentResolver(), CloudTagInfo.URI, values, mTagInfoMatchClause,
                new String[]{
                        tagInfo.getCategoryId(), tagInfo.getTagId()
                });
    }

    /**
     * Returns cloud albums of album_type 0 whose local_tag is empty or null. updateLocalTagId
     * fills local_tag and removes an album from this set.
     */
    private List<GalleryFaceAlbum> queryCloudClusterData() {
        // cloud clusters which have no local tag yet
        return GalleryDatabaseUtils.query(getContentResolver(), GalleryFaceAlbum.QUERY_CONTENT,
                " album_type = 0 and is_cloud = 1 AND ( local_tag = '' OR local_tag IS NULL ) ", null, null);
    }

    /**
     * Matches cloud face rows with face_id 0 whose scaled box is exactly x 0, y 0, width 1, height
     * 1, that is, spanning the whole image.
     */
    private List<String> queryCloudNoFacePosData() {
        return GalleryDatabaseUtils.query(getContentResolver(), GalleryFace.HASH_QUERY_CONTENT,
                " photo_type = 0 and is_cloud = 1 and face_id = 0 and ( merge_face.scale_x = 0"
                        + " and merge_face.scale_y = 0 and merge_face.scale_height = 1"
                        + " and merge_face.scale_width = 1 ) ",
                null, null);
    }

    /**
     * Same box test as the overload above, narrowed to one hash and face_id pair with no face_id 0
     * condition. queryCloudFaceCoverData calls it once per face set row.
     */
    private List<String> queryCloudNoFacePosData(String hash, String faceId) {
        return GalleryDatabaseUtils.query(getContentResolver(), GalleryFace.HASH_QUERY_CONTENT,
                " hash = ? and face_id = ? and photo_type = 0 and is_cloud = 1 and ( merge_face.scale_x = 0"
                        + " and merge_face.scale_y = 0 and merge_face.scale_height = 1"
                        + " and merge_face.scale_width = 1 ) ",
                new String[]{
                        hash, faceId
                }, null);
    }

    private List<String> queryCloudFaceCoverData() {
        List<String> hashes = new ArrayList<String>(INIT_CAPACITY);
        // The for loop works as a one-pass block: every path breaks, so the query runs once and
        // the finally block closes the cursor.
        for (Cursor cursor = null; ; ) {
            try {
                cursor = getContentResolver().query(PhotoShareConstants.QUERY_FACESET_URI, null, null, null, null);
                if (cursor == null) {
                    break;
                }
                while (cursor.moveToNext()) {
                    // Keeps a face set's hash only when its own cover face still has the
                    // whole-frame default box. This costs one extra query per face set row.
                    String hash = cursor.getString(cursor.getColumnIndex("hash"));
                    List<String> list = queryCloudNoFacePosData(hash, cursor.getString(cursor
                            .getColumnIndex("face_id")));
                    if (list.size() > 0) {
                        hashes.add(hash);
                    }
                }
                break;
            } catch (RuntimeException e) {
                LOG.w("load queryCloudFaceCoverPosData failed");
                break;
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        return hashes;
    }

    /**
     * Queries at most count gallery_media rows for the given hashes and points each row's cloud
     * data at <prefix>/.photoShare/<hash>.jpg. A positive local media id gets its size resolved
     * right away. A negative one is queued for the original downloader, and 0 gets neither.
     */
    private void addSyncOriginDownload(List<String> faceSetNoPosList, int count) {
        if (faceSetNoPosList == null || faceSetNoPosList.size() == 0) {
            return;
        }
        List<ClassifyFileDataAdapter> allList = GalleryDatabaseUtils.query(getContentResolver(),
                new FileInfoContent(GalleryMedia.URI.buildUpon().appendQueryParameter("limit",
                        0 + "," + count).build()),
                GalleryFaceUtils.getSelectionInString("hash", faceSetNoPosList.size()),
                faceSetNoPosList.toArray(new String[0]),
                "local_media_id DESC, showDateToken DESC, _id ASC ");

        List<ClassifyFileDataAdapter> realThumbList = new ArrayList<ClassifyFileDataAdapter>(count);
        int size = allList.size();
        for (int i = 0; i < size; i++) {
            ClassifyFileDataAdapter originData = allList.get(i);
            FileData originFileData = originData.getCloudFileData();
            if (originFileData != null) {
                String cloudStoragePathCoverJpg = GalleryFaceUtils.CLUSTER_PHOTO_STORAGE_PREFIX + "/.photoShare"
                        + File.separator + originFileData.getHash()
                        + ".jpg";
                originFileData.setLocalRealPath(cloudStoragePathCoverJpg);
                originFileData.setLpath("/.photoShare");
                if (originData.getLocalMediaId() > 0) {
                    // local file exists, resolve its size now
                    GalleryFaceUtils.resolveWidthAndHeightForCloudFace(originFileData.getHash(),
                            originFileData.getLocalRealPath(), false);
                } else if (originData.getLocalMediaId() != 0) {
                    realThumbList.add(originData);
                }
            }
        }
        if (!realThumbList.isEmpty()) {
            realDownloader.download(realThumbList);
            LOG.d("download origin " + realThumbList.size());
        }
    }

    /**
     * A looser check than hasPermission: charging and screen state are not required. It gates only
     * the cluster query and tag matching.
     */
    private boolean hasClusterPermission() {
        return !mIsStopRequested && PhoneState.isBatteryLevelOk(this);
    }

    /**
     * Downloads the lcd of the covers of named story albums when allowed.
     */
    private void downloadStoryAlbumCovers() {
        // The count of named story albums is used both as the threshold and as the query limit.
        // For example, 12 named albums give "0,12". This runs before handleMessage takes SLOCK and
        // before it checks the general flag.
        if (!hasPermission()) {
            return;
        }
        int noCategoryLcdCount = GalleryDatabaseUtils.queryCount(IStoryAlbumFeature.URI,
                QUERY_STORY_ALBUM_COVER_CLAUSE, null);
        if (noCategoryLcdCount > LCD_DOWNLOAD_ONE_TIME) {
            LOG.w("too many cover to download ,return");
            return;
        }
        Uri uri = GalleryMedia.URI.buildUpon().appendQueryParameter("limit",
                0 + "," + noCategoryLcdCount).build();
        FileInfoContent content = new FileInfoContent(uri);
        List<ClassifyFileDataAdapter> downloadInfoList = GalleryDatabaseUtils.query(getContentResolver(), content,
                QUERY_STORY_ALBUM_COVER_ITEMS_CLAUSE, null,
                "showDateToken DESC ");
        int size = downloadInfoList.size();
        if (0 < size) {
            // Reuses the cluster filter, so only cover rows without a local file and without a
            // usable big thumb are submitted, in batches through submitDownloadTask.
            List<ClassifyFileDataAdapter> needDownloadList = getNeedDownloadList(downloadInfoList);
            if (0 < needDownloadList.size()) {
                LOG.d("downloadStoryAlbumCovers add download lcd finish size = " + needDownloadList.size());
                submitDownloadTask(needDownloadList);
            }
        }
    }
}
