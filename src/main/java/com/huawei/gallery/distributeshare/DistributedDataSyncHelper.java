/*
 * Mirrors gallery albums and media into local distributed tables and turns those rows into
 * SharedData records to sync with other devices. The insert, update and delete helpers filter
 * gallery rows by positive local media id, recycle state and burst cover. They write the matching
 * rows into the DistributedMedia or DistributedAlbum tables. When rows change, they either start
 * DistributedDataSyncService or set its sync-needed flags. The getDistributed*ShareData methods
 * read distributed rows in chunks and join them with local GalleryAlbum or GalleryMedia rows, then
 * pass the result to getSharedAlbumList or getSharedMediaList. Those two emit full records for
 * insert-style operations and key-only records for deletes whose local row is gone.
 */
package com.huawei.gallery.distributeshare;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hwalbumfilter.GarbageAlbum;
import com.huawei.distributed.data.client.OperationType;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.distributeshare.device.DistributedDeviceInfo;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.media.DistributedAlbum;
import com.huawei.gallery.media.DistributedMedia;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.provider.GalleryProvider;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.util.BurstUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.commonutils.MathUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Static-only helper; the private constructor below blocks instantiation.
 */
public class DistributedDataSyncHelper {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getDistributeSharedTag("Data_SyncHelper"));
    /**
     * Columns read from gallery media by bulkInsertDistributedData. getProjection hands out a
     * clone, so callers cannot change this shared array.
     */
    private static final String[] PROJECTIONS = new String[]{
            "_id",
            "relative_bucket_id",
            "showDateToken",
            "datetaken",
            "_display_name",
            "_size",
            "orientation"
    };
    /**
     * Filter fragment that keeps only rows with a positive local media id. It is ANDed into the
     * cover query, the getIdMap query for gallery_media and the bulk insert query.
     */
    private static final String LOCAL_VALID_ID = "local_media_id > 0";
    /**
     * Provider URI that the no-argument updateDistributedAlbum updates with empty values and no
     * selection.
     */
    private static final Uri UPDATE_DISTRIBUTED_ALBUM = Uri.withAppendedPath(GalleryProvider.BASE_URI,
            "update/distributed/Album");
    /**
     * Positions of local_media_id and uniqueId in the three-column projection that getIdMap uses
     * for gallery_media, where _id sits at 0.
     */
    private static final int CURSOR_INDEX_LOCAL_MEDIA_ID = 1;
    private static final int CURSOR_INDEX_UNIQUE_ID = 2;
    /**
     * Query description over GarbageAlbum.URI that reads only the relative_bucket_id column and
     * maps each row to that string.
     */
    private static final GalleryDatabaseUtils.QueryContent<String> QUERY_CONTENT
            = new GalleryDatabaseUtils.QueryContent<String>() {
        @Override
        public Uri getUri() {
            return GarbageAlbum.URI;
        }

        @Override
        public String[] getProjections() {
            return new String[]{"relative_bucket_id"};
        }

        @Override
        public Optional<String> createObjectByCursor(Cursor cursor) {
            // A null cursor gives empty instead of throwing, and a null column value also ends up
            // empty through ofNullable.
            if (cursor == null) {
                return Optional.empty();
            }
            return Optional.ofNullable(cursor.getString(0));
        }
    };

    private DistributedDataSyncHelper() {
    }

    /**
     * Picks an album cover as the single newest visible media of the bucket. Rows must have a
     * valid local id, a recycleFlag outside the listed set or null, and must not be non-cover
     * burst frames. Ties on showDateToken fall back to title, then _id, both descending, so the
     * same row wins each time. Returns empty for an empty bucket id or when no row matches.
     */
    public static Optional<GalleryMedia> getDistributedCover(String bucketId) {
        if (TextUtils.isEmpty(bucketId)) {
            LOG.e("getDistributedCover fail ! null relativeBucketId");
            return Optional.empty();
        }

        String galleryMediaFilter = "relative_bucket_id =? AND "
                + "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
        List<GalleryMedia> tempList = GalleryMediaUtils.query(
                LOCAL_VALID_ID + " AND " + galleryMediaFilter
                        + " AND " + BurstUtils.getExcludeBurstNotCoverInSet(),
                new String[]{bucketId}, "showDateToken DESC, title DESC, _id DESC", 0, 1);
        if (ListUtil.isEmpty(tempList)) {
            LOG.e("query cover media fail !");
            return Optional.empty();
        }

        return Optional.ofNullable(tempList.get(0));
    }

    /**
     * Turns distributed album entries into SharedData records. uniqueRelativeBucketIdMap maps a
     * relative bucket id to its distributed key, which becomes the record's key. Example: the map
     * is {a->k1, b->k2} and only a has a local album. With UPDATE the result is one full record
     * keyed k1. With DELETE it is a full record keyed k1 plus a key-only record keyed k2. Empty or
     * null input gives an empty list.
     */
    public static List<SharedData> getSharedAlbumList(Map<String, GalleryAlbum> localAlbumMap,
                                                      HashMap<String, String> uniqueRelativeBucketIdMap, OperationType op) {
        List<SharedData> valueList;
        boolean isInsertAlbum;
        Iterator<Map.Entry<String, String>> iterator;
        Map.Entry<String, String> entry;
        String albumRelativeId;
        Map<String, Integer> photoNumMap;
        GalleryAlbum localAlbum;
        ContentValues albumValue;
        Set<Map.Entry<String, Object>> valueSet;
        Iterator<Map.Entry<String, Object>> it;
        Map.Entry<String, Object> valueEntry;
        HashMap<String, Object> albumValueMap;
        SharedData albumSharedData;
        valueList = new ArrayList<SharedData>(0);
        if ((uniqueRelativeBucketIdMap == null) || (uniqueRelativeBucketIdMap.isEmpty())) {
            return valueList;
        }
        // Every op other than DELETE is handled as insert-style and needs a local album to produce
        // a record.
        isInsertAlbum = (OperationType.DELETE != op);
        iterator = uniqueRelativeBucketIdMap.entrySet().iterator();
        while (iterator.hasNext()) {
            entry = iterator.next();
            albumRelativeId = entry.getKey();
            // This check and the null check below skip the same entries, so only a DELETE entry
            // can reach the key-only branch.
            if ((localAlbumMap == null) || (localAlbumMap.get(albumRelativeId) == null)) {
                if (isInsertAlbum) {
                    continue;
                }
            }

            localAlbum = (localAlbumMap != null) ? localAlbumMap.get(entry.getKey()) : null;
            if (localAlbum == null) {
                if (isInsertAlbum) {
                    continue;
                }

                albumSharedData = new SharedData();
                albumSharedData.put("key", entry.getValue());
                valueList.add(albumSharedData);
            } else {
                // File counts per album are queried again on each pass of the loop;
                // insertNewAlbumMetaData reads this album's count from the result.
                photoNumMap = DistributedMedia.queryFileCountByAlbum(GalleryUtils.getContext());
                albumValue = localAlbum.getDistributedValues();
                insertNewAlbumMetaData(albumRelativeId, localAlbum, photoNumMap, albumValue);
                valueSet = albumValue.valueSet();
                albumValueMap = new HashMap<String, Object>(albumValue.size());
                it = valueSet.iterator();
                while (it.hasNext()) {
                    valueEntry = it.next();

                    // ContentValues may hold null values; null keys and values are dropped before
                    // the map becomes the record's values.
                    if ((valueEntry.getKey() == null) || (valueEntry.getValue() == null)) {
                        continue;
                    }

                    albumValueMap.put(valueEntry.getKey(), valueEntry.getValue());
                }

                albumSharedData = new SharedData();
                albumSharedData.setValues(albumValueMap);
                // The record is addressed by the distributed key from the map value, not by the
                // relative bucket id.
                albumSharedData.put("key", entry.getValue());
                valueList.add(albumSharedData);
            }
        }

        return valueList;
    }

    /**
     * Adds fields to albumValue in place. PhotoNum is always added and is null when the album has
     * no count entry. When a cover exists, it also adds the cover path, thumb key, media type,
     * local id, this device's id, the cover key when found, orientation and modified date. Without
     * a cover only PhotoNum is added.
     */
    private static void insertNewAlbumMetaData(String albumRelativeId, GalleryAlbum localAlbum,
                                               Map<String, Integer> photoNumMap,
                                               ContentValues albumValue) {
        albumValue.put("PhotoNum", photoNumMap.get(albumRelativeId));
        Optional<GalleryMedia> optionalGalleryMedia = getDistributedCover(localAlbum.getRelativeBucketId());
        if (!optionalGalleryMedia.isPresent()) {
            return;
        }
        GalleryMedia coverMedia = optionalGalleryMedia.get();
        albumValue.put("coverPath", coverMedia.getData());
        albumValue.put("miniThumbKey", coverMedia.getMiniThumbKey());
        albumValue.put("coverMediaType", coverMedia.getMediaType());
        albumValue.put("local_media_id", coverMedia.getLocalMediaId());
        albumValue.put("device_id", DistributedDeviceFactory.getInstance().getLocalDeviceId());
        ContentValues coverMediaValues = coverMedia.getDistributedValues();
        // The cover key is looked up among the distributed media of the same album and is left out
        // when that album has none.
        Optional<DistributedMedia> optionalDistributedMedia = getCoverDistributeMedia(albumRelativeId, coverMediaValues);
        if (optionalDistributedMedia.isPresent()) {
            DistributedMedia distributedMedia = optionalDistributedMedia.get();
            albumValue.put("coverKey", distributedMedia.getDistributedKey());
        }
        if (coverMediaValues.containsKey("orientation")) {
            // Orientation is stored as its string form, whatever type the cover values hold.
            albumValue.put("orientation", coverMediaValues.get("orientation").toString());
        }
        if (coverMediaValues.containsKey("date_modified")) {
            albumValue.put("date_modified", coverMediaValues.getAsLong("date_modified"));
        }
        LOG.i("sharedDataInsert albumSharedData inserted, fileCount: " + photoNumMap.get(albumRelativeId));
    }

    /**
     * Returns the distributed media whose gallery id equals the cover's _id. When none matches, it
     * falls back to the first entry of the album's list, so the cover key then comes from another
     * media of the same album. The result is empty only when the album has no distributed media.
     */
    private static Optional<DistributedMedia> getCoverDistributeMedia(String albumRelativeId, ContentValues coverMediaValues) {
        List<DistributedMedia> distributedMediaList = DistributedMedia.getDistributedMediaList(albumRelativeId);
        if (ListUtil.isEmpty(distributedMediaList)) {
            return Optional.empty();
        }
        for (DistributedMedia distributedMedia : distributedMediaList) {
            if (distributedMedia.getGalleryId() == coverMediaValues.getAsInteger("_id")) {
                return Optional.of(distributedMedia);
            }
        }
        return Optional.ofNullable(distributedMediaList.get(0));
    }

    /**
     * Media counterpart of getSharedAlbumList. uniqueIdMap maps a gallery _id to its distributed
     * key. Insert-style ops skip ids with no local media, while DELETE emits key-only records for
     * them. A full record merges the media's distributed values with the fields parsed from that
     * id's search-index JSON, then adds the key and search_type.
     */
    public static List<SharedData> getSharedMediaList(Map<Integer, GalleryMedia> localMediaMap,
                                                      Map<Integer, String> localMediaJsonStringMap,
                                                      HashMap<Integer, String> uniqueIdMap,
                                                      OperationType op) {
        List<SharedData> valueList;
        HashMap<String, Object> mediaValueMap;
        boolean isInsertMedia;
        Iterator<Map.Entry<Integer, String>> iterator;
        Map.Entry<Integer, String> entry;
        int queryId;
        GalleryMedia localmedia;
        ContentValues mediaValue;
        Iterator<Map.Entry<String, Object>> it;
        Map.Entry<String, Object> valueEntry;
        String jsonValue;
        SharedData localMediaValue;
        SharedData djSharedData;
        valueList = new ArrayList<SharedData>(0);
        if ((uniqueIdMap == null) || (uniqueIdMap.isEmpty())) {
            return valueList;
        }
        isInsertMedia = (OperationType.DELETE != op);
        iterator = uniqueIdMap.entrySet().iterator();
        while (iterator.hasNext()) {
            entry = iterator.next();
            queryId = entry.getKey();
            // As in the album variant, this check and the null check below skip the same entries
            // for non-DELETE ops.
            if ((localMediaMap == null) || (localMediaMap.get(queryId) == null)) {
                if (isInsertMedia) {
                    continue;
                }
            }

            localmedia = (localMediaMap != null) ? localMediaMap.get(queryId) : null;
            if (localmedia == null) {
                if (isInsertMedia) {
                    continue;
                }
                SharedData albumSharedData = new SharedData();
                albumSharedData.put("key", entry.getValue());
                valueList.add(albumSharedData);
            } else {
                mediaValue = localmedia.getDistributedValues();
                mediaValueMap = new HashMap<String, Object>(mediaValue.size());
                Set<Map.Entry<String, Object>> mediaValueSet = mediaValue.valueSet();
                it = mediaValueSet.iterator();
                while (it.hasNext()) {
                    valueEntry = it.next();

                    if ((valueEntry.getKey() == null) || (valueEntry.getValue() == null)) {
                        continue;
                    }

                    mediaValueMap.put(valueEntry.getKey(), valueEntry.getValue());
                }

                // The JSON map is filled only for UPDATE by getDistributedMediaShareData, so other
                // ops usually reach here with no string and nothing is parsed.
                jsonValue = (localMediaJsonStringMap != null) ? localMediaJsonStringMap.get(queryId) : null;
                localMediaValue = new SharedData();
                if (!TextUtils.isEmpty(jsonValue)) {
                    localMediaValue.fromJson(jsonValue);
                }

                // putAll lets JSON fields replace media columns of the same name. When there is no
                // JSON string, fromJson is never called.
                mediaValueMap.putAll(localMediaValue.getValues());

                djSharedData = new SharedData();
                djSharedData.setValues(mediaValueMap);
                djSharedData.put("key", entry.getValue());
                djSharedData.put("search_type", 1);
                valueList.add(djSharedData);
            }
        }
        LOG.i("sharedDataInsert fileSharedData inserted " + op + " " + valueList.size());
        return valueList;
    }

    /**
     * Copies ContentValues into a new SharedData and skips null keys and values. Null input gives
     * an empty SharedData rather than null.
     */
    public static SharedData getSharedData(ContentValues contentData) {
        SharedData sharedData;
        if (null == contentData) {
            return new SharedData();
        }

        sharedData = new SharedData();
        HashMap<String, Object> sharedMap = new HashMap<String, Object>(contentData.size());

        Set<Map.Entry<String, Object>> valueSet = contentData.valueSet();
        Iterator<Map.Entry<String, Object>> iterator = valueSet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();

            if ((entry.getKey() == null) || (entry.getValue() == null)) {
                continue;
            }

            sharedMap.put(entry.getKey(), entry.getValue());
        }

        sharedData.setValues(sharedMap);
        return sharedData;
    }

    /**
     * Reverse of getSharedData. Each value is stored as its string form, so numeric types do not
     * survive the round trip; null input gives empty ContentValues.
     */
    public static ContentValues getContentData(SharedData sharedData) {
        ContentValues contentValues;
        if (sharedData == null) {
            return new ContentValues();
        }

        contentValues = new ContentValues();
        Map<String, ?> infoMap = sharedData.getValues();
        Set<? extends Map.Entry<String, ?>> set = infoMap.entrySet();
        for (Map.Entry<String, ?> entry : set) {
            contentValues.put(entry.getKey(), entry.getValue().toString());
        }
        return contentValues;
    }

    /**
     * Update-style sync of the distributed albums whose dirty column equals 0.
     */
    public static List<SharedData> getForceSyncAlbumShareData() {
        int forceWithUpdateFlag = 0;
        return getDistributedAlbumShareData(forceWithUpdateFlag, OperationType.UPDATE);
    }

    /**
     * Loads distributed albums whose dirty column equals the given flag. Then, in chunks of 500,
     * it builds an IN clause of their relative bucket ids to fetch the matching local GalleryAlbum
     * rows. The id-to-key map and the local album map grow across all chunks before a single call
     * to getSharedAlbumList.
     */
    public static List<SharedData> getDistributedAlbumShareData(int forceWithUpdateFlag, OperationType op) {
        StringBuffer sb;
        HashMap<String, String> uniqueRelativeBucketIdMap;
        List<DistributedAlbum> queryList;
        Map<String, GalleryAlbum> localAlbumMap;
        int queryCount;
        int subQueryCount;
        int subQueryStep;
        int subQueryStart;
        int subQueryEnd;
        sb = new StringBuffer(0);

        queryList = DistributedAlbum.getDistributedAlbumList("dirty",
                String.valueOf(forceWithUpdateFlag), true);

        queryCount = queryList.size();
        uniqueRelativeBucketIdMap = new HashMap<String, String>(queryCount);

        localAlbumMap = new HashMap<String, GalleryAlbum>(queryCount);
        subQueryStep = 500;
        // Adding one rounds the chunk count up. When the size is an exact multiple, the last chunk
        // is empty and the start >= end check skips it. Example: 1000 albums give 3 chunks,
        // [0,500), [500,1000) and an empty [1000,1000).
        subQueryCount = queryCount / subQueryStep + 1;
        for (int index = 0; index < subQueryCount; index++) {
            // The buffer is shared by all chunks, so it must be cleared first or earlier ids would
            // leak into this chunk's IN clause.
            sb.setLength(0);
            subQueryStart = index * subQueryStep;
            subQueryEnd = MathUtils.min((index + 1) * subQueryStep, queryCount);
            if (subQueryStart >= subQueryEnd) {
                continue;
            }

            List<DistributedAlbum> subQueryList = queryList.subList(subQueryStart, subQueryEnd);
            for (DistributedAlbum distributedAlbum : subQueryList) {
                uniqueRelativeBucketIdMap.put(distributedAlbum.getRelativeBucketId(), distributedAlbum.getKey());
                // Each id gets a leading comma and single quotes, and substring(1) below drops the
                // first comma. Example: ids x and y give ,'x','y' and then 'x','y'.
                sb.append(",").append("'").append(distributedAlbum.getRelativeBucketId()).append("'");
            }

            if (sb.length() < 1) {
                continue;
            }

            String queryClause = "relativeBucketId"
                    + " IN ("
                    + sb.substring(1)
                    + ")";
            // Null arguments and order: the ids sit inline in the clause.
            List<GalleryAlbum> galleryAlbumList = GalleryAlbum.query(queryClause, null, null);

            for (GalleryAlbum galleryAlbum : galleryAlbumList) {
                localAlbumMap.put(galleryAlbum.getRelativeBucketId(), galleryAlbum);
            }
        }
        return DistributedDataSyncHelper.getSharedAlbumList(localAlbumMap, uniqueRelativeBucketIdMap, op);
    }

    /**
     * Same chunked join as the album variant, but with 1000 ids per chunk, keyed by gallery _id.
     * Only for UPDATE is the search feature asked for each chunk's index JSON strings, under this
     * device's id and name. Returns an empty list for a null context or empty input.
     */
    public static List<SharedData> getDistributedMediaShareData(Context context,
                                                                 List<DistributedMedia> queryList,
                                                                 OperationType op) {
        StringBuffer sb;
        HashMap<Integer, String> uniqueIdMap;
        Map<Integer, GalleryMedia> localMediaMap;
        Map<Integer, String> localMediaJsonStringMap;
        int queryCount;
        int subQueryCount;
        int subQueryStep;
        int subQueryStart;
        int subQueryEnd;
        List<SharedData> shareDataList = new ArrayList<SharedData>(0);

        if ((null == context) || (null == queryList) || (0 == queryList.size())) {
            return shareDataList;
        }
        sb = new StringBuffer(0);
        queryCount = queryList.size();
        subQueryStep = 1000;
        // Same round-up as the album chunks: 2500 items give 3 chunks of 1000, 1000 and 500.
        subQueryCount = queryCount / subQueryStep + 1;
        uniqueIdMap = new HashMap<Integer, String>(queryCount);
        localMediaMap = new HashMap<Integer, GalleryMedia>(queryCount);
        localMediaJsonStringMap = new HashMap<Integer, String>(queryCount);
        for (int index = 0; index < subQueryCount; index++) {
            sb.setLength(0);
            subQueryStart = index * subQueryStep;
            subQueryEnd = MathUtils.min((index + 1) * subQueryStep, queryCount);
            if (subQueryStart >= subQueryEnd) {
                continue;
            }

            List<DistributedMedia> subQueryList = queryList.subList(subQueryStart, subQueryEnd);
            // Holds this chunk's gallery ids, which go to the batch index lookup.
            List<Integer> deviceIdList = new ArrayList<Integer>(subQueryList.size());
            for (DistributedMedia distributedMedia : subQueryList) {
                uniqueIdMap.put(distributedMedia.getGalleryId(), distributedMedia.getDistributedKey());
                sb.append(",").append("'").append(distributedMedia.getGalleryId()).append("'");
                deviceIdList.add(distributedMedia.getGalleryId());
            }
            if (sb.length() < 1) {
                continue;
            }

            String queryClause = "_id"
                    + " IN ("
                    + sb.substring(1)
                    + ")";
            List<GalleryMedia> galleryMediaList = GalleryMediaUtils.query(queryClause, null, null);

            for (GalleryMedia galleryMedia : galleryMediaList) {
                // Local rows are keyed by their _id so they line up with the keys of uniqueIdMap.
                localMediaMap.put(galleryMedia.getValues().getAsInteger("_id"),
                        galleryMedia);
            }

            Map<Integer, String> indexMap = null;
            if (op == OperationType.UPDATE) {
                SearchFeatureWrapper instance = SearchFeatureWrapper.getInstanceInAppProcess(context);
                indexMap = instance.getBatchIndexJsonStrValue(context,
                        deviceIdList, DistributedDeviceFactory.getInstance().getLocalDeviceId(),
                        DistributedDeviceFactory.getInstance().getLocalDeviceName());
            }
            // This continue only skips the JSON merge; the chunk's local media have already been
            // added to the map.
            if ((indexMap == null) || (indexMap.isEmpty())) {
                continue;
            }

            localMediaJsonStringMap.putAll(indexMap);
        }
        return getSharedMediaList(localMediaMap, localMediaJsonStringMap, uniqueIdMap, op);
    }


    /**
     * Reads ids from gallery_media or t_search_index. Any other table name, a null db or an empty
     * table name gives an empty map. For gallery_media the caller's clause is ANDed with the local
     * id and recycle filters, and each _id maps to a Pair of local_media_id and uniqueId. For
     * t_search_index each _id maps to a shared Pair(0, null). A failed query is logged and returns
     * whatever was read before the failure.
     */
    public static Map<String, Pair<Integer, String>> getIdMap(SQLiteDatabase db,
                                                              String tableName, String whereClause, String[] whereArgs) {
        Map<String, Pair<Integer, String>> distributedIdMap;
        Cursor cursor = null;
        distributedIdMap = new HashMap<String, Pair<Integer, String>>(0);
        if ((db == null) || (TextUtils.isEmpty(tableName))) {
            return distributedIdMap;
        }

        boolean isDistributedTable = "gallery_media".equals(tableName) ||
                "t_search_index".equals(tableName);
        if (!isDistributedTable) {
            return distributedIdMap;
        }

        String distributedProjections[] = {"_id"};
        String filterClause = whereClause;
        if ("gallery_media".equals(tableName)) {
            String filter = "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
            // An empty caller clause gets no trailing AND, so the added filters stand alone.
            filterClause = TextUtils.isEmpty(filterClause) ? "" : (filterClause + " AND ");
            filterClause = filterClause + LOCAL_VALID_ID
                    + " AND "
                    + filter;

            distributedProjections = new String[]{
                    "_id",
                    "local_media_id",
                    "uniqueId"
            };
        }

        Pair<Integer, String> constValue = new Pair<Integer, String>(0, null);
        try {
            cursor = db.query(tableName, distributedProjections, filterClause, whereArgs,
                    null, null, null);
            while ((cursor != null) && (cursor.moveToNext())) {
                // Column 0 is _id in both projections, and it becomes the map key.
                String uniqueId = cursor.getString(0);

                // Tables other than gallery_media reuse the first Pair(0, null) for every row.
                constValue = "gallery_media".equals(tableName)
                        ? new Pair<Integer, String>(cursor.getInt(1), cursor.getString(2)) : constValue;
                distributedIdMap.put(uniqueId, constValue);
            }
        } catch (SQLiteException e) {
            LOG.e("query id list for distributed table fail");
        } finally {
            Utils.closeSilently(cursor);
        }
        return distributedIdMap;
    }

    /**
     * Copies one inserted gallery media row into the distributed media table under the given id.
     * Nothing is written when the row is recycled, lacks a positive local_media_id, or is a burst
     * frame whose burst handling returns false. A positive insert key only marks the sync service
     * as needing a sync; it does not start it.
     */
    public static void insertDistributedData(SQLiteDatabase localDb, Context context,
                                             ContentValues contentData, long id,
                                             boolean needResetBurstId) {
            // The burst transaction cache is cleared before any check, even when contentData is
            // null and nothing gets inserted.
            if (needResetBurstId) {
                DistributedBurstDataHelper.getsInstance().clearTransActionCache();
            }
            if (null == contentData) {
                return;
            }
            // A missing recycleFlag counts as 0 before it goes to RecycleUtils.isRecycleItem.
            int recycleFlag = contentData.containsKey("recycleFlag")
                    ? contentData.getAsInteger("recycleFlag") : 0;
            if (RecycleUtils.isRecycleItem(recycleFlag)) {
                return;
            }

            // A missing local_media_id becomes -1 and fails the check below, like any id of 0 or
            // less.
            int localMediaId = contentData.containsKey("local_media_id")
                    ? contentData.getAsInteger("local_media_id") : -1;
            if (localMediaId <= 0) {
                return;
            }

            int isHwBurst = 0;
            if (contentData.containsKey("is_hw_burst")) {
                isHwBurst = contentData.getAsInteger("is_hw_burst");
            }
            // Burst values 1 and 2 go to the burst helper, which decides through its return value
            // whether this frame is mirrored as well.
            if (isHwBurst == 1 || isHwBurst == 2) {
                boolean coverHidden = DistributedBurstDataHelper.getsInstance().handleBurstPhotoInsert(contentData, isHwBurst, id);
                if (!coverHidden) {
                    return;
                }
            }
        // Copying keeps the added _id out of the caller's ContentValues.
        ContentValues values = new ContentValues(contentData);
        values.put("_id", id);
        long coreKey = DistributedMedia.insertRecords(localDb, null, values);
        if (DistributedConstant.IS_DEBUG) {
            LOG.i("insert distributed file id: " + coreKey);
        }
        if (coreKey > 0) {
            DistributedDataSyncService.getInstance().setIsNeedToSyncAfterInserted(true);
        }
    }

    /**
     * Queries gallery media with PROJECTIONS, using the caller's clause plus the local id, recycle
     * and burst-cover filters. It then bulk inserts all result rows into the distributed media
     * table through the content resolver. A positive count starts the sync service at once.
     * Returns 0 for a null context or when no rows match.
     */
    public static int bulkInsertDistributedData(Context context, String clause) {
        if (null == context) {
            return 0;
        }

        String recycleClause = "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
        String filterClause = TextUtils.isEmpty(clause) ? "" : (clause + " AND ");
        filterClause += LOCAL_VALID_ID
                + " AND "
                + recycleClause
                + " AND "
                + BurstUtils.getExcludeBurstNotCoverInSet();

        ContentValues[] contentValuesArray = DistributeShareUtils.query(PROJECTIONS,
                filterClause, null);
        if (contentValuesArray == null || contentValuesArray.length == 0) {
            return 0;
        }

        int bulkResult = DistributedMedia.bulkInsertRecords(context.getContentResolver(),
                contentValuesArray);
        LOG.i("bulk insert distributed file num: " + bulkResult);
        if (bulkResult > 0) {
            DistributedDataSyncService.startDistributedSyncService(context);
        }
        return bulkResult;
    }

    /**
     * Deletes distributed media by clause and type, and starts the sync service when rows were
     * removed. A null context or empty clause returns 0 without deleting, so an empty clause never
     * reaches the delete.
     */
    public static int deleteDistributedData(Context context, String clause, int type) {
        if ((null == context) || (TextUtils.isEmpty(clause))) {
            return 0;
        }

        int deletedResult = DistributedMedia.deleteRecord(clause, type);
        if (DistributedConstant.IS_DEBUG) {
            LOG.i("deleteDistributedData file num: " + deletedResult);
        }
        if (deletedResult > 0) {
            DistributedDataSyncService.startDistributedSyncService(context);
        }
        return deletedResult;
    }

    /**
     * Finds the gallery media rows matched by the where clause, through db when given and
     * otherwise the content resolver. It then deletes the distributed media whose gallery_id is
     * among their _ids. It reads the gallery rows, so it finds nothing once they are already gone.
     * Burst rows with is_hw_burst 1 are grouped as bucket_id to display names and passed to the
     * burst helper after the delete. A positive count only sets the sync-after-delete flag.
     */
    public static int deleteDistributedData(SQLiteDatabase db, Context context,
                                            String whereClause, String[] whereArgs) {
        Cursor cursor = null;
        List<String> idList;
        String clause;
        int deletedResult;
        Map<String, Set<String>> updateFlagMap = new HashMap<>(0);
        idList = new ArrayList<String>(0);
        try {
            String[] idProjections = new String[]{
                    "_id",
                    "bucket_id",
                    "is_hw_burst",
                    "_display_name"
            };
            if (db != null) {
                cursor = db.query("gallery_media", idProjections, whereClause, whereArgs,
                        null, null, null);
            } else if (context != null && context.getContentResolver() != null) {
                cursor = context.getContentResolver().query(GalleryMedia.URI, idProjections, whereClause, whereArgs, null);
            } else {
                LOG.e("fail to delete distributed data by no db or resolver");
                return 0;
            }
            // A failed query is logged and leaves idList with the ids read so far, so a partial
            // delete may follow.
            while (cursor != null && cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("_id");
                clause = cursor.getString(columnIndex);
                idList.add(clause);
                int fileIndex = cursor.getColumnIndex("is_hw_burst");
                if (cursor.getInt(fileIndex) == 1) {
                    updateBurstCoverMap(cursor, updateFlagMap);
                }
            }
        } catch (SQLiteException e) {
            LOG.e("query deleted id fail");
        } finally {
            Utils.closeSilently(cursor);
        }

        if (idList.isEmpty()) {
            return 0;
        }
        // One placeholder is bound per id. Example: ids [5, 9] give "?,?" bound to "5" and "9".
        deletedResult = DistributedMedia.deleteRecord("gallery_id",
                TextUtils.join(",", Collections.nCopies(idList.size(), "?")),
                idList.toArray(new String[0]));
        LOG.i("deleteDistributedMedia file num: " + deletedResult);
        if (updateFlagMap.size() > 0) {
            // Without a caller context, the app context supplies the resolver for the burst
            // update.
            Context resolverContext = (context != null) ? context : GalleryUtils.getContext();
            DistributedBurstDataHelper.getsInstance().handleBurstPhotoDelete(
                    resolverContext.getContentResolver(), updateFlagMap);
        }
        if (deletedResult > 0) {
            DistributedDataSyncService.getInstance().setIsNeedToSyncAfterDeleted(true);
        }
        return deletedResult;
    }

    /**
     * Adds the cursor row's display name to the set kept for its bucket_id, creating the set on
     * first use. Duplicate names collapse in the set.
     */
    private static void updateBurstCoverMap(Cursor cursor, Map<String, Set<String>> updateFlagMap) {
        String burstId = cursor.getString(cursor.getColumnIndex("bucket_id"));
        String displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
        Set<String> nameSet;
        if (updateFlagMap.containsKey(burstId)) {
            nameSet = updateFlagMap.get(burstId);
        } else {
            nameSet = new HashSet<>(1);
        }
        nameSet.add(displayName);
        updateFlagMap.put(burstId, nameSet);
    }

    /**
     * Writes only when the values carry a dirty column; otherwise nothing is written and the
     * method returns 0. A positive count starts the sync service with the app context.
     */
    public static int updateDistributedData(SQLiteDatabase db,
                                            ContentValues values, String where, String[] selectionArgs) {
        int updateResult = 0;

        if ((values != null) && (values.containsKey("dirty"))) {
            updateResult = DistributedMedia.updateRecord(db, values,
                    new QueryParams(where, selectionArgs));
        }
        if (DistributedConstant.IS_DEBUG) {
            LOG.i("updateDistributedMedia file num: " + updateResult);
        }
        if (updateResult > 0) {
            Context context = GalleryUtils.getContext();
            DistributedDataSyncService.startDistributedSyncService(context);
        }
        return updateResult;
    }

    /**
     * Update by clause and type, with the same null and empty guards and the same sync start as
     * the clause-based delete.
     */
    public static int updateDistributedData(Context context, String clause, int type) {
        if ((null == context) || (TextUtils.isEmpty(clause))) {
            return 0;
        }

        int updateResult = DistributedMedia.updateRecord(clause, type);
        if (DistributedConstant.IS_DEBUG) {
            LOG.i("updateDistributedMedia file num: " + updateResult);
        }
        if (updateResult > 0) {
            DistributedDataSyncService.startDistributedSyncService(context);
        }
        return updateResult;
    }

    /**
     * Bulk inserts every local album whose relative bucket id is missing from the distributed set,
     * in one call. Albums already present are left as they are. Null inputs return 0.
     */
    public static int insertDistributedAlbum(SQLiteDatabase db,
                                             Map<String, GalleryAlbum> localAlbumMap,
                                             Set<String> uniqueRelativeBucketIdSet) {
        if ((localAlbumMap == null) || (uniqueRelativeBucketIdSet == null)) {
            return 0;
        }

        List<GalleryAlbum> insertedList = new ArrayList<GalleryAlbum>(0);
        for (Map.Entry<String, GalleryAlbum> entry : localAlbumMap.entrySet()) {
            String relativeBucketId = entry.getKey();
            GalleryAlbum stAlbum = entry.getValue();
            if (uniqueRelativeBucketIdSet.contains(relativeBucketId)) {
                continue;
            }

            insertedList.add(stAlbum);
        }

        if (insertedList.isEmpty()) {
            return 0;
        }

        LOG.i("insertDistributedAlbum " + insertedList.size() + " new albums");
        return DistributedAlbum.bulkInsertRecords(db, insertedList);
    }

    /**
     * Opposite of insertDistributedAlbum: removes distributed ids that no longer have a local
     * album. Example: local {a, b} and distributed {b, c} make this delete c, while the insert
     * adds a.
     */
    public static int deleteDistributedAlbum(SQLiteDatabase db,
                                             Map<String, GalleryAlbum> localAlbumMap,
                                             Set<String> uniqueRelativeBucketIdSet) {
        if ((localAlbumMap == null) || (uniqueRelativeBucketIdSet == null)) {
            return 0;
        }

        List<String> removeList = new ArrayList<String>(0);
        for (String str : uniqueRelativeBucketIdSet) {
            if (localAlbumMap.keySet().contains(str)) {
                continue;
            }

            removeList.add(str);
        }

        if (removeList.isEmpty()) {
            return 0;
        }

        LOG.i("deleteDistributedAlbum " + removeList.size() + " to delete albums");
        return DistributedAlbum.deleteRecord(db, removeList);
    }

    /**
     * Collects relativeBucketId from the gallery_album rows that match the clause. It passes them
     * to batchUpdateRecord in chunks of 500 quoted, comma-joined ids and adds up the counts. A
     * positive total starts the sync service. A null clause becomes an empty string, which
     * SQLiteDatabase.query treats as no WHERE.
     */
    public static int updateDistributedAlbum(SQLiteDatabase db, Context context,
                                             String clause, String[] args) {
        if (db == null) {
            return 0;
        }

        Cursor cursor = null;
        List<String> updateList = new ArrayList<String>(0);
        try {
            String where = TextUtils.isEmpty(clause) ? "" : clause;
            cursor = db.query("gallery_album", new String[]{
                            "relativeBucketId"}, where, args,
                    null, null, null);
            while ((cursor != null) && (cursor.moveToNext())) {
                updateList.add(cursor.getString(0));
            }

        } catch (SQLiteException e) {
            LOG.e("query updated galleryAlbum id fail");
        } finally {
            Utils.closeSilently(cursor);
        }

        if (updateList.isEmpty()) {
            return 0;
        }

        int updateResult = 0;
        int updateCount = 0;
        int subQueryStart;
        int subQueryEnd;
        int subQueryStep = 500;
        // Same round-up chunking as the album and media share queries.
        int subQueryCount = updateList.size() / subQueryStep + 1;
        StringBuffer sb = new StringBuffer(0);
        for (int index = 0; index < subQueryCount; index++) {
            sb.setLength(0);
            subQueryStart = index * subQueryStep;
            subQueryEnd = MathUtils.min((index + 1) * subQueryStep, updateList.size());
            if (subQueryStart >= subQueryEnd) {
                continue;
            }

            List<String> subQueryList = updateList.subList(subQueryStart, subQueryEnd);
            for (String updateRelativeBucketId : subQueryList) {
                sb.append(",").append("'").append(updateRelativeBucketId).append("'");
            }

            if (sb.length() <= 1) {
                continue;
            }

            // Only the quoted id list is passed; batchUpdateRecord builds the rest of the
            // statement.
            String subQueryClause = sb.substring(1);
            updateResult = DistributedAlbum.batchUpdateRecord(subQueryClause);
            updateCount += updateResult;
        }
        LOG.i("updateDistributedAlbum count:" + updateCount);
        if (updateCount > 0) {
            DistributedDataSyncService.startDistributedSyncService(context);
        }
        return updateCount;
    }

    /**
     * Calls the provider's distributed-album update URI with empty values and no selection, and
     * returns the provider's count.
     */
    public static int updateDistributedAlbum() {
        return GalleryDatabaseUtils.update(UPDATE_DISTRIBUTED_ALBUM, new ContentValues(), null, null);
    }

    /**
     * Inserts one album row. An empty id is ignored, and the sync service starts only on a
     * positive result with a non-null context.
     */
    public static void insertAlbumRecord(Context context, String relativeBucketId) {
        if (TextUtils.isEmpty(relativeBucketId)) {
            return;
        }

        int insertResult = DistributedAlbum.insertRecord(relativeBucketId);
        if ((insertResult > 0) && (context != null)) {
            DistributedDataSyncService.startDistributedSyncService(context);
        }
    }

    /**
     * Single-album update with the same guards and sync start as insertAlbumRecord.
     */
    public static void updateAlbumRecord(Context context, String relativeBucketId) {
        if (TextUtils.isEmpty(relativeBucketId)) {
            return;
        }

        int updateResult = DistributedAlbum.updateRecord(relativeBucketId);
        if ((updateResult > 0) && (context != null)) {
            DistributedDataSyncService.startDistributedSyncService(context);
        }
    }

    /**
     * Single-album delete with the same guards and sync start as insertAlbumRecord.
     */
    public static void deleteAlbumRecord(Context context, String relativeBucketId) {
        if (TextUtils.isEmpty(relativeBucketId)) {
            return;
        }

        int deleteResult = DistributedAlbum.deleteRecord(relativeBucketId);
        if ((deleteResult > 0) && (context != null)) {
            DistributedDataSyncService.startDistributedSyncService(context);
        }
    }

    /**
     * Reconciles the distributed album table with local albums. Block albums are removed from the
     * local map, and distributed ids are read for dirty 0, 1 or 2, leaving out the default row.
     * Missing albums are then inserted and stale ones deleted, and the method returns the sum of
     * both counts.
     */
    public static int correctAlbumInfoToDistributed(SQLiteDatabase db) {
        int result = 0;
        Map<String, GalleryAlbum> localAlbumMap = GalleryAlbum.getLocalAlbumMap(db, null);
        LOG.i("correctAlbumInfoToDistributed:localAlbumMap.size=" + localAlbumMap.size());
        // Excluding "default" keeps the placeholder row added by clearDistributedData out of the
        // set, so deleteDistributedAlbum never removes it.
        Set<String> albumRalativeIdSet = DistributedAlbum.query(db,
                "relative_bucket_id", "(dirty = ? OR dirty = ? OR dirty = ?) AND relative_bucket_id != ?",
                new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(2), "default"});
        Map<String, GalleryAlbum> newLocalAlbumMap = new HashMap<String, GalleryAlbum>(0);
        for (Map.Entry<String, GalleryAlbum> entry : localAlbumMap.entrySet()) {
            if (AlbumListUtils.isBlockAlbumIgnoreCloud(entry.getValue())) {
                continue;
            }
            newLocalAlbumMap.put(entry.getKey(), entry.getValue());
        }

        // Insert and delete both use the filtered map, so a block album that still has a
        // distributed row gets deleted.
        result = result + DistributedDataSyncHelper.insertDistributedAlbum(db, newLocalAlbumMap, albumRalativeIdSet);
        result = result + DistributedDataSyncHelper.deleteDistributedAlbum(db, newLocalAlbumMap, albumRalativeIdSet);
        return result;
    }

    /**
     * Resets both distributed tables, the thumbnail auto-download flag, the photo kit cache and
     * the SDK helper cache. A null photo kit helper is logged, and the SDK cache is still reset.
     */
    public static void resetDistributedData() {
        LOG.i("resetDistributedData");
        DistributedAlbum.reset();
        DistributedMedia.reset();
        DistributedThumbAutoDownloadUtils.resetThumbAutoDownloadFlag();
        Context context = GalleryUtils.getContext();
        DistributeSharePhotoKitHelper helper = DistributeSharePhotoKitHelper.getInstance(context);
        if (helper != null) {
            helper.resetCache();
        } else {
            LOG.e("fail to reset photo kit cache by empty context");
        }
        DistributedDataSdkHelper.getsInstance().resetCache();
    }

    /**
     * Empties both distributed tables and adds the default album row back straight after the album
     * clear.
     */
    public static void clearDistributedData() {
        LOG.i("clearDistributedData");
        DistributedAlbum.clear();
        DistributedAlbum.insertRecord("default", "default", -1, -1L);
        DistributedMedia.clear();
    }

    public static String[] getProjection() {
        return PROJECTIONS.clone();
    }

    /**
     * Ids of all devices known to the factory, whether connected or not; an empty list when there
     * are none.
     */
    public static List<String> getDeviceIdList() {
        List<DistributedDeviceInfo> deviceList = DistributedDeviceFactory.getInstance().getDeviceList();
        if (ListUtil.isEmpty(deviceList)) {
            return new ArrayList<>();
        }
        List<String> deviceIdList = new ArrayList<>();
        for (DistributedDeviceInfo distributedDeviceInfo : deviceList) {
            deviceIdList.add(distributedDeviceInfo.getDeviceId());
        }
        return deviceIdList;
    }

    /**
     * Ids of the known devices that the factory reports as connected, in device list order.
     */
    public static List<String> getConnectedDeviceIdList() {
        List<DistributedDeviceInfo> deviceList = DistributedDeviceFactory.getInstance().getDeviceList();
        if (ListUtil.isEmpty(deviceList)) {
            return new ArrayList<>();
        }
        List<String> deviceIdList = new ArrayList<>();
        for (DistributedDeviceInfo distributedDeviceInfo : deviceList) {
            String deviceId = distributedDeviceInfo.getDeviceId();
            if (DistributedDeviceFactory.getInstance().isDeviceConnected(deviceId)) {
                deviceIdList.add(distributedDeviceInfo.getDeviceId());
            }
        }
        return deviceIdList;
    }

    /**
     * Names of connected devices, in the same order and with the same filter as
     * getConnectedDeviceIdList.
     */
    public static List<String> getConnectedDeviceNameList() {
        List<DistributedDeviceInfo> deviceList = DistributedDeviceFactory.getInstance().getDeviceList();
        if (ListUtil.isEmpty(deviceList)) {
            return new ArrayList<>();
        }
        List<String> deviceNameList = new ArrayList<>();
        for (DistributedDeviceInfo distributedDeviceInfo : deviceList) {
            String deviceId = distributedDeviceInfo.getDeviceId();
            if (DistributedDeviceFactory.getInstance().isDeviceConnected(deviceId)) {
                deviceNameList.add(distributedDeviceInfo.getDeviceName());
            }
        }
        return deviceNameList;
    }

    /**
     * Ids of devices whose network type matches, ignoring case. An empty type returns every known
     * device id.
     */
    public static List<String> getDeviceIdListByNetWork(String networkType) {
        if (TextUtils.isEmpty(networkType)) {
            return getDeviceIdList();
        }
        List<DistributedDeviceInfo> deviceList = DistributedDeviceFactory.getInstance().getDeviceList();
        if (ListUtil.isEmpty(deviceList)) {
            return new ArrayList<>();
        }
        List<String> deviceIdList = new ArrayList<>();
        for (DistributedDeviceInfo distributedDeviceInfo : deviceList) {
            if (networkType.equalsIgnoreCase(distributedDeviceInfo.getNetworkType())) {
                deviceIdList.add(distributedDeviceInfo.getDeviceId());
            }
        }
        return deviceIdList;
    }
}
