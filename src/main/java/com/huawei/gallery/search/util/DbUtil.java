/*
 * Helpers for the search index content provider. They join values into SQL clause text, delete
 * index rows by id in fixed-size batches, apply any operation list in batches while summing
 * affected-row counts, and find index ids with no matching media row. All batch work goes through
 * the private applyBatch, which sends one list to the provider and turns its checked failures into
 * an empty result. A failed batch therefore adds nothing to counts, and the loop goes on with the
 * next batch. Each caller reuses one pending list and clears it only after the synchronous call
 * returns.
 */
package com.huawei.gallery.search.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.SearchIndex;
import com.huawei.gallery.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class DbUtil {
    private static final String TAG = LogTags.getAppTag(DbUtil.class.getSimpleName());

    /**
     * 根据idCache生成一段查询子句
     *
     * @param prefix 待拼接语句前缀
     * @param postfix 待拼接语句后缀
     * @param delimiter 待拼接语句分隔符
     * @param inputList 待拼接元素的列表
     * @return 拼接后的语句，如"_id IN ()"等
     */
    public static <T> String assembleClause(String prefix, String postfix,
            String delimiter, List<T> inputList) {
        // When ListUtil reports the list empty, the result is "" without prefix or postfix, so no
        // clause text at all is produced.
        if (ListUtil.isEmpty(inputList)) {
            GalleryLog.w(TAG, "idCache is empty,return nothing.");
            return "";
        }
        int size = inputList.size();
        StringBuilder sb = new StringBuilder(size + size);
        for (int i = 0; i < size; i++) {
            sb.append(inputList.get(i)).append(delimiter);
        }
        // Every element was followed by the delimiter, so cutting at its last occurrence drops the
        // trailing one. Example: [3, 7] with "," builds "3,7,", trims to "3,7", and with prefix
        // "_id IN (" and postfix ")" returns "_id IN (3,7)".
        String result = sb.substring(0, sb.lastIndexOf(delimiter));
        GalleryLog.d(TAG, "getAssembleIdClause ID list is:" + result);
        return prefix + result + postfix;
    }

    /**
     * 批量删除
     *
     * @param context
     * @param deleteIdList
     * @param batchSize
     */
    public static void dbBatchDelete(Context context, List<Integer> deleteIdList, int batchSize) {
        // A null context or an empty id list ends the call after a log line, and nothing is sent
        // to the provider.
        if (context == null) {
            GalleryLog.d(TAG, "dbBatchDelete failed, invalid context input!");
            return;
        }
        if (ListUtil.isEmpty(deleteIdList)) {
            GalleryLog.d(TAG, "dbBatchDelete nothing need to be delete.");
            return;
        }
        GalleryLog.d(TAG, "dbBatchDelete pending delete count:" + deleteIdList.size());
        ArrayList<ContentProviderOperation> mIndexDeleteList = new ArrayList<ContentProviderOperation>();
        int batchCount = 0;
        // Each id becomes one delete matching a single index row by _id with a bound argument.
        // With 250 ids and batchSize 100, two batches of 100 go out here and the tail below sends
        // 50. With batchSize zero or negative the size never matches, so every delete goes out in
        // the tail batch.
        for (int deleteValue : deleteIdList) {
            Uri uri = SearchIndex.URI;
            String selection = "_id = ?";
            ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);
            String[] selectionArgs = {String.valueOf(deleteValue)};
            builder.withSelection(selection, selectionArgs);
            ContentProviderOperation builderOperation = builder.build();
            mIndexDeleteList.add(builderOperation);
            if (mIndexDeleteList.size() == batchSize) {
                batchCount++;
                applyBatch(context, mIndexDeleteList);
                mIndexDeleteList.clear();
            }
        }
        GalleryLog.d(TAG, "dbBatchDelete batchCount:" + batchCount);
        // Sends the ids left after the last full batch; results and failures are not reported to
        // the caller.
        if (!ListUtil.isEmpty(mIndexDeleteList)) {
            GalleryLog.d(TAG, "applyBatch the left operations.");
            applyBatch(context, mIndexDeleteList);
        }
    }

    /**
     * 批量应用
     *
     * @param context
     * @param operationList
     * @param batchSize 批次大小
     * @return int
     */
    public static int applyBatch(Context context,
            ArrayList<ContentProviderOperation> operationList, int batchSize) {
        // Empty input returns 0 without contacting the provider.
        if (ListUtil.isEmpty(operationList)) {
            return 0;
        }
        // One chunk list is reused for every batch; clearing it after each synchronous apply keeps
        // batches separate.
        ArrayList<ContentProviderOperation> batchList = new ArrayList<ContentProviderOperation>(
                batchSize);
        int size = operationList.size();
        int successBatches = 0;
        for (int i = 0; i < size; i++) {
            batchList.add(operationList.get(i));
            if (batchList.size() == batchSize) {
                // The total is the sum of result counts across batches, not a number of batches:
                // batches affecting 100 and 40 rows give 140. A batch that hits a checked provider
                // exception adds 0, and later batches still run.
                successBatches += getCount(applyBatch(context, batchList));
                batchList.clear();
            }
        }
        if (!ListUtil.isEmpty(batchList)) {
            successBatches += getCount(applyBatch(context, batchList));
        }
        return successBatches;
    }

    /**
     * Adds each result's count. Null results and results without a count, such as insert results
     * that carry a URI instead, add nothing, and a null array gives 0.
     */
    private static int getCount(ContentProviderResult[] result) {
        if (result == null) {
            return 0;
        }
        int count = 0;
        for (ContentProviderResult r : result) {
            if ((r != null) && (r.count != null)) {
                count += r.count;
            }
        }
        return count;
    }

    /**
     * Sends the whole list to the gallery provider authority in one call.
     * OperationApplicationException and RemoteException are logged and replaced by an empty array,
     * so callers see a failed batch the same as one that changed nothing. Other exceptions
     * propagate.
     */
    private static ContentProviderResult[] applyBatch(Context context,
            ArrayList<ContentProviderOperation> operationList) {
        try {
            return context.getContentResolver().applyBatch("com.huawei.gallery.provider", operationList);
        } catch (OperationApplicationException e) {
            GalleryLog.d(TAG, "dbBatchDelete OperationApplicationException.");
        } catch (RemoteException e) {
            GalleryLog.d(TAG, "dbBatchDelete RemoteException.");
        }
        return new ContentProviderResult[0];
    }

    /**
     * 查询索引中已删除元素的ID集合
     * 查询条件:_id NOT IN (SELECT _id FROM gallery_media where (recycleFlag NOT IN
     * (2, -1, 1, -2, -4) OR recycleFlag IS NULL))
     * @param context
     * @param uri
     * @param idCache 当前有效图片ID集合
     * @return List<Integer>
     */
    public static List<Integer> queryDeletedBatch(Context context, Uri uri, List<Integer> idCache) {
        // A missing context or uri gives the empty list from ListUtil rather than null.
        if (context == null || uri == null) {
            GalleryLog.w(TAG, "queryDeletedBatch invalid context or uri datga!");
            return ListUtil.createEmptyList(0);
        }
        List<Integer> deleteIdList = new ArrayList<Integer>(500);
        Cursor cursor = null;
        try {
            // Selects the _id of each row at uri that is absent from the gallery_media rows
            // passing the recycleFlag filter, meaning the flag is null or outside the listed
            // values.
            cursor = context.getContentResolver().query(uri,
                    new String[] {"_id"},
                    "_id NOT IN (SELECT _id FROM gallery_media where (recycleFlag NOT IN "
                    + "(2, -1, 1, -2, -4) OR recycleFlag IS NULL))",
                    null, null);
            if (cursor != null) {
                //过滤掉索引库中存在但mediaProvider已经删除(不存在)的
                while (cursor.moveToNext()) {
                    // Ids held in idCache are kept out even when the query returned them. Example:
                    // the query yields 4, 9, 12 and idCache holds 9, so the result is [4, 12].
                    if (!ListUtil.contains(idCache, cursor.getInt(0))) {
                        deleteIdList.add(cursor.getInt(0));
                    }
                }
            }
        } catch (SQLiteException e) {
            GalleryLog.d(TAG, "queryDeletedBatch exception.");
        } finally {
            Utils.closeSilently(cursor);
        }
        return deleteIdList;
    }
}
