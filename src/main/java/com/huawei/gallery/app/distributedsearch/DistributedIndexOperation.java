/*
 * Keeps a search index on a remote search service in step with the gallery's local media database,
 * and records in the local SearchIndex table which media rows have been pushed. A background
 * thread connects through the shared DistributedSearchHelper singleton. onConnect cleans or
 * upgrades old index data, sets the index form, then clears mIsConnecting and wakes callers parked
 * in wait. doIndexOperation pages through unindexed media rows, turns each into a JSON field map
 * with getIndexMap and sends them with update; odmfOperation then writes insert or update rows
 * locally for the items that succeeded. Other entry points, driven by Intent extras, delete
 * entries or change the display status, title or comment of existing ones in chunks of 50, while
 * mIsForceStop can cut an indexing pass short.
 */
package com.huawei.gallery.app.distributedsearch;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.BlackList;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.distributedsearch.utils.DistributeSearchOutterUtil;
import com.huawei.gallery.app.distributedsearch.utils.DistributedSearchUtil;
import com.huawei.gallery.data.CommentHelper;
import com.huawei.gallery.distributeshare.utils.RemoteMediaUtils;
import com.huawei.gallery.distributeshare.utils.SharedPreferenceUtils;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.feature.search.ChangeNotifyReceiver;
import com.huawei.gallery.feature.search.SearchDateTimeUtils;
import com.huawei.gallery.feature.search.SearchFeatureUtils;
import com.huawei.gallery.media.FavoriteOperation;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GeoKnowledge;
import com.huawei.gallery.media.SearchIndex;
import com.huawei.gallery.media.classifymerge.QueryUtils;
import com.huawei.gallery.media.database.SpecialFileList;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.search.SearchService;
import com.huawei.gallery.search.model.IndexFieldCollection;
import com.huawei.gallery.search.service.IndexOperationStrategy;
import com.huawei.gallery.search.service.SearchTools;
import com.huawei.gallery.search.util.DbUtil;
import com.huawei.gallery.search.util.SearchUtil;
import com.huawei.gallery.util.ListUtil;
import com.huawei.nb.searchmanager.client.connect.ServiceConnectCallback;
import com.huawei.nb.searchmanager.client.model.IndexData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DistributedIndexOperation implements IndexOperationStrategy, ServiceConnectCallback {
    private static final String TAG = LogTags.getDistributeSearchTag("DistributedIndexOperation");

    private Context mContext;

    /**
     * Static monitor shared by every instance: wait parks on it while mIsConnecting is true, and
     * both connection callbacks notifyAll on it after clearing the flag.
     */
    private static final Object SYNC_OBJ = new Object();

    /**
     * Set to true by tryToConnect just before connect is requested, and set back to false by
     * onConnect or onDisconnect; wait loops on it.
     */
    private boolean mIsConnecting;

    /**
     * Read at the start of updateIndex and once per item inside doIndexOperation; when true, the
     * pass flushes what it has already built and returns.
     */
    private boolean mIsForceStop;

    public DistributedIndexOperation(Context context) {
        mContext = context;
    }

    /**
     * Blocks the caller only while a connection attempt is in flight, returning at once if the
     * helper already reports a connection. Returning does not prove a connection exists, because
     * onDisconnect releases waiters as well; an interrupt ends the wait early and is only logged.
     */
    public void wait(Intent it) {
        if (DistributedSearchHelper.getInstance().isConnect()) {
            return;
        }
        try {
            if (mIsConnecting) {
                GalleryLog.d(TAG, "waiting.");
                synchronized (SYNC_OBJ) {
                    // The flag is re-checked in a loop so that a wakeup which leaves mIsConnecting
                    // true puts the thread back to waiting.
                    while (mIsConnecting) {
                        SYNC_OBJ.wait();
                    }
                }
                GalleryLog.d(TAG, "go on processing.");
            }
        } catch (InterruptedException e) {
            GalleryLog.d(TAG, "wait InterruptedException:" + e.toString());
        }
    }

    public void destroy() {
        DistributedSearchHelper.getInstance().disconnect();
    }

    /**
     * Runs once the service connects. cleanOrUpgrade goes first, so its clearIndex calls reach a
     * live service. The form is then set to version 9, the same number cleanOrUpgrade compares
     * against on the next connect. Waiters are released last, so a thread leaving wait finds the
     * index already prepared.
     */
    public void onConnect() {
        GalleryLog.d(TAG, "onConnect. setIndexForms.");
        cleanOrUpgrade(mContext);
        DistributedFieldsAccessingObject fieldsAccessingObject = new DistributedFieldsAccessingObject();
        int ret = fieldsAccessingObject.setDistributedIndexForm(9);
        GalleryLog.d(TAG, "setIndexForm return code:" + ret);
        synchronized (SYNC_OBJ) {
            mIsConnecting = false;
            GalleryLog.d(TAG, "notify.");
            SYNC_OBJ.notifyAll();
        }
    }

    /**
     * Also clears the flag and wakes waiters, so a lost or failed connection never leaves wait
     * blocked; callers must check isConnect themselves afterwards.
     */
    public void onDisconnect() {
        synchronized (SYNC_OBJ) {
            mIsConnecting = false;
            SYNC_OBJ.notifyAll();
        }
        GalleryLog.d(TAG, "DistributedIndexOperation onDisconnect.");
    }

    /**
     * Connecting happens on a new thread that passes this object as the listener, so the
     * connection callbacks land in onConnect and onDisconnect here.
     */
    public void initIndexStructure() {
        GalleryLog.d(TAG, "distributed initIndexStructure before");
        new Thread(new ConnectRunnable(this)).start();
    }

    public void initAndCheck() { // do nothing
    }

    public void setForceStop(boolean flag) {
        mIsForceStop = flag;
    }

    public void finishOneRound() {
    }

    /**
     * Picks one of three paths from the form version stored on the service. -4 only resets local
     * search status. Any other value from 0 upward except 9 clears both the local and login groups
     * on the service, resets local status and, where distributed share is supported, resets and
     * rebuilds its data. Everything else goes to doCleanWork. For example, 7 leads to the upgrade
     * path, while 9 or -1 leads to doCleanWork.
     */
    public void cleanOrUpgrade(Context context) {
        if (context == null) {
            GalleryLog.d(TAG, "cleanOrUpgrade invalid context.");
            return;
        }
        int lastOdmfVersion =
                DistributedSearchHelper.getInstance().getIndexFormVersion(GalleryUtils.getAppPackageName());
        GalleryLog.d(TAG, "lastOdmfVersion:" + lastOdmfVersion);
        if (lastOdmfVersion == -4) {
            GalleryLog.d(TAG, "cleanOrUpgrade never set version. Clear t_search_index.");
            resetSearchStatus(context);
        } else if (lastOdmfVersion >= 0 && lastOdmfVersion != 9) {
            GalleryLog.d(TAG, "cleanOrUpgrade Go Uprgrade! LastVersion:" + lastOdmfVersion + " CurrentVersion:9");
            DistributedSearchHelper.getInstance().clearIndex(DistributeSearchOutterUtil.getLocalGroupId(), null);
            DistributedSearchHelper.getInstance().clearIndex(DistributeSearchOutterUtil.getLoginGroupId(), null);
            resetSearchStatus(context);
            if (DistributeSharePolicy.isSupportDistributeShare()) {
                DistributeSharePolicy.getDistributeShareFeatureInstance().resetDistributedData();
                DistributeSharePolicy.getDistributeShareFeatureInstance().rebuildDistributedIndex();
            }
        } else {
            doCleanWork(context);
        }
    }

    /**
     * Looks for a local SearchIndex row whose _id is -1. If one exists, the service index for the
     * local group is cleared, and the whole local table is deleted only when that clear returns 1.
     * This way the local record is never wiped while the service still holds entries.
     */
    private void doCleanWork(Context context) {
        String[] projection = new String[] { "_id" };
        String[] selectionArgs = new String[] { String.valueOf(-1) };
        try (Cursor cursor = context.getContentResolver().query(SearchIndex.URI, projection, "_id = ?",
                selectionArgs, null)) {
            if (cursor == null) {
                GalleryLog.d(TAG, "doCleanWork failed. Invalid cursor.");
                return;
            }
            GalleryLog.d(TAG, "cursor count:" + cursor.getCount());
            if (cursor.getCount() > 0) {
                int clearIndex = DistributedSearchHelper.getInstance()
                        .clearIndex(DistributeSearchOutterUtil.getLocalGroupId(), null);
                GalleryLog.d(TAG, "doCleanWork clear index code:" + clearIndex);
                if (clearIndex == 1) {
                    context.getContentResolver().delete(SearchIndex.URI, null, null);
                }
            }
        } catch (SQLiteException e) {
            GalleryLog.d(TAG, "doCleanWork Sqlite Exception.");
        }
    }

    /**
     * Reads "bucket-id" and "hide", finds every media row with that relative_bucket_id, rebuilds
     * each row's index entry with the new display status and sends the entries to the service as
     * updates. Entries that fail to update are only counted in the log and are not retried.
     */
    public void updateShowHideAlbum(Intent it) {
        if (mContext == null) {
            GalleryLog.d(TAG, "updateShowHideAlbum invalid context.");
            return;
        }
        String bucketId = it.getStringExtra("bucket-id");
        boolean hide = it.getBooleanExtra("hide", false);
        GalleryLog.d(TAG, (hide ? "hide" : "show") + " album ");
        Cursor cursor = null;
        try {
            String[] colunms = new String[] { "_id" };
            String where = "relative_bucket_id = ?";
            String[] values = new String[] { bucketId };
            cursor = mContext.getContentResolver().query(GalleryMedia.URI, colunms, where, values, null);
            if (cursor != null) {
                GalleryLog.d(TAG, "updateShow HideAlbum pending update state count:" + cursor.getCount());
                // Updates go out in chunks of 50. For 120 matching rows, the loop sends 50 and 50,
                // and the block after the loop sends the remaining 20.
                List<IndexData> pendingOperateList = new ArrayList<IndexData>(50);
                while (cursor.moveToNext()) {
                    IndexData indexData = getOdmfIndexById(mContext, cursor.getInt(0), hide);
                    pendingOperateList.add(indexData);
                    if (pendingOperateList.size() >= 50) {
                        List<IndexData> unUpdateResult = DistributedSearchHelper.getInstance().update(pendingOperateList);
                        GalleryLog.d(TAG, "updateShowHideAlbum preCount:" + ListUtil.size(pendingOperateList)
                                + " failedCount:" + ListUtil.size(unUpdateResult));
                        pendingOperateList.clear();
                    }
                }

                // Sends the remainder that did not fill a whole chunk; the check skips an update
                // call with an empty list.
                if (!ListUtil.isEmpty(pendingOperateList)) {
                    List<IndexData> unUpdateResult = DistributedSearchHelper.getInstance().update(pendingOperateList);
                    GalleryLog.d(TAG, "updateShowHideAlbum preCount:" + ListUtil.size(pendingOperateList)
                            + " failedCount:" + ListUtil.size(unUpdateResult));
                }
            } else {
                GalleryLog.d(TAG, "updateShowHideAlbum invalid cursor.");
            }
        } catch (SQLiteException e) {
            GalleryLog.d(TAG, "updateShowHideAlbum sqlite exception.");
        } finally {
            // The cursor is closed in finally so it is released on the SQLiteException path as
            // well.
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Same chunked update as updateShowHideAlbum, except the media ids come directly from the
     * "hide-id-list" extra instead of from a bucket query.
     */
    public void updateShowHideItem(Intent it) {
        if (mContext == null || it == null) {
            GalleryLog.d(TAG, "updateShowHideItem invalid context or intent.");
            return;
        }
        boolean hide = it.getBooleanExtra("hide", false);
        GalleryLog.d(TAG, (hide ? "hide" : "show") + " item ");
        ArrayList<Integer> idList = null;
        // An ArrayIndexOutOfBoundsException raised while reading the extra is caught and leaves
        // idList null, which the check below treats as an empty request.
        try {
            idList = it.getIntegerArrayListExtra("hide-id-list");
        } catch (ArrayIndexOutOfBoundsException e) {
            GalleryLog.w(TAG, "ArrayIndexOutOfBoundsException:" + e.getMessage());
        }
        if (idList == null || idList.isEmpty()) {
            GalleryLog.d(TAG, "batchUpdateHideIndex empty id list.");
            return;
        }
        List<IndexData> pendingOperateList = new ArrayList<IndexData>(50);
        for (Integer id : idList) {
            IndexData indexData = getOdmfIndexById(mContext, id, hide);
            pendingOperateList.add(indexData);
            if (ListUtil.size(pendingOperateList) >= 50) {
                List<IndexData> unUpdateResult = DistributedSearchHelper.getInstance().update(pendingOperateList);
                GalleryLog.d(TAG, "updateShowHideItem preCount:" + ListUtil.size(pendingOperateList) + " failedCount:"
                        + ListUtil.size(unUpdateResult));
                pendingOperateList.clear();
            }
        }

        if (!ListUtil.isEmpty(pendingOperateList)) {
            List<IndexData> unUpdateResult = DistributedSearchHelper.getInstance().update(pendingOperateList);
            GalleryLog.d(TAG, "updateShowHideItem preCount:" + ListUtil.size(pendingOperateList) + " failedCount:"
                    + +ListUtil.size(unUpdateResult));
        }
    }

    /**
     * Loads the item's current index JSON through DistributedSearchUtil, parses it into IndexData
     * and overwrites only d_display_status. Hiding stores "1". Showing recomputes the status with
     * SearchService.getDisplayStatus, using the BLACK_LIST list type when BlackList matches the
     * stored file path and DEFAULT otherwise.
     */
    private IndexData getOdmfIndexById(Context context, int localId, boolean hide) {
        String strIndex = DistributedSearchUtil.getDistributedUnIndexItemCursor(context, localId);
        IndexData indexData = new IndexData();
        indexData.fromJson(strIndex);
        String filePath = indexData.getAsString("d_file_path");
        if (hide) {
            indexData.put("d_display_status", "1");
        } else {
            int currentList = SpecialFileList.DEFAULT.getListType();
            if (BlackList.getInstance().match(filePath)) {
                currentList = SpecialFileList.BLACK_LIST.getListType();
            }
            indexData.put("d_display_status", SearchService.getDisplayStatus(currentList, filePath));
        }

        return indexData;
    }

    /**
     * Removes the entry keyed by getOdmfPrimaryKey of the "id" extra, which defaults to 0. Change
     * listeners are notified only when the service returns an empty failure list.
     */
    public void deleteIndex(Intent it) {
        int deleteId = it.getIntExtra("id", 0);

        String deleteIdStr = DistributedSearchUtil.getOdmfPrimaryKey(deleteId);
        IndexData indexData = new IndexData();
        indexData.put("d_id", deleteIdStr);

        List<IndexData> pendingList = ListUtil.createArrayList(indexData);
        List<IndexData> resultList = DistributedSearchHelper.getInstance().delete(pendingList);
        if (!ListUtil.isEmpty(resultList)) {
            GalleryLog.d(TAG, "deleteIndex un empty failed delete index data list.");
            return;
        }

        ChangeNotifyReceiver.notifyChanges(mContext);
    }

    public void deleteInvalidOuterStorageIndex(Intent it) { // do nothing
    }

    /**
     * Returns early when the cloud photo switch is open and no cloud data clearing is in progress.
     */
    public void deleteCloudIndex() {
        if (!CloudAlbumSyncHelper.getsInstance().getClearingCloudDataStatus()
                && PhotoShareUtils.isCloudPhotoSwitchOpen()) {
            GalleryLog.d(TAG, "deleteCloudIndex failed. Cloud is switch open again!");
            return;
        }
        IndexData indexData = new IndexData();
        String cloudRelationStatus = String.valueOf(2);
        indexData.put("d_relation_status", cloudRelationStatus);
    }

    /**
     * Deletes the entries for every id in "id_list", sending delete requests in chunks of 50.
     * Failures are only logged, and ChangeNotifyReceiver is notified once at the end whether or
     * not any delete failed.
     */
    public void batchDeleteIndex(Intent it) {
        ArrayList<Integer> idList = null;
        try {
            idList = it.getIntegerArrayListExtra("id_list");
        } catch (ArrayIndexOutOfBoundsException e) {
            GalleryLog.w(TAG, "ArrayIndexOutOfBoundsException:" + e.getMessage());
        }
        if (idList == null || idList.isEmpty()) {
            GalleryLog.d(TAG, "batchDeleteIndex empty id list.");
            return;
        }
        List<IndexData> pendingDeleteList = new ArrayList<IndexData>(50);
        int size = idList.size();
        for (int i = 0; i < size; i++) {
            int deleteId = idList.get(i);
            String deleteIdStr = DistributedSearchUtil.getOdmfPrimaryKey(deleteId);
            IndexData indexData = new IndexData();
            indexData.put("d_id", deleteIdStr);
            pendingDeleteList.add(indexData);
            if (ListUtil.size(pendingDeleteList) >= 50) {
                List<IndexData> resultList = DistributedSearchHelper.getInstance().delete(pendingDeleteList);
                GalleryLog.d(TAG,
                        "batchDeleteIndex failedCount:" + ListUtil.size(resultList) + " preCount:"
                                + ListUtil.size(pendingDeleteList));
                pendingDeleteList.clear();
            }
        }

        if (!ListUtil.isEmpty(pendingDeleteList)) {
            List<IndexData> resultList = DistributedSearchHelper.getInstance().delete(pendingDeleteList);
            GalleryLog.d(TAG,
                    "batchDeleteIndex failedCount:" + ListUtil.size(resultList) + " preCount:"
                            + ListUtil.size(pendingDeleteList));
        }
        ChangeNotifyReceiver.notifyChanges(mContext);
    }

    /**
     * Re-reads the full current index entry for the item and changes one field: command 4 sets
     * d_comment and command 5 sets d_title, both to the "new-content" extra. Any other command
     * leaves pendingList empty, so update receives an empty list.
     */
    public void updateSingleIndex(Intent it, int defaultCmd) {
        int cmd = it.getIntExtra("command", defaultCmd);
        String idStr = it.getStringExtra("id");
        String newContent = it.getStringExtra("new-content");
        // A missing or non-numeric id string becomes -1 before the index lookup.
        int id = Utils.parseIntSafely(idStr, -1);
        String curIndexStr = DistributedSearchUtil.getDistributedUnIndexItemCursor(mContext, id);

        List<IndexData> pendingList = new ArrayList<IndexData>();
        IndexData indexData = new IndexData();
        indexData.fromJson(curIndexStr);
        GalleryLog.d(TAG, "updateSingleIndex cmd:" + cmd + " id:" + idStr);
        switch (cmd) {
            case 4: // update comment
                indexData.put("d_comment", newContent);
                pendingList.add(indexData);
                break;

            case 5: // update title
                indexData.put("d_title", newContent);
                pendingList.add(indexData);
                break;

            default:
                break;
        }

        DistributedSearchHelper.getInstance().update(pendingList);
    }

    /**
     * Removes service entries for the local rows that DbUtil.queryDeletedBatch returns, 50 at a
     * time. After each service delete, only the ids that succeeded are removed from the local
     * table. The loop keeps going until the query comes back empty.
     */
    public void clearInvalidIndex() {
        Uri localUri = SearchIndex.URI;
        // The limit stays "0,50" on every query. Progress comes from deleting the handled rows
        // locally, so each query starts with rows that have not been seen yet.
        Uri uri = localUri.buildUpon().appendQueryParameter("limit", "0,50").build();
        List<Integer> pendingIdList = DbUtil.queryDeletedBatch(mContext, uri, null);
        List<Integer> failedDeleteIdList = new ArrayList<Integer>();
        while (!ListUtil.isEmpty(pendingIdList)) {
            GalleryLog.d(TAG, "clearInvalidIndex batch delete size:" + ListUtil.size(pendingIdList));
            List<IndexData> indexDataList = convertToIndexDataList(pendingIdList);
            List<IndexData> deleteResultList = DistributedSearchHelper.getInstance().delete(indexDataList);
            GalleryLog.d(TAG,
                    "clearInvalidIndex pendingCount:" + ListUtil.size(indexDataList) + " failedCount:"
                            + ListUtil.size(deleteResultList));
            List<Integer> failedIndexIdList = convertToIdList(deleteResultList);
            failedDeleteIdList.addAll(failedIndexIdList);
            // Ids whose remote delete failed keep their local rows, so the local table still lists
            // what the service holds. The accumulated failed ids are also passed to the next
            // query.
            pendingIdList.removeAll(failedIndexIdList);
            DbUtil.dbBatchDelete(mContext, pendingIdList, 50);
            pendingIdList = DbUtil.queryDeletedBatch(mContext, uri, failedDeleteIdList);
        }

        if (!ListUtil.isEmpty(failedDeleteIdList)) {
            GalleryLog.d(TAG, "clearInvalidIndex tobe failed size:" + ListUtil.size(failedDeleteIdList));
        }
    }

    /**
     * When the system language differs from the stored one, resets last_update_time to 0 on every
     * local SearchIndex row. The new language is stored only if the update touched at least as
     * many rows as the table holds. For example, with 300 rows, an update count of 300 stores it,
     * but 280 does not, so the next call tries again.
     */
    public void updateLocalLanguage() {
        if (mContext == null) {
            GalleryLog.d(TAG, "updateLocalLanguage but invalid context.");
            return;
        }
        String storedLanguage = SharedPreferenceUtils.getLocalLanguage(mContext);
        String localLanguage = Locale.getDefault().getLanguage();
        if (TextUtils.equals(storedLanguage, localLanguage)) {
            GalleryLog.d(TAG, "language does not change:" + storedLanguage);
            return;
        }
        GalleryLog.d(TAG, "language changed, stored:" + storedLanguage + " local:" + localLanguage);
        int totalIndexCount = QueryUtils.queryCount(mContext.getContentResolver(), SearchIndex.URI, null, null);
        // An empty table returns early without storing the new language.
        if (totalIndexCount == 0) {
            GalleryLog.d(TAG, "update local language. But no search index in db.");
            return;
        }

        ContentValues values = new ContentValues();
        values.put("last_update_time", 0);
        int updatedCount = mContext.getContentResolver().update(SearchIndex.URI, values, null, null);
        if (updatedCount >= totalIndexCount) {
            SharedPreferenceUtils.setLocalLanguage(mContext, localLanguage);
        }
        GalleryLog.d(TAG, "updateLocalLanguage updatedCount:" + updatedCount);
    }

    /**
     * Turns service entries back into local ids by parsing their d_id keys; keys that give -1 are
     * dropped.
     */
    private List<Integer> convertToIdList(List<IndexData> indexDataList) {
        List<Integer> resultList = new ArrayList<Integer>(indexDataList.size());
        for (IndexData one : indexDataList) {
            String fullKey = one.getAsString("d_id");
            int id = DistributedSearchUtil.getIdFromPrimaryKey(fullKey);
            if (id != -1) {
                resultList.add(id);
            }
        }
        return resultList;
    }

    /**
     * Builds delete requests that carry only the d_id key for each local id; an empty or null list
     * gives ListUtil.createEmptyList(null).
     */
    private List<IndexData> convertToIndexDataList(List<Integer> idList) {
        if (ListUtil.isEmpty(idList)) {
            return ListUtil.createEmptyList(null);
        }
        List<IndexData> resultList = new ArrayList<IndexData>(idList.size());
        for (Integer id : idList) {
            IndexData indexData = new IndexData();
            indexData.put("d_id", DistributedSearchUtil.getOdmfPrimaryKey(id));
            resultList.add(indexData);
        }
        return resultList;
    }

    //Distribute Index Operation.
    public void updateIndex() {
        GalleryLog.d(TAG, "ready to updateIndex");
        // A stop requested before the pass begins skips the whole indexing pass.
        if (mIsForceStop) {
            GalleryLog.d(TAG, "updateIndex force stop!");
            return;
        }
        doIndexOperation();
        return;
    }

    /**
     * The flag is set before connect so that wait blocks until a callback clears it, and the
     * listener is registered before connect so those callbacks reach it.
     */
    private void tryToConnect(ServiceConnectCallback listener) {
        GalleryLog.d(TAG, "real tryToConnect");
        mIsConnecting = true;
        DistributedSearchHelper.getInstance().setListener(listener);
        DistributedSearchHelper.getInstance().connect();
    }

    /**
     * Builds the JSON string sent to the service for one media row, or "" if JSONObject throws.
     * Date parts come from SearchService.IndexTime, tag and people fields from
     * SearchService.TagPeople, and device id and name are always the local device's.
     * JSONObject.put replaces earlier values, so when a key is put twice, such as d_datetaken or
     * d_tag_name, the later value is the one stored.
     */
    public static String getIndexMap(Context context, Map<String, String> relBktIdBktName,
            Map<String, GeoKnowledge> locationKey2Geoinfo, Set<String> excludeHiddenBuckets,
            DistributeMetaData e) {
        JSONObject objIdMap = new JSONObject();
        try {
            GalleryLog.d("TESTING", DistributeSearchOutterUtil.getLocalDeviceId());
            objIdMap.put("d_id",
                    DistributedSearchUtil.getOdmfPrimaryKey(Integer.valueOf(e.id).intValue()));
            objIdMap.put("d_local_id", String.valueOf(e.id));
            if (!TextUtils.isEmpty(e.hash)) {
                objIdMap.put("d_hash", e.hash);
            }
            objIdMap.put("d_file_path", e.data);
            objIdMap.put("d_size", e.size);
            objIdMap.put("d_orientation", e.orientation);
            objIdMap.put("d_title", e.title);
            objIdMap.put("d_display_name", e.mDisplayName);
            objIdMap.put("d_date_day_mode", e.date);
            String holiday = SearchDateTimeUtils.getHolidayStringByTime(context, e.showDateTaken);
            if (!TextUtils.isEmpty(holiday)) {
                objIdMap.put("d_holiday", holiday);
            }
            SearchService.IndexTime ind = new SearchService.IndexTime(context, e.date);
            objIdMap.put("d_year", ind.getYear());
            objIdMap.put("d_month", ind.getMonth());
            objIdMap.put("d_date", ind.getDay());
            objIdMap.put("d_week", ind.getWeek());
            String albumName = e.bucketDisplayName;
            // When the row has no bucket display name, the album name is looked up in the
            // relative-bucket-id map, which can also give null.
            if (TextUtils.isEmpty(albumName)) {
                albumName = relBktIdBktName.get(e.relativeBucketId);
            }
            objIdMap.put("d_album_name",
                    SearchService.getAlbumName(context, Utils.parseIntSafely(e.bucketId, 0), albumName));
            objIdMap.put("d_media_type", e.mediaType);
            objIdMap.put("d_mime_type", e.mimeType);
            objIdMap.put("d_date_modified", e.dateModified);
            objIdMap.put("d_datetaken", e.dateModified);
            objIdMap.put("d_show_date_taken", e.showDateTaken);
            objIdMap.put("d_datetaken", e.dateTaken);
            objIdMap.put("d_bucket_id", e.bucketId);
            objIdMap.put("d_relative_bucket_id", e.relativeBucketId);
            objIdMap.put("d_relation_status",
                    IndexFieldCollection.getRelationStatus(e.localMediaId, e.uniqueId));
            // Items in a hidden bucket get display status "1"; all other items get a status
            // computed from their special file list and path.
            if (excludeHiddenBuckets.contains(e.relativeBucketId)) {
                objIdMap.put("d_display_status", "1");
            } else {
                objIdMap.put("d_display_status",
                        SearchService.getDisplayStatus(e.specialFileList, e.data));
            }
            objIdMap.put("d_location_key", e.locationKey);
            Locale local = Locale.getDefault();
            String language = local.getLanguage();
            // Local address fields are added only when the geo map holds an entry for this
            // location key and the default locale's language.
            updateLocalAddressAndLanguage(objIdMap, e.locationKey, language, local, locationKey2Geoinfo);
            objIdMap.put("d_abbreviation_date", SearchTools.getAbbreviationDate(e.date));
            objIdMap.put("d_search_date",
                    SearchService.getLocalDate(context, e.showDateTaken));
            SearchService.TagPeople tagInfo = new SearchService.TagPeople(context, e.hash, e.categoryId);
            objIdMap.put("d_tag_feature", tagInfo.getTagFeature());
            objIdMap.put("d_tag_name", tagInfo.getTagFeature());
            objIdMap.put("d_tag_type", tagInfo.getTagType());
            objIdMap.put("d_relationship", tagInfo.getRelationShip());
            objIdMap.put("d_people_name", tagInfo.getPeopleName());
            // This value replaces the d_tag_name put a few lines above; for the two category ids
            // below it is replaced again.
            objIdMap.put("d_tag_name", SearchService.appendPerceptionTag(context,
                    e.camExifFlag, e.camPerception, tagInfo.getTagName()));
            objIdMap.put("d_tag_id", SearchService.getTagIdString(SearchUtil.getTagIdList(context, e.hash)));
            // For category ids -10 and -21, d_relationship and d_tag_name are rebuilt from the
            // face names and relationships that SearchUtil.getTagNameAndRelationShip gathers for
            // the item's hash.
            if ((e.categoryId == -10) || (e.categoryId == -21)) {
                ArrayList<String> faceNames = new ArrayList<String>(10);
                ArrayList<String> faceRelationships = new ArrayList<String>(10);
                SearchUtil.getTagNameAndRelationShip(e.hash, context, context.getContentResolver(),
                        faceNames, faceRelationships);
                objIdMap.put("d_relationship", SearchService.getRelationShip(faceRelationships));
                objIdMap.put("d_tag_name", SearchService.getPeopleName(faceNames));
            }

            // d_comment is written only for mime types that CommentHelper supports.
            if (CommentHelper.isSupportComment(e.mimeType)) {
                String imageComment = CommentHelper.getComment(e.data, e.mDescription);
                objIdMap.put("d_comment", imageComment);
            }
            objIdMap.put("d_ocr_text", e.ocrText);

            objIdMap.put("d_app_name", e.mAppName);
            objIdMap.put("d_shooting_mode",
                    SearchService.getShootingMode(context, e.uniqueId, e.mHwRectifyOffset,
                            e.mimeType, e.mSpecialFileType, e.mediaType));
            objIdMap.put("d_unique_id", e.uniqueId);
            objIdMap.put("d_device_id",
                    DistributeSearchOutterUtil.getLocalDeviceId());
            objIdMap.put("d_device_name",
                    DistributeSearchOutterUtil.getLocalDeviceName());
            objIdMap.put("d_voice_offset", e.mVoiceOffset);
            objIdMap.put("d_image_refocus", e.mHwImageRefocus);
            objIdMap.put("d_rectify_offset", e.mHwRectifyOffset);
            objIdMap.put("d_special_file_type", e.mSpecialFileType);
            objIdMap.put("d_special_file_offset", e.mSpecialFileOffset);
            objIdMap.put("d_hw_favorite", e.mHwFavorite);
            objIdMap.put("d_latitude", e.mLatitute);
            objIdMap.put("d_longitude", e.mLongitude);
            objIdMap.put("d_width", e.mWidth);
            objIdMap.put("d_height", e.mHeight);
            // The thumbnail key is built from the local media id, modification date and media
            // type; a non-numeric media type becomes 0.
            objIdMap.put("mini_key", RemoteMediaUtils.generateThumbnailKey(
                    e.localMediaId, e.dateModified, Utils.parseIntSafely(e.mediaType, 0)));
            // Duration and burst flag travel as a nested JSON object serialised into the d_extra
            // string; the key is left out if building that object failed.
            JSONObject extraObj = getExtraJsonData(e);
            if (extraObj != null) {
                objIdMap.put("d_extra", extraObj.toString());
            }
            return objIdMap.toString();
        } catch (JSONException ex) {
            GalleryLog.d(TAG, "getIndexMap exception:" + ex.toString());
            return "";
        }
    }

    public static int getId(DistributeMetaData e) {
        return e.id;
    }

    /**
     * Runs the outer instance's tryToConnect on the thread started by initIndexStructure, with the
     * listener it was given.
     */
    private class ConnectRunnable implements Runnable {
        private ServiceConnectCallback mListener;

        ConnectRunnable(ServiceConnectCallback listener) {
            mListener = listener;
        }

        public void run() {
            GalleryLog.d(TAG, "before tryToConnect");
            tryToConnect(mListener);
        }
    }

    /**
     * Copies the cached address parts into the d_local_* fields. The lookup uses the language of
     * the Locale argument. If an exception occurs partway through, it is logged and the fields
     * already put stay in the map.
     */
    private static void updateLocalAddressAndLanguage(JSONObject objIdMap, long locationKey, String sysLanguage,
            Locale local, Map<String, GeoKnowledge> locationKey2Geoinfo) {
        GeoKnowledge tempGeoKnowledge = null;
        tempGeoKnowledge = getGeoAddress(locationKey, local.getLanguage(), locationKey2Geoinfo);

        if (tempGeoKnowledge != null) {
            try {
                objIdMap.put("d_has_local_address", "1");
                objIdMap.put("d_local_country_name", tempGeoKnowledge.getCountry());
                objIdMap.put("d_local_admin_area", tempGeoKnowledge.getAdminArea());
                objIdMap.put("d_local_sub_admin_area", tempGeoKnowledge.getSubAdminArea());
                objIdMap.put("d_local_locality", tempGeoKnowledge.getLocality());
                objIdMap.put("d_local_sub_locality", tempGeoKnowledge.getSubLocality());
                String tmpSubThoroughfare = tempGeoKnowledge.getSubThoroughfare();
                String tmpThoroughfare = tempGeoKnowledge.getThoroughfare();
                // The thoroughfare is joined with the sub-thoroughfare only when both are
                // non-null; "A" and "B" give "AB", and otherwise the thoroughfare alone, possibly
                // null, is stored.
                if ((tmpSubThoroughfare != null) && (tmpThoroughfare != null)) {
                    objIdMap.put("d_local_thoroughfare", tmpThoroughfare + tmpSubThoroughfare);
                } else {
                    objIdMap.put("d_local_thoroughfare", tmpThoroughfare);
                }
                objIdMap.put("d_local_sub_thoroughfare", tempGeoKnowledge.getSubThoroughfare());
                objIdMap.put("d_local_feature_name", tempGeoKnowledge.getFeatureName());
            } catch (JSONException ex) {
                GalleryLog.d(TAG, "updateLocalAddressAndLanguage json exception:" + ex.toString());
            }
        }
    }

    /**
     * Queries unindexed media rows and wraps each one in DistributeMetaData, skipping rows whose
     * primary key appears in failedOperateList. A null context, uri or cursor gives an empty list,
     * and an SQLiteException returns whatever rows were collected before it.
     */
    private List<DistributeMetaData> getPendingResult(Context context, Uri uri, int start, int end,
            List<IndexData> failedOperateList) {
        if (context == null || uri == null) {
            GalleryLog.d(TAG, "queryMetaDataJobCount invalid context or uri!");
            return new ArrayList<>();
        }
        // The limit is written as "start,end", SQLite's offset,count form, so end is a row count.
        // For example, 0 and 53 give "0,53", the first 53 rows.
        uri = uri.buildUpon().appendQueryParameter("limit", start + "," + end).appendQueryParameter(
                "query_code", "distribute_based").build();
        List<DistributeMetaData> ret = new ArrayList<DistributeMetaData>(1000);
        try {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null);
            if (cursor == null) {
                return ret;
            }

            try {
                while (cursor.moveToNext()) {
                    // Building each key means a DistributeMetaData is created only for rows that
                    // will be kept, and that constructor makes its own provider and package
                    // lookups.
                    if (!isContain(failedOperateList, DistributedSearchUtil.getOdmfPrimaryKey(
                            cursor.getInt(cursor.getColumnIndex("_id"))))) {
                        ret.add(new DistributeMetaData(context, cursor));
                    }
                }
                return ret;
            } finally {
                cursor.close();
            }
        } catch (SQLiteException e) {
            GalleryLog.d(TAG, "queryMetaDataJobCount SQLiteException.");
        }

        return ret;
    }

    /**
     * Linear scan comparing each entry's d_id with key, so each call costs time in proportion to
     * the list size.
     */
    private boolean isContain(List<IndexData> failedOperateList, String key) {
        int size = failedOperateList.size();
        for (int i = 0; i < size; i++) {
            IndexData indexData = failedOperateList.get(i);
            String localKey = indexData.getAsString("d_id");
            if (TextUtils.equals(key, localKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends one batch to the service and appends its failures to the shared unUpdateResultList.
     * Then, for every item not in that list, an update or insert is queued on the local
     * SearchIndex table and applied through DbUtil.applyBatch in groups of 50. Every d_id in
     * pendingOperateList must have an entry in metadataMap, or metaData is null.
     */
    private void odmfOperation(List<IndexData> pendingOperateList,
            List<IndexData> unUpdateResultList, Map<String, DistributeMetaData> metadataMap) {
        List<IndexData> unUpdateResult = DistributedSearchHelper.getInstance().update(pendingOperateList);
        unUpdateResultList.addAll(unUpdateResult);
        GalleryLog.d(TAG, "index pendingOperateCount:" + ListUtil.size(pendingOperateList) + " failedCount:"
                + ListUtil.size(unUpdateResult)
                + " successCount:" + (ListUtil.size(pendingOperateList) - ListUtil.size(unUpdateResult)));

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        int size = pendingOperateList.size();
        for (int j = 0; j < size; j++) {
            IndexData indexData = pendingOperateList.get(j);
            String key = indexData.getAsString("d_id");
            DistributeMetaData metaData = metadataMap.get(key);
            // Checking against the accumulated list rather than this call's result also skips keys
            // that failed in earlier batches of the same pass.
            if (!isContain(unUpdateResultList, key)) {
                // A row that already exists locally but differs only gets its last_update_time set
                // to searchDataStatus; a row with no local entry is inserted whole as a new
                // SearchIndex.
                if (metaData.isExistButDiffers) {
                    operations.add(ContentProviderOperation.newUpdate(SearchIndex.URI)
                            .withSelection("_id = ?", new String[] { String.valueOf(metaData.id) })
                            .withValue("last_update_time", metaData.searchDataStatus).build());
                } else {
                    SearchIndex ind = new SearchIndex(metaData.id, metaData.data, metaData.locationKey,
                            metaData.searchDataStatus);
                    operations.add(ContentProviderOperation.newInsert(SearchIndex.URI)
                            .withValues(ind.toContentValues()).build());
                }
            }
        }
        int res = DbUtil.applyBatch(mContext, operations, 50);
        GalleryLog.d(TAG, "db INSERT count:" + res);
    }

    /**
     * Collects the distinct location keys as strings in the order they first appear, for the geo
     * lookup; contains is linear, which suits pages of about 50.
     */
    public static List<String> getLocationKeyList(List<DistributeMetaData> metaDataList) {
        List<String> locationKeyList = new ArrayList<String>(metaDataList.size());
        int size = metaDataList.size();
        for (int i = 0; i < size; i++) {
            String temp = String.valueOf(metaDataList.get(i).locationKey);
            if (!locationKeyList.contains(temp)) {
                locationKeyList.add(temp);
            }
        }
        return locationKeyList;
    }

    /**
     * Indexes unindexed media one page at a time. Each item is converted by getIndexMap and sent
     * through odmfOperation, at the latest when 50 are pending. After a full chunk the thread
     * sleeps 1000 ms on this object before going on. A disconnect or force stop partway through
     * flushes the items already built and returns. The pass ends when a query finds no further
     * rows.
     */
    private void doIndexOperation() {
        Set<String> excludedHiddenAlbumsRelTbl = GalleryAlbum.getExcludeHiddenBuckets();
        Map<String, String> relativeBucketId2BucketNameTbl = SearchUtil.buildRelativeBktId2AlbumName(mContext);
        ArrayList<IndexData> failedOperateList = new ArrayList<IndexData>(50);
        Map<String, DistributeMetaData> metadataMap = new HashMap<String, DistributeMetaData>(50);
        List<DistributeMetaData> pendingResultList =
                getPendingResult(mContext, SearchFeatureUtils.QUERY_UN_INDEX_ITEMS_URI,
                0, 50, failedOperateList);
        GalleryLog.d(TAG, "doIndexOperation pending insert index size:" + ListUtil.size(pendingResultList));
        while (!ListUtil.isEmpty(pendingResultList)) {
            List<String> locationKeyList = getLocationKeyList(pendingResultList);
            Map<String, GeoKnowledge> locationKey2Geoinfo =
                    SearchUtil.buildLocationKey2Geoinfo(mContext, locationKeyList);
            int size = pendingResultList.size();
            List<IndexData> pendingOperateList = new ArrayList<IndexData>(size);
            for (int i = 0; i < size; i++) {
                // Connection state is checked before each item, so a disconnect during a page
                // sends only the items built so far.
                if (!DistributedSearchHelper.getInstance().isConnect()) {
                    GalleryLog.d(TAG, "updateIndex loop, but disconnected triggered!");
                    odmfOperation(pendingOperateList, failedOperateList, metadataMap);
                    return;
                }
                DistributeMetaData metaData = pendingResultList.get(i);
                // The metadata is recorded before the item can be added to pendingOperateList,
                // which gives odmfOperation an entry for every key it looks up.
                metadataMap.put(DistributedSearchUtil.getOdmfPrimaryKey(metaData.id), metaData);
                if (mIsForceStop) {
                    GalleryLog.d(TAG, "updateIndex loop force stop now!");
                    odmfOperation(pendingOperateList, failedOperateList, metadataMap);
                    return;
                }
                String indexMap = getIndexMap(mContext, relativeBucketId2BucketNameTbl,
                        locationKey2Geoinfo, excludedHiddenAlbumsRelTbl, metaData);
                GalleryLog.d(TAG, "doIndexOperation indexMap:" + indexMap);
                IndexData indexData = new IndexData();
                indexData.fromJson(indexMap);
                pendingOperateList.add(indexData);
                if (ListUtil.size(pendingOperateList) >= 50) {
                    GalleryLog.d(TAG, "insert reach batch size, insert right now!");
                    odmfOperation(pendingOperateList, failedOperateList, metadataMap);
                    pendingOperateList.clear();
                    Utils.sleepOnObjectForBatch(this, 1000L);
                }
            }

            if (!ListUtil.isEmpty(pendingOperateList)) {
                odmfOperation(pendingOperateList, failedOperateList, metadataMap);
            }

            // The offset stays 0 and the count grows by the number of failures. Rows that failed
            // stay unindexed and come back in the query, where they are filtered out. For example,
            // with 3 failures the limit is "0,53", the 3 are skipped and up to 50 new rows remain.
            pendingResultList = getPendingResult(mContext, SearchFeatureUtils.QUERY_UN_INDEX_ITEMS_URI,
                    0, 50 + failedOperateList.size(), failedOperateList);
            GalleryLog.d(TAG, "doIndexOperation pending insert index size:" + ListUtil.size(pendingResultList));
        }
    }

    /**
     * Builds the lookup key as "locationKey,language", for example 12345 and "en" give "12345,en".
     * The method returns null when the language is empty or the map is null or empty.
     */
    private static GeoKnowledge getGeoAddress(long locationKey, String language,
            Map<String, GeoKnowledge> locationKey2Geoinfo) {
        if (TextUtils.isEmpty(language) || locationKey2Geoinfo == null || locationKey2Geoinfo.isEmpty()) {
            GalleryLog.d(TAG, "getGeoAddress invalid stored data.");
            return null;
        }
        String key = String.valueOf(locationKey) + "," + language;
        return locationKey2Geoinfo.get(key);
    }

    /**
     * Snapshot of one unindexed media row plus derived values. Its package-private fields are read
     * directly by getIndexMap, odmfOperation and getLocationKeyList.
     */
    public static class DistributeMetaData {
        int id;
        String data;
        String bucketDisplayName;
        String title;
        String mimeType;
        String mediaType;
        String date;
        long searchDataStatus;
        long showDateTaken;
        long locationKey;
        String bucketId;
        int localMediaId;
        int specialFileList;
        int categoryId;
        String hash;
        String uniqueId;
        String relativeBucketId;
        String ocrText;

        int mSpecialFileType;
        int camExifFlag;
        String camPerception;
        long dateModified;
        long dateTaken;
        int size;
        int orientation;
        boolean isExistButDiffers;
        long mVoiceOffset;
        int mHwImageRefocus;
        int mHwRectifyOffset;
        int mSpecialFileOffset;
        int mHwFavorite;
        double mLatitute;
        double mLongitude;
        int mWidth;
        int mHeight;
        String mDisplayName;
        int mDuration;
        int mBurstCover;
        String mAppName;
        String mDescription;

        /**
         * Reads most columns by name, but date comes from column 0 and isExistButDiffers from
         * column 1, so the query's column order matters. It also runs further lookups for every
         * row: OCR text by hash, the favourite flag when the column holds -1, and an application
         * label taken from the file name.
         */
        public DistributeMetaData(Context context, Cursor cursor) {
            id = cursor.getInt(cursor.getColumnIndex("_id"));
            data = cursor.getString(cursor.getColumnIndex("_data"));
            bucketDisplayName = cursor.getString(cursor
                    .getColumnIndex("bucket_display_name"));
            title = cursor.getString(cursor.getColumnIndex("title"));
            mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
            mediaType = cursor.getString(cursor.getColumnIndex("media_type"));
            date = cursor.getString(0);
            searchDataStatus = cursor.getLong(cursor.getColumnIndex("search_data_status"));
            showDateTaken = cursor.getLong(cursor.getColumnIndex("showDateToken"));
            locationKey = cursor.getLong(cursor.getColumnIndex("location_key"));
            bucketId = cursor.getString(cursor.getColumnIndex("bucket_id"));
            localMediaId = cursor.getInt(cursor.getColumnIndex("local_media_id"));
            specialFileList = cursor.getInt(cursor.getColumnIndex("special_file_list"));
            categoryId = cursor.getInt(cursor.getColumnIndex("category_id"));
            hash = cursor.getString(cursor.getColumnIndex("hash"));
            uniqueId = cursor.getString(cursor.getColumnIndex("uniqueId"));
            relativeBucketId = cursor.getString(cursor.getColumnIndex("relative_bucket_id"));

            ocrText = SearchService.getOcrText(context, hash);
            mSpecialFileType = cursor.getInt(cursor.getColumnIndex("special_file_type"));
            camExifFlag = cursor.getInt(cursor.getColumnIndex("cam_exif_flag"));
            camPerception = cursor.getString(cursor.getColumnIndex("cam_perception"));
            dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));
            dateTaken = cursor.getLong(cursor.getColumnIndex("datetaken"));
            size = cursor.getInt(cursor.getColumnIndex("_size"));
            orientation = cursor.getInt(cursor.getColumnIndex("orientation"));
            // True when the second column is 0; odmfOperation then updates the existing local row
            // instead of inserting a new one.
            isExistButDiffers = (cursor.getInt(1) == 0);
            mVoiceOffset = cursor.getInt(cursor.getColumnIndex("hw_voice_offset"));
            mHwImageRefocus = cursor.getInt(cursor.getColumnIndex("hw_image_refocus"));
            mHwRectifyOffset = cursor.getInt(cursor.getColumnIndex("hw_rectify_offset"));
            mSpecialFileOffset = cursor.getInt(cursor.getColumnIndex("special_file_offset"));
            mHwFavorite = cursor.getInt(cursor.getColumnIndex("is_hw_favorite"));
            // A stored value of -1 is replaced by the flag that FavoriteOperation looks up for
            // this _id.
            if (-1 == mHwFavorite) {
                mHwFavorite = FavoriteOperation.getInstance().getMyFavoriteFlag(context.getContentResolver(), id, "_id");
            }
            mLatitute = cursor.getDouble(cursor.getColumnIndex("latitude"));
            mLongitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
            mWidth = cursor.getInt(cursor.getColumnIndex("width"));
            mHeight = cursor.getInt(cursor.getColumnIndex("height"));
            mDisplayName = cursor.getString(cursor.getColumnIndex("_display_name"));
            mDuration = cursor.getInt(cursor.getColumnIndex("duration"));
            mBurstCover = cursor.getInt(cursor.getColumnIndex("is_hw_burst"));

            // The application name is the text between the last "_" and the last "." of the path.
            // It is used only if it contains "." and no "/", and it is looked up as a package
            // whose label is kept. For example, "/dir/shot_com.example.app.jpg" gives
            // "com.example.app". An unknown package leaves mAppName as "".
            mAppName = "";
            if (!TextUtils.isEmpty(data)) {
                int index1 = data.lastIndexOf("_");
                int index2 = data.lastIndexOf(".");
                if ((index1 != -1) && (index2 != -1) && (index2 > index1 + 1)) {
                    String appName = data.substring(index1 + 1, index2);
                    if (!TextUtils.isEmpty(appName) && appName.contains(".")
                            && !appName.contains("/")) {
                        final PackageManager pm = context.getPackageManager();
                        try {
                            ApplicationInfo ai =
                                    pm.getApplicationInfo(appName,
                                            PackageManager.GET_META_DATA);
                            mAppName = pm.getApplicationLabel(ai).toString();
                            GalleryLog.d(TAG, "AppName:" + mAppName);
                        } catch (PackageManager.NameNotFoundException e) {
                            GalleryLog.e(TAG, "NameNotFoundException: " + e.getMessage());
                        }
                    }
                }
            }
            mDescription = cursor.getString(cursor.getColumnIndex("description"));
        }
    }

    /**
     * Packs duration and burst-cover flag into a small JSON object, or returns null if JSONObject
     * throws, in which case getIndexMap leaves out d_extra.
     */
    private static JSONObject getExtraJsonData(DistributeMetaData metadata) {
        try {
            JSONObject extraJSon = new JSONObject();
            extraJSon.put("d_extra_duration", metadata.mDuration);
            extraJSon.put("d_extra_is_burst_cover", metadata.mBurstCover);
            return extraJSon;
        } catch (JSONException e) {
            GalleryLog.d(TAG, "insertExtraData exception:" + e.toString());
            return null;
        }
    }
}
