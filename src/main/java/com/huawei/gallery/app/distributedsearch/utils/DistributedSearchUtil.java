/*
 * Bridges the gallery media database and the distributed search service. Primary keys have the
 * form id---deviceId: they are built from the local device id and parsed back to an int, with -1
 * for anything malformed. Device filters are built as a map or a JSON object keyed by d_device_id.
 * Unindexed items are read from GalleryMedia in batches of at most 100 ids. Each row becomes
 * DistributeMetaData and then an index string, built with geo info, album names and hidden-bucket
 * sets that are loaded once per batch. hasDistributedSearchResult opens a search session, counts
 * hits and then ends the session.
 */
package com.huawei.gallery.app.distributedsearch.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.distributedsearch.DistributedIndexOperation;
import com.huawei.gallery.app.distributedsearch.DistributedIndexOperation.DistributeMetaData;
import com.huawei.gallery.app.distributedsearch.DistributedSearchHelper;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.TagSearchHistory;
import com.huawei.gallery.feature.search.SearchFeatureUtils;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GeoKnowledge;
import com.huawei.gallery.search.util.SearchUtil;
import com.huawei.gallery.util.ListUtil;
import com.huawei.nb.searchmanager.client.SearchClientUtils;
import com.huawei.nb.searchmanager.client.SearchServiceProxy;
import com.huawei.nb.searchmanager.client.SearchSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistributedSearchUtil {

    private static final String TAG = LogTags.getAppTag("DistributedSearchUtil");

    /**
     * Any Throwable from the search client is logged and yields false. The support and API-version
     * calls run twice, once for the log line and once for the result.
     */
    public static boolean isSupportHwSearch(Context context) {
        boolean isSupport = false;
        try {
            GalleryLog.d(TAG, "isSupportHwSearch:" + SearchClientUtils.isSupportHwSearchService(
                    context) + " apiVersionCode:" + (SearchClientUtils.getApiVersionCode(context)
                    > 0));
            isSupport = SearchClientUtils.isSupportHwSearchService(context)
                    && (SearchClientUtils.getApiVersionCode(context) > 0);
        } catch (Throwable t) {
            GalleryLog.d(TAG, "isSupportHwSearch exception happens.");
        }
        return isSupport;
    }

    /**
     * True only when the search service API version is at least 3.
     */
    public static boolean isSupportSortedNoAnalyzed() {
        return SearchServiceProxy.getApiVersion() >= 3;
    }

    /**
     * For example, id 42 on a device whose id is dev1 gives 42---dev1; without distributed share
     * it gives 42---LOCALDEVICE.
     */
    public static String getOdmfPrimaryKey(int id) {
        return id + "---" + DistributeSearchOutterUtil.getLocalDeviceId();
    }

    /**
     * Parses the id from a key of any device and, unlike getIdFromPrimaryKey, does not compare the
     * device part. Keys that do not split into exactly two parts, such as 42 or 1---a---b, return
     * -1, and so do non-numeric ids.
     */
    public static int getIdFromOdmfKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return -1;
        }
        String[] primaryKeyParts = key.split("---");
        if (primaryKeyParts.length != 2) {
            return -1;
        }
        return Utils.parseIntSafely(primaryKeyParts[0], -1);
    }

    public static int getIdFromPrimaryKey(String primaryKey) {
        if (TextUtils.isEmpty(primaryKey)) {
            return -1;
        }
        String[] primaryKeyParts = primaryKey.split("---");
        if (primaryKeyParts.length != 2) {
            return -1;
        }
        final String id = primaryKeyParts[0];
        final String deviceId = primaryKeyParts[1];
        final String localDeviceId = DistributeSearchOutterUtil.getLocalDeviceId();
        // Keys from other devices return -1, so only local items map to a media id. For example,
        // 42---LOCALDEVICE gives 42 only when the local id is LOCALDEVICE.
        if (!TextUtils.equals(localDeviceId, deviceId)) {
            return -1;
        }
        return Utils.parseIntSafely(id, -1);
    }

    /**
     * Returns a new map whose single entry maps d_device_id to the given list itself. An empty
     * list yields an empty map.
     */
    public static Map<String, List<String>> getDeviceIdMap(List<String> deviceIdList) {
        if (ListUtil.isEmpty(deviceIdList)) {
            GalleryLog.d(TAG, "");
            return new HashMap<>();
        }
        Map<String, List<String>> filter = new HashMap<>();
        filter.put("d_device_id", deviceIdList);
        return filter;
    }

    /**
     * Yields an empty Optional for an empty list or when JSON building fails. Otherwise the result
     * is an object such as {"d_device_id":["a","b"]}.
     */
    public static Optional<JSONObject> getDeviceJsonObject(List<String> deviceIdList) {
        if (ListUtil.isEmpty(deviceIdList)) {
            return Optional.ofNullable(null);
        }
        JSONObject object = new JSONObject();
        try {
            JSONArray devices = new JSONArray(deviceIdList);
            object.put("d_device_id", devices);
        } catch (JSONException e) {
            GalleryLog.d(TAG, "getDeviceJsonObject json exception.");
            return Optional.ofNullable(null);
        }
        return Optional.of(object);
    }

    public static Optional<JSONObject> getLocalDeviceJsonObject() {
        // Wraps the local id in a one-element list, so the result is empty only if JSON building
        // fails.
        List<String> localDeviceList = new ArrayList<>();
        localDeviceList.add(DistributeSearchOutterUtil.getLocalDeviceId());
        return getDeviceJsonObject(localDeviceList);
    }

    /**
     * Maps each media id that has a row to its index string. Ids with no row are absent from the
     * map, and a null context or empty list gives an empty map.
     */
    public static Map<Integer, String> getDistributedUnIndexItemList(Context context,
            List<Integer> idList) {
        if ((context == null) || ListUtil.isEmpty(idList)) {
            GalleryLog.d(TAG, "getDistributedUnIndexItemList invalid context or idList.");
            return new HashMap<>(0);
        }
        final int availableDeviceUnindexSize = ListUtil.size(idList);
        Map<Integer, String> totalDataList = new HashMap<>(availableDeviceUnindexSize);
        // Splits the ids into chunks of 100 to keep each IN clause bounded. For example, 250 ids
        // run as the ranges 0-100, 100-200 and 200-250.
        for (int start = 0; start < availableDeviceUnindexSize;) {
            int end = start + 100;
            if (end > availableDeviceUnindexSize) {
                end = availableDeviceUnindexSize;
            }
            GalleryLog.d(TAG, "getDistributedUnIndexItemList start:" + start + " end:" + end);
            Map<Integer, String> batchDataList = getBatchUnIndexItemList(context,
                    idList.subList(start, end));
            if (!batchDataList.isEmpty()) {
                totalDataList.putAll(batchDataList);
            }
            // start moves to end after each batch, so the loop ends and visits each index exactly
            // once.
            start = end;
        }
        return totalDataList;
    }

    /**
     * Returns null for a null context or negative id, an empty string when the cursor is null, no
     * row matches or the query throws SQLiteException, and otherwise the index string of that one
     * item.
     */
    public static String getDistributedUnIndexItemCursor(Context context, int localId) {
        if ((context == null) || (localId < 0)) {
            GalleryLog.d(TAG, "getDistributedUnInsertItemCursor invalid context or id.");
            return null;
        }
        String indexMap = "";
        try (Cursor cursor = context.getContentResolver().query(GalleryMedia.URI,
                SearchFeatureUtils.getDistributeMetaDataProj(), "_id = ?",
                new String[] {String.valueOf(localId)}, null)) {
            if (cursor == null) {
                return indexMap;
            }
            if (cursor.moveToNext()) {
                DistributeMetaData metaData = new DistributeMetaData(context, cursor);
                // A one-item list is built because getLocationKeyList takes a list.
                List<DistributeMetaData> tmpList = new ArrayList<>();
                tmpList.add(metaData);
                final Map<String, GeoKnowledge> geoKnowledge = SearchUtil
                        .buildLocationKey2Geoinfo(context,
                        DistributedIndexOperation.getLocationKeyList(tmpList));
                final Map<String, String> bucketIdAlbumNameMap = SearchUtil
                        .buildRelativeBktId2AlbumName(context);
                final Set<String> excludeHiddenBuckets = GalleryAlbum.getExcludeHiddenBuckets();
                indexMap = DistributedIndexOperation.getIndexMap(context, bucketIdAlbumNameMap,
                        geoKnowledge, excludeHiddenBuckets, metaData);
            } else {
                GalleryLog.d(TAG, "getDistributedUnIndexItemCursor invalid id:" + localId);
            }
        } catch (SQLiteException e) {
            GalleryLog.d(TAG, "getDistributedUnInsertItemCursor sqliteException:" + e.toString());
        }
        return indexMap;
    }

    /**
     * Returns false when the history has no query for the group, or when no proxy or session is
     * available.
     */
    public static boolean hasDistributedSearchResult(TagSearchHistory history, String groupId) {
        final String q = history.getDistributeExtraQuery(groupId);
        if (TextUtils.isEmpty(q)) {
            GalleryLog.d(TAG, "hasDistributedSearchResult invalid query!");
            return false;
        }
        final SearchServiceProxy proxy = DistributedSearchHelper.getInstance()
                .getSearchServiceProxy();
        if (proxy == null) {
            GalleryLog.d(TAG, "hasDistributedSearchResult invalid search service proxy!");
            return false;
        }
        final SearchSession session = proxy
                .beginSearch(DistributeSearchOutterUtil.getOdmfSearchGroupId(),
                GalleryUtils.getAppPackageName());
        if (session == null) {
            GalleryLog.d(TAG, "hasDistributedSearchResult invalid search session!");
            return false;
        }
        // endSearch in the finally block releases the session even when counting throws. It uses
        // the same group id and package name as beginSearch.
        try {
            return session.getSearchHitCount(q) > 0;
        } finally {
            proxy.endSearch(DistributeSearchOutterUtil.getOdmfSearchGroupId(),
                    GalleryUtils.getAppPackageName(), session);
        }
    }

    /**
     * The caller passes only non-empty batches, so the IN clause always has at least one id. For
     * example, [3, 7, 9] becomes _id in (3,7,9).
     */
    private static Map<Integer, String> getBatchUnIndexItemList(Context context,
            List<Integer> idList) {
        Map<Integer, String> retList = new HashMap<>(ListUtil.size(idList));
        StringBuilder whereBuilder = new StringBuilder();
        whereBuilder.append("_id");
        whereBuilder.append(" in (");
        final int unindexSize = ListUtil.size(idList);
        for (int i = 0; i < unindexSize; ++i) {
            whereBuilder.append(idList.get(i));
            if (i < unindexSize - 1) {
                whereBuilder.append(",");
            }
        }
        whereBuilder.append(")");
        try (Cursor cursor = context.getContentResolver().query(GalleryMedia.URI,
                SearchFeatureUtils.getDistributeMetaDataProj(), whereBuilder.toString(), null,
                null)) {
            if (cursor == null) {
                return new HashMap<>(0);
            }
            // All rows are read first so the location keys of the whole batch can be resolved with
            // a single geo lookup.
            List<DistributeMetaData> metaDataList = new ArrayList<>();
            while (cursor.moveToNext()) {
                metaDataList.add(new DistributeMetaData(context, cursor));
            }
            final Map<String, GeoKnowledge> geoKnowledge = SearchUtil
                    .buildLocationKey2Geoinfo(context,
                    DistributedIndexOperation.getLocationKeyList(metaDataList));
            final Map<String, String> bucketIdAlbumNameMap = SearchUtil
                    .buildRelativeBktId2AlbumName(context);
            final Set<String> excludeHiddenBuckets = GalleryAlbum.getExcludeHiddenBuckets();
            final int size = ListUtil.size(metaDataList);
            for (int i = 0; i < size; ++i) {
                String indexMap = DistributedIndexOperation.getIndexMap(context,
                        bucketIdAlbumNameMap, geoKnowledge, excludeHiddenBuckets,
                        metaDataList.get(i));
                // Entries are keyed by the id taken from each row's metadata, not by the requested
                // ids.
                retList.put(DistributedIndexOperation.getId(metaDataList.get(i)), indexMap);
            }
        } catch (SQLiteException e) {
            GalleryLog.d(TAG, "getBatchUnIndexItemList exception happens.");
        }
        return retList;
    }
}
