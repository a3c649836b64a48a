/*
 * Reconciles three copies of the gallery's shared media: local gallery rows read through the
 * content provider, the distributed media table, and the device's records in the KV store, which
 * are read through paged SharedDataWindow queries. dataVerify first compares per-album file counts
 * between gallery and distributed media and inserts or deletes distributed rows for albums that
 * differ. It then matches distributed keys against KV records album by album, flags
 * distributed-only rows, deletes KV-only records and clears KV files tied to no KV album. When the
 * forbidden-condition check is on, each loop re-checks isEnableRunning and returns true to stop
 * early, and only a complete run stores its start time for isAbleToStartVerify.
 */
package com.huawei.gallery.distributeshare;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.distributed.data.client.DistributedDataStatus;
import com.huawei.distributed.data.client.OperationType;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.distributed.data.client.SharedDataWindow;
import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.distributeshare.utils.DistributedDataUtils;
import com.huawei.gallery.distributeshare.utils.SharedPreferenceUtils;
import com.huawei.gallery.media.DistributedAlbum;
import com.huawei.gallery.media.DistributedMedia;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.phonestatus.PhoneState;
import com.huawei.gallery.util.BurstUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class DistributedDataVerifyHelper {
    /**
     * Preference key holding the start time of the last run that reached the end of dataVerify.
     */
    private static final String KEY_DATA_VERIFY_TIMESTAMP = "key_data_verify_timestamp";
    /**
     * Page size for KV window reads and batch size for KV deletes and distributed-key updates;
     * gallery id batches use 500 instead.
     */
    private static final int QUERY_BATCH_SIZE = 50;
    /**
     * Placeholder album id for KV files that belong to no KV album; correctKvFileData compares
     * against it ignoring case.
     */
    private static final String RELATIVE_BUCKET_ID_NOT_EXISTED = "UNKNOW";
    private static final long DATA_VERIFY_INTERVAL = TimeUnit.HOURS.toMillis(8);
    private static final MyPrinter LOG = new MyPrinter(LogTags.getDistributeSharedTag("Data_DataVerify"));
    /**
     * Shared by the per-album count query and the per-album id query so both stages count the same
     * rows: positive local_media_id, recycleFlag null or outside the listed values, album with
     * hide=0, and the burst filter from BurstUtils.
     */
    public static final String EXCLUDE_BURST_NOT_COVER_WHERE = "local_media_id > 0"
            + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)"
            + " AND relative_bucket_id IN ( SELECT relativeBucketId FROM gallery_album WHERE hide=0)"
            + " AND " + BurstUtils.getExcludeBurstNotCoverInSet();

    private DistributedDataVerifyHelper() {
    }

    /**
     * Example: with a stored time of 1,000 and a current time of 1,000 + 28,800,000 (eight hours),
     * the difference equals the interval and the result is true.
     */
    public static boolean isAbleToStartVerify(long currentTimeMillis) {
        long lastCheckTimestamp = SharedPreferenceUtils.getPreferenceLongValue(KEY_DATA_VERIFY_TIMESTAMP);
        LOG.i("lastDataVerifyTime : " + lastCheckTimestamp);
        return currentTimeMillis - lastCheckTimestamp >= DATA_VERIFY_INTERVAL;
    }

    /**
     * Returns false only when the first stage still found differing albums and fewer than three
     * checks have been made; returns true for a null context, when running is not allowed, when a
     * step stops early, and after a complete run.
     */
    public static boolean dataVerify(Context context, boolean needCheckForbiddenCondition, int checkCount) {
        if (context == null) {
            return true;
        }
        if (!isEnableRunning(context, needCheckForbiddenCondition)) {
            return true;
        }
        // t1 is the value written to the preference at the end, so the next interval is measured
        // from the start of this run.
        long t1 = System.currentTimeMillis();
        LOG.i("run verify by limit running " + needCheckForbiddenCondition + ", start check gallery media & distributed media");
        // start check gallery media & distributed media first, then do it between distributed media & KVDB
        Map<String, Integer> mediaCountMap = queryFileCountByAlbum(context);
        LOG.i("gallery media exists " + mediaCountMap.size() + " albums:" + mediaCountMap.toString());
        Map<String, Integer> distributedMediaCountMap = DistributedMedia.queryFileCountByAlbum(context);
        LOG.i("distributed media exists " + distributedMediaCountMap.size() + " albums:" + distributedMediaCountMap.toString());

        // correct difference between gallery media & distributed media
        Set<String> diffBucketIdSet = getDifferentCountKeySet(mediaCountMap, new HashMap<String, Integer>(distributedMediaCountMap));
        LOG.i(diffBucketIdSet.size() + " albums have diff count between gallery media & distributed media");
        // A true result means running stopped mid-correction; nothing after it runs and no
        // timestamp is written.
        if (correctDistributedFile(context, needCheckForbiddenCondition, diffBucketIdSet)) {
            return true;
        }

        DistributedDataSyncHelper.updateDistributedAlbum();
        // KVDB is not checked while differences remain, unless three checks have already been made
        if (!diffBucketIdSet.isEmpty() && checkCount < 3) {
            LOG.i("data verify half done, cost " + (System.currentTimeMillis() - t1));
            return false;
        }

        // check distributed media & KVDB
        LOG.i("start check distributed media & KVDB");
        String localDeviceId = DistributedDeviceFactory.getInstance().getLocalDeviceId();
        // Besides real albums, the map may hold the placeholder entry when KV has more files than
        // its albums account for.
        Map<String, SharedData> kvFileBucketMap = getKvDbFileRelativeBucketMap(localDeviceId);  // buckedId in kv is relativeBucketId
        LOG.i("kvFileBucketMap " + kvFileBucketMap.toString());
        LOG.i("distributedFileBucketIdMap " + distributedMediaCountMap.toString());
        // The distributed side uses the album counts read before the first-stage corrections;
        // every album in the union is compared key by key, not by count.
        Set<String> allAlbumsInKvAndDistribute = getAllBucketIdSet(kvFileBucketMap.keySet(), distributedMediaCountMap.keySet());
        LOG.i(allAlbumsInKvAndDistribute.size() + " albums in distributed media & KVDB");
        // correct difference between distributed media & KVDB
        if (correctKvFileData(context, needCheckForbiddenCondition, allAlbumsInKvAndDistribute, localDeviceId)) {
            return true;
        }

        // Album-level reconciliation runs only after every album's files were processed without
        // stopping.
        correctKvAlbumData(context, needCheckForbiddenCondition, kvFileBucketMap.values(),
                distributedMediaCountMap.keySet());
        // Written only here, so a run that stops early or returns half done leaves the old
        // timestamp and isAbleToStartVerify stays true.
        SharedPreferenceUtils.setPreferenceValue(KEY_DATA_VERIFY_TIMESTAMP, t1);

        LOG.i("data verify all done, cost " + (System.currentTimeMillis() - t1));
        return true;
    }

    /**
     * Builds a new set so neither input key set is modified.
     */
    private static Set<String> getAllBucketIdSet(Set<String> kvSet, Set<String> distributedMediaSet) {
        Set<String> albumSet = new HashSet<>(kvSet);
        albumSet.addAll(distributedMediaSet);
        return albumSet;
    }

    /**
     * Example: gallery {A:3, B:2} and distributed {A:3, C:1} give {B, C}: A matches and is
     * removed, B counts 0 on the distributed side, and C is left over. The second map is emptied
     * of every gallery key.
     */
    private static Set<String> getDifferentCountKeySet(Map<String, Integer> galleryCountMap,
            Map<String, Integer> distributedCountMap) {
        int galleryFileCount;
        int distributedFileCount;
        Set<String> diffKeySet = new HashSet<>(0);
        String key;
        for (Map.Entry<String, Integer> entry : galleryCountMap.entrySet()) {
            key = entry.getKey();
            galleryFileCount = entry.getValue();
            // An album missing from the distributed map counts as zero files there.
            distributedFileCount = distributedCountMap.containsKey(key) ?
                    distributedCountMap.get(key) : 0;
            if (distributedFileCount != galleryFileCount) {
                diffKeySet.add(key);
            }
            // Removing each gallery key leaves only the albums that exist in distributed media
            // alone, which are added after the loop.
            distributedCountMap.remove(key);
        }
        if (!distributedCountMap.isEmpty()) {
            diffKeySet.addAll(distributedCountMap.keySet());
        }
        return diffKeySet;
    }

    /**
     * For each album, gallery ids missing from distributed media are inserted and distributed
     * gallery ids no longer in the gallery are deleted. Returns true only when isEnableRunning
     * fails between albums or inside the insert or delete loops.
     */
    private static boolean correctDistributedFile(Context context, boolean needCheckForbiddenCondition,
            Set<String> diffCountSet) {
        int diffData = 0;
        int fileDiffCount = 0;
        Set<Integer> galleryExclusiveIdSet;
        List<Integer> distributedExclusiveIdList;
        Set<Integer> intersectionSet;
        for (String relativeBucketId : diffCountSet) {
            if (!isEnableRunning(context, needCheckForbiddenCondition)) {
                return true;
            }
            galleryExclusiveIdSet = queryGalleryLocalIdSet(relativeBucketId);
            distributedExclusiveIdList = DistributedMedia.queryValidGalleryIdList(relativeBucketId);
            // Local storage & distributed storage exclusive data set
            intersectionSet = new HashSet<>(galleryExclusiveIdSet);
            galleryExclusiveIdSet.removeAll(distributedExclusiveIdList);
            for (Integer key : intersectionSet) {
                // left in list data is invalid: 1)data already deleted 2)shared data do not update
                distributedExclusiveIdList.remove(key);
            }
            LOG.i("Album " + relativeBucketId + ": gallery media exists only " + galleryExclusiveIdSet.size()
                    + ", distribute media exists only " + distributedExclusiveIdList.size());
            // Bit 0x1 marks gallery-only rows and 0x2 distributed-only rows, ORed over all albums
            // and only reported in the warning below.
            if (galleryExclusiveIdSet.size() > 0) {
                diffData |= 0x1;
            }
            if (distributedExclusiveIdList.size() > 0) {
                diffData |= 0x2;
            }
            fileDiffCount += (galleryExclusiveIdSet.size() + distributedExclusiveIdList.size());
            // Inserts run before deletes for each album; either one stopping early ends the whole
            // correction.
            if (insertMediaRecord(context, needCheckForbiddenCondition, galleryExclusiveIdSet)) {
                return true;
            }
            if (deleteMediaRecord(context, needCheckForbiddenCondition, distributedExclusiveIdList)) {
                return true;
            }
        }
        // The warning is logged only in the constrained mode and only when some album had
        // exclusive rows.
        if (needCheckForbiddenCondition && diffCountSet.size() > 0 && diffData > 0) {
            LOG.w("Diff data code: " + diffData + ", album diff:" + diffCountSet.size()
                    + ", file diff:" + fileDiffCount);
        }
        return false;
    }

    /**
     * index counts ids in the current batch and batch counts all ids seen, so a batch is flushed
     * at 500 ids or at the last id. Example: 1,200 ids flush after 500, 1,000 and 1,200.
     */
    private static boolean insertMediaRecord(Context context, boolean needCheckForbiddenCondition,
            Set<Integer> galleryExclusiveIdSet) {
        StringBuffer insertWhereIn = new StringBuffer(0);
        int index = 0, batch = 0;
        for (Integer exclusiveId : galleryExclusiveIdSet) {
            if (!isEnableRunning(context, needCheckForbiddenCondition)) {
                return true;
            }
            insertWhereIn.append(",").append("'").append(exclusiveId).append("'");
            index++;
            batch++;
            if (index >= 500 || batch == galleryExclusiveIdSet.size()) {
                // substring(1) drops the comma added before the first quoted id.
                String keyId = "_id IN (" + insertWhereIn.substring(1) + ")";
                // query from local database and bulk insert to distributed database
                ContentValues[] contentValues = DistributeShareUtils.query(DistributedDataSyncHelper.getProjection(),
                        keyId, null);
                long insertCount = DistributedMedia.bulkInsertRecords(context.getContentResolver(), contentValues);
                // insertCount is a long compared with an int length; the branch runs when the bulk
                // insert reported zero rows for a non-empty array.
                if (insertCount == 0 && contentValues.length > insertCount) {
                    insertCount = 0;
                    // bulk insert failed, insert the records one by one
                    for (ContentValues value : contentValues) {
                        // Counts only inserts that return a value above zero.
                        insertCount += DistributedMedia.insertRecords(null, DistributedMedia.URI, value) > 0 ? 1 : 0;
                    }
                    LOG.i(insertCount + " records exists in gallery only single insert to distributed media");
                } else {
                    LOG.i(insertCount + " records exists in gallery only bulk insert to distributed media");
                }
                // batch is not reset, so the last-element test keeps matching the set size.
                insertWhereIn.setLength(0);
                index = 0;
            }
        }
        return false;
    }

    /**
     * Uses the same 500-id batching as insertMediaRecord, passing each comma-separated list of
     * quoted ids with the gallery_id column to DistributedMedia.deleteRecord.
     */
    private static boolean deleteMediaRecord(Context context, boolean needCheckForbiddenCondition,
            List<Integer> distributedExclusiveIdList) {
        StringBuffer deleteWhereIn = new StringBuffer(0);
        int index = 0;
        int batch = 0;
        for (Integer exclusiveId : distributedExclusiveIdList) {
            if (!isEnableRunning(context, needCheckForbiddenCondition)) {
                return true;
            }
            deleteWhereIn.append(",").append("'").append(exclusiveId).append("'");
            index++;
            batch++;
            if (index >= 500 || batch == distributedExclusiveIdList.size()) {
                int updateCount = DistributedMedia.deleteRecord("gallery_id",
                        deleteWhereIn.substring(1));
                LOG.i(updateCount + " records exists in distributed media only set to delete");
                deleteWhereIn.setLength(0);
                index = 0;
            }
        }
        return false;
    }

    /**
     * Maps each KV album's relativeBucketId to its album record and compares the file count from a
     * window with an empty bucket id against the sum of per-album counts. Example: 120 files
     * against 100 counted in albums adds the placeholder entry.
     */
    private static Map<String, SharedData> getKvDbFileRelativeBucketMap(String deviceId) {
        List<SharedData> kvAlbums = queryAlbumSharedData(deviceId);
        LOG.i(kvAlbums.size() + " albums in KVDB");
        int sharedDataCount = querySharedDataCount(deviceId, "", "file_");
        LOG.i(sharedDataCount + " files in KVDB");
        Map<String, SharedData> kvFileBucketMap = new HashMap<>(0);
        String bucketId;
        int totalFileCount = 0;
        int kvFileRelativeCountByBucketId;
        for (SharedData sharedData : kvAlbums) {
            bucketId = sharedData.getAsString("relativeBucketId");
            kvFileRelativeCountByBucketId = querySharedDataCount(deviceId, bucketId, "file_");
            // An album id seen twice keeps the later record, but both counts are added to the
            // total.
            kvFileBucketMap.put(bucketId, sharedData);
            totalFileCount += kvFileRelativeCountByBucketId;
            LOG.i(kvFileRelativeCountByBucketId + " files in album " + bucketId + " in KVDB");
        }
        LOG.i(totalFileCount + " files in " + kvAlbums.size() + " albums");
        if (sharedDataCount > totalFileCount) {
            LOG.i((sharedDataCount - totalFileCount) + " files belong no album");
            // The placeholder record carries only relativeBucketId, which correctKvFileData uses
            // to trigger clearDirtyData.
            SharedData tempShareData = new SharedData();
            tempShareData.put("relativeBucketId", RELATIVE_BUCKET_ID_NOT_EXISTED);
            kvFileBucketMap.put(RELATIVE_BUCKET_ID_NOT_EXISTED, tempShareData);
        }
        return kvFileBucketMap;
    }

    /**
     * Albums that exist only in distributed media are passed to DistributedAlbum.updateRecord with
     * value 1, and album records that exist only in KV are deleted from KV. Returns true if either
     * step stops early.
     */
    private static boolean correctKvAlbumData(Context context, boolean needCheckForbiddenCondition,
            Collection<SharedData> sharedDatas, Set<String> distributedMediaSet) {
        if (context == null) {
            return false;
        }
        // record in collection or kv all has unique buckedId
        Set<SharedData> tempList = sharedDatas == null ? new HashSet<SharedData>(0) : new HashSet<>(sharedDatas);
        Set<String> tempSet = distributedMediaSet == null ? new HashSet<String>(0) : distributedMediaSet;
        // Keyed by relativeBucketId, so a later record with the same id replaces the earlier one.
        Map<String, SharedData> kvBucketIdMap = new HashMap<>(tempList.size());
        String relativeBucketId;
        for (SharedData data : tempList) {
            relativeBucketId = data.getAsString("relativeBucketId");
            kvBucketIdMap.put(relativeBucketId, data);
        }
        // Copied before the removals so its keys are still every KV album id when the
        // distributed-only set is computed.
        Map<String, SharedData> kvDbExclusiveBucketIdMap = new HashMap<>(kvBucketIdMap);
        Set<String> distributedExclusiveBucketIdSet = new HashSet<>(tempSet);
        // After this loop kvBucketIdMap holds only albums absent from distributed media.
        for (String bucketId : tempSet) {
            kvBucketIdMap.remove(bucketId);
        }
        distributedExclusiveBucketIdSet.removeAll(kvDbExclusiveBucketIdMap.keySet());
        if (distributedExclusiveBucketIdSet.size() > 0) {
            if (updateAlbumRecord(context, needCheckForbiddenCondition, distributedExclusiveBucketIdSet)) {
                return true;
            }
        }
        if (kvBucketIdMap.size() > 0) {
            // The values are copied into a set because deleteSharedData takes a Set.
            Set<SharedData> availableKvShareData = new HashSet<>(kvBucketIdMap.size());
            for (SharedData data : kvBucketIdMap.values()) {
                availableKvShareData.add(data);
            }
            if (deleteSharedData(context, needCheckForbiddenCondition, availableKvShareData)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For each album the distributed keys are matched against the KV file records. Leftover
     * distributed keys go to updateMediaRecord and leftover KV records are deleted, with bits 0x4
     * and 0x8 marking each side. The placeholder album is skipped and leads to clearDirtyData
     * after the loop.
     */
    private static boolean correctKvFileData(Context context, boolean needCheckForbiddenCondition,
            Set<String> diffCountSet, String deviceId) {
        int diffData = 0;
        int fileDiffCount = 0;
        boolean isDirtyDataExsits = false;
        Set<String> distributedExclusiveKeySet;
        Set<SharedData> kvExclusiveSharedDataSet;
        for (String relativeBucketId : diffCountSet) {
            if (!isEnableRunning(context, needCheckForbiddenCondition)) {
                return true;
            }
            // Ignoring case, any album id equal to the placeholder is treated as the no-album
            // marker rather than compared.
            if (RELATIVE_BUCKET_ID_NOT_EXISTED.equalsIgnoreCase(relativeBucketId)) {
                isDirtyDataExsits = true;
                continue;
            }
            distributedExclusiveKeySet = DistributedMedia.queryValidDistributedKeySet(relativeBucketId);
            kvExclusiveSharedDataSet = new HashSet<>(0);
            // Both sets are outputs: matched keys are removed from distributedExclusiveKeySet and
            // unmatched KV records are added to kvExclusiveSharedDataSet.
            removeIntersection(deviceId, relativeBucketId, distributedExclusiveKeySet, kvExclusiveSharedDataSet);
            LOG.i("Album " + relativeBucketId + ": distributed media exists only " + distributedExclusiveKeySet.size()
                    + ", kv exists only " + kvExclusiveSharedDataSet.size());
            if (distributedExclusiveKeySet.size() > 0) {
                diffData |= 0x4;
            }
            if (kvExclusiveSharedDataSet.size() > 0) {
                diffData |= 0x8;
            }
            fileDiffCount += (distributedExclusiveKeySet.size() + kvExclusiveSharedDataSet.size());
            if (updateMediaRecord(context, needCheckForbiddenCondition, distributedExclusiveKeySet)) {
                return true;
            }
            if (deleteSharedData(context, needCheckForbiddenCondition, kvExclusiveSharedDataSet)) {
                return true;
            }
        }
        if (needCheckForbiddenCondition && diffCountSet.size() > 0 && diffData > 0) {
            LOG.w("Diff data code: " + diffData + ", album diff:" + diffCountSet.size()
                    + ", file diff:" + fileDiffCount);
        }
        // Reached only if no album stopped early, so dirty KV files are cleared only after a full
        // pass.
        if (isDirtyDataExsits) {
            clearDirtyData(deviceId);
        }
        return false;
    }

    /**
     * Pages through the album's KV file records. A key found in distributedMediaSet is removed
     * from both sides, and every unmatched record is collected. The window is released in finally,
     * including when a read throws.
     */
    private static void removeIntersection(String deviceId, String relativeBucketId,
            Set<String> distributedMediaSet, Set<SharedData> distributedKvShareDataList) {
        SharedDataWindow sharedDataWindow = null;
        try {
            sharedDataWindow = DistributedDataBatchQueryHelper.getInstance()
                    .initMediaWindow(deviceId, relativeBucketId);
            int totalCount = DistributedDataBatchQueryHelper.getInstance().getDataCount(sharedDataWindow);
            int start = 0;
            int count;
            List<SharedData> resultSet;
            String fileKey;

            while (start < totalCount) {
                // Example: with 120 records the pages are (0, 50), (50, 50) and (100, 20); clamp
                // caps the end at totalCount.
                count = Utils.clamp(start + QUERY_BATCH_SIZE, start, totalCount) - start;
                resultSet = DistributedDataSdkHelper.getsInstance()
                        .getSharedData(sharedDataWindow, start, count);
                if (resultSet.size() != count) {
                    LOG.e("querySharedData start " + start + ", count " + count + ", but get " + resultSet.size());
                }
                Iterator<SharedData> iterator = resultSet.iterator();
                while (iterator.hasNext()) {
                    fileKey = iterator.next().getAsString("key");
                    // Set.remove both tests and consumes the key, so a second KV record with an
                    // already matched key is kept as KV-only.
                    if (distributedMediaSet.remove(fileKey)) {
                        iterator.remove();
                    }
                }
                distributedKvShareDataList.addAll(resultSet);
                // Advances by the requested count, not the returned size, so a short page logged
                // above cannot stall the loop.
                start += count;
            }
        } finally {
            DistributedDataBatchQueryHelper.getInstance().unInitDataWindow(sharedDataWindow);
        }
    }

    /**
     * Collects every KV album id, scans all of the device's file records through an empty-bucket
     * window, and deletes those whose relative_bucket_id is set but not among the album ids. Files
     * keep the relative_bucket_id field while albums use relativeBucketId.
     */
    private static void clearDirtyData(String deviceId) {
        LOG.i("device " + deviceId + " dirty data exists, clearDirtyData");
        Set<String> relativeBucketIdSet = getRelativeBucketIdSet(deviceId);
        Set<String> dirtyDataKeySet = new HashSet<>(0);
        int totalCount = 0;
        int targetEnd = 0;
        SharedDataWindow sharedDataWindow = null;
        try {
            sharedDataWindow = DistributedDataBatchQueryHelper.getInstance().initMediaWindow(deviceId, "");
            totalCount = DistributedDataBatchQueryHelper.getInstance().getDataCount(sharedDataWindow);
            while (targetEnd < totalCount) {
                for (SharedData sharedData : DistributedDataSdkHelper.getsInstance()
                        .getSharedData(sharedDataWindow, targetEnd, QUERY_BATCH_SIZE)) {
                    String bucketId = sharedData.getAsString("relative_bucket_id");
                    // TextUtils.isEmpty is true for null, so records with no bucket id are kept.
                    if (!relativeBucketIdSet.contains(bucketId) && !TextUtils.isEmpty(bucketId)) {
                        dirtyDataKeySet.add(sharedData.getAsString("key"));
                    }
                }
                // Advances by the fixed page size; totalCount is read once, so the loop ends after
                // ceil(totalCount / 50) reads.
                targetEnd += QUERY_BATCH_SIZE;
            }
        } finally {
            DistributedDataBatchQueryHelper.getInstance().unInitDataWindow(sharedDataWindow);
        }

        deleteSharedData(dirtyDataKeySet);
    }

    /**
     * Reads every album record of the device in pages of 50 and keeps only their relativeBucketId
     * values.
     */
    private static Set<String> getRelativeBucketIdSet(String deviceId) {
        Set<String> relativeBucketIdSet = new HashSet<>(0);
        int totalCount = 0;
        int targetEnd = 0;
        SharedDataWindow sharedDataWindow = null;
        try {
            sharedDataWindow = DistributedDataBatchQueryHelper.getInstance().initAlbumWindow(deviceId);
            totalCount = DistributedDataBatchQueryHelper.getInstance().getDataCount(sharedDataWindow);
            while (targetEnd < totalCount) {
                for (SharedData sharedData : DistributedDataSdkHelper.getsInstance()
                        .getSharedData(sharedDataWindow, targetEnd, QUERY_BATCH_SIZE)) {
                    relativeBucketIdSet.add(sharedData.getAsString("relativeBucketId"));
                }
                targetEnd += QUERY_BATCH_SIZE;
            }
        } finally {
            DistributedDataBatchQueryHelper.getInstance().unInitDataWindow(sharedDataWindow);
        }
        return relativeBucketIdSet;
    }

    /**
     * Passes batches of quoted distributed keys with the distributed_key column and value 1 to
     * DistributedMedia.updateRecord. Returns true only if isEnableRunning fails before a key.
     */
    private static boolean updateMediaRecord(Context context, boolean needCheckForbiddenCondition,
            Set<String> distributedExclusiveKeySet) {
        StringBuffer filterKeySet = new StringBuffer(0);
        int index = 0;
        int batch = 0;
        for (String record : distributedExclusiveKeySet) {
            if (!isEnableRunning(context, needCheckForbiddenCondition)) {
                return true;
            }
            filterKeySet.append(",").append("'").append(record).append("'");
            index++;
            batch++;
            // Example: 120 keys flush after 50, 100 and 120.
            if (index >= QUERY_BATCH_SIZE || batch == distributedExclusiveKeySet.size()) {
                // need to upload exists in distributed db only records
                int updateCount = DistributedMedia.updateRecord("distributed_key",
                        filterKeySet.substring(1), 1);
                LOG.i(updateCount + " records exists in distributed media only set to new");
                filterKeySet.setLength(0);
                index = 0;
            }
        }
        return false;
    }

    /**
     * Deletes KV records by key alone, wrapping each key in a SharedData with only the key field,
     * in batches of 50 and without running checks. Example: 2,030 keys make 41 delete calls and
     * push the notification after 1,000, 2,000 and 2,030.
     */
    private static void deleteSharedData(Set<String> dirtyDataKeySet) {
        if (dirtyDataKeySet.isEmpty()) {
            return;
        }
        List<SharedData> datas = new ArrayList<>(0);
        int index = 0;
        int batchIndex = 0;
        Map<SharedData, DistributedDataStatus> statusMap;
        SharedData tempData;
        for (String key : dirtyDataKeySet) {
            index++;
            batchIndex++;
            tempData = new SharedData();
            tempData.put("key", key);
            datas.add(tempData);
            // The notification test sits inside this flush branch; it works because 1,000 is a
            // multiple of 50, so those counts always fall on a flush.
            if (index == QUERY_BATCH_SIZE || batchIndex == dirtyDataKeySet.size()) {
                statusMap = DistributedDataSdkHelper.getsInstance()
                        .updateSharedData(datas, OperationType.DELETE).orElse(null);
                datas.clear();
                index = 0;
                if (batchIndex % 1000 == 0 || batchIndex == dirtyDataKeySet.size()) {
                    DistributedDataSdkHelper.getsInstance().pushSharedData(
                            DistributedDataPackage.getNotifyUpdatePackage("deleteCommand"));
                }
            }
        }
    }

    /**
     * Deletes the given KV records in batches of 50, stopping early with true if running becomes
     * disallowed. The size of the returned map is logged as the failure count, or the whole batch
     * when the Optional is empty.
     */
    private static boolean deleteSharedData(Context context, boolean needCheckForbiddenCondition,
            Set<SharedData> kvExclusiveSharedDataSet) {
        List<SharedData> datas = new ArrayList<>(0);
        int index = 0;
        int batch = 0;
        Map<SharedData, DistributedDataStatus> resultMap;
        for (SharedData sharedData : kvExclusiveSharedDataSet) {
            if (!isEnableRunning(context, needCheckForbiddenCondition)) {
                return true;
            }
            datas.add(sharedData);
            index++;
            batch++;
            if (index >= QUERY_BATCH_SIZE || batch == kvExclusiveSharedDataSet.size()) {
                resultMap = DistributedDataSdkHelper.getsInstance()
                        .updateSharedData(datas, OperationType.DELETE).orElse(null);
                int failCount = resultMap == null ? datas.size() : resultMap.size();
                LOG.i(datas.size() + " records exists in KVDB only deleted, fail " + failCount);
                datas.clear();
                index = 0;
                // Inside the flush branch, so the multiple-of-1,000 notification only lines up
                // because 1,000 divides evenly by the batch size of 50.
                int fileBatch = 1000;
                if (batch % fileBatch == 0 || batch == kvExclusiveSharedDataSet.size()) {
                    // notify the deletion every 1000 records and after the last batch
                    DistributedDataSdkHelper.getsInstance().pushSharedData(
                            DistributedDataPackage.getNotifyUpdatePackage("deleteCommand"));
                }
            }
        }
        return false;
    }

    /**
     * Same batching as updateMediaRecord, passing the relative_bucket_id column and value 1 to
     * DistributedAlbum.updateRecord; a null set does nothing and returns false.
     */
    private static boolean updateAlbumRecord(Context context, boolean needCheckForbiddenCondition,
            Set<String> distributedExclusiveBucketIdSet) {
        if (distributedExclusiveBucketIdSet == null) {
            return false;
        }
        StringBuffer filterKeySet = new StringBuffer(0);
        int index = 0;
        int batch = 0;
        for (String bucketId : distributedExclusiveBucketIdSet) {
            if (!isEnableRunning(context, needCheckForbiddenCondition)) {
                return true;
            }
            filterKeySet.append(",").append("'").append(bucketId).append("'");
            index++;
            batch++;
            if (index >= QUERY_BATCH_SIZE || batch == distributedExclusiveBucketIdSet.size()) {
                // need to upload exists in distributed db only records
                int updateCount = DistributedAlbum.updateRecord("relative_bucket_id",
                        filterKeySet.substring(1), 1);
                LOG.i(updateCount + " records exists in distributed album only set to new");
                filterKeySet.setLength(0);
                index = 0;
            }
        }
        return false;
    }

    /**
     * With the check off, running is always allowed; otherwise charging, screen off and
     * temperature must all pass.
     */
    public static boolean isEnableRunning(Context context, boolean needCheckForbiddenCondition) {
        return !needCheckForbiddenCondition || (PhoneState.isChargeIn(context, false) &&
                PhoneState.isScreenOff(context, false) && PhoneState.isTemperatureOk(context, true));
    }

    /**
     * Counts gallery rows per relative_bucket_id under the shared filter and leaves out blocked
     * albums. A null context or an SQLiteException gives an empty or partly filled map.
     */
    private static Map<String, Integer> queryFileCountByAlbum(Context context) {
        Map<String, Integer> fileCountMap = new HashMap<>(0);
        ContentResolver resolver = (context != null) ? context.getContentResolver() :
                (GalleryUtils.getContext() != null) ? GalleryUtils.getContext().getContentResolver() : null;
        if (context == null || resolver == null) {
            return fileCountMap;
        }
        Set<String> blockAlbumBucketIds = DistributedDataUtils.getBlockAlbumBucketId(resolver);
        Cursor cursor = null;
        // the closing parenthesis ends the provider's wrapped selection so GROUP BY can be appended
        String whereClause = DistributedDataVerifyHelper.EXCLUDE_BURST_NOT_COVER_WHERE + ")"
                + " GROUP BY " + "(" + "relative_bucket_id";
        try {
            cursor = resolver.query(GalleryMedia.URI, new String[] {
                    "relative_bucket_id", "count(*)"
            }, whereClause, null, null);
            String relativeBucketId;
            int count;
            while (cursor != null && cursor.moveToNext()) {
                // Column 0 is relative_bucket_id and column 1 is count(*), matching the projection
                // order.
                relativeBucketId = cursor.getString(0);
                if (!blockAlbumBucketIds.contains(relativeBucketId)) {
                    count = cursor.getInt(1);
                    fileCountMap.put(relativeBucketId, count);
                }
            }
        } catch (SQLiteException e) {
            LOG.e("query file count by album fail");
        } finally {
            Utils.closeSilently(cursor);
        }
        return fileCountMap;
    }

    /**
     * Reads ids in pages of 500 using the number of rows already read as the offset. Example:
     * 1,100 ids give pages of 500, 500 and 100 and stop at the short page; exactly 1,000 needs a
     * third, empty page. A null cursor or an SQLiteException also stops.
     */
    private static Set<Integer> queryGalleryLocalIdSet(String relativeBucketId) {
        Set<Integer> localIdSet = new HashSet<>(0);
        boolean batchDone = false;
        int index = 0;
        Cursor cursor = null;
        while (!batchDone) {
            try {
                // relativeBucketId is placed unquoted into the selection.
                cursor = GalleryMediaUtils.query(new String[] { "_id" }, index,
                        500, "relative_bucket_id = " + relativeBucketId
                        + " AND " + EXCLUDE_BURST_NOT_COVER_WHERE, null);
                if (cursor != null) {
                    if (cursor.getCount() < 500) {
                        batchDone = true;
                    }
                    while (cursor.moveToNext()) {
                        localIdSet.add(cursor.getInt(0));
                        // index counts rows actually read, so the next page starts right after
                        // them.
                        index++;
                    }
                } else {
                    batchDone = true;
                }
            } catch (SQLiteException e) {
                LOG.e("query gallery media for galleryId by relativeBucketId fail");
                batchDone = true;
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        return localIdSet;
    }

    /**
     * Loads every album record of the device in pages of 50 until the window's count is reached,
     * releasing the window in finally.
     */
    private static List<SharedData> queryAlbumSharedData(String deviceId) {
        List<SharedData> albumArray = new ArrayList<SharedData>(0);
        int totalCount = 0;
        int targetEnd = 0;
        SharedDataWindow sharedDataWindow = null;
        try {
            DistributedDataBatchQueryHelper.getInstance();
            sharedDataWindow = DistributedDataBatchQueryHelper.getInstance().initAlbumWindow(deviceId);
            totalCount = DistributedDataBatchQueryHelper.getInstance().getDataCount(sharedDataWindow);
            while (targetEnd < totalCount) {
                albumArray.addAll(DistributedDataSdkHelper.getsInstance()
                        .getSharedData(sharedDataWindow, targetEnd, QUERY_BATCH_SIZE));
                targetEnd += QUERY_BATCH_SIZE;
            }
        } finally {
            DistributedDataBatchQueryHelper.getInstance().unInitDataWindow(sharedDataWindow);
        }
        return albumArray;
    }

    /**
     * "file_" counts file records in the media window for one album, where an empty id gives the
     * figure used as all files. "album_" counts album records; any other type logs an error and
     * returns 0.
     */
    private static int querySharedDataCount(String deviceId, String relativeBucketId, String type) {
        int totalCount = 0;
        SharedDataWindow sharedDataWindow = null;
        try {
            if ("file_".equalsIgnoreCase(type)) {
                sharedDataWindow = DistributedDataBatchQueryHelper.getInstance()
                        .initMediaWindow(deviceId, relativeBucketId);
                totalCount = DistributedDataBatchQueryHelper.getInstance().getDataCount(sharedDataWindow);
            } else if ("album_".equalsIgnoreCase(type)) {
                sharedDataWindow = DistributedDataBatchQueryHelper.getInstance().initAlbumWindow(deviceId);
                totalCount = DistributedDataBatchQueryHelper.getInstance().getDataCount(sharedDataWindow);
            } else {
                LOG.e("wrong prefix when query count");
            }
        } finally {
            DistributedDataBatchQueryHelper.getInstance().unInitDataWindow(sharedDataWindow);
        }
        return totalCount;
    }
}
