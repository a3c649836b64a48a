/*
 * Reads a content provider query in batches, adding an offset,count "limit" query parameter and
 * querying again until a batch comes back null or empty. A Builder collects the context, URI,
 * projection, selection, order and batch size, asserts the required ones in build(), and hands
 * itself to the constructor. getQueryResult passes each row to a caller-supplied FetchSingleRow
 * and gathers the present values and the total row count into a QueryResultSet.
 */
package com.huawei.huava.model.query;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class BatchQuery<T> {
    private static final String TAG = LogTags.getAppTag(BatchQuery.class.getSimpleName());

    /**
     * Only the initial capacity of the result list; it does not limit how many rows are read.
     */
    private static final int DEFAULT_RESULT_COUNT = 100;

    private Context mContext;
    private Uri mUri;
    private String[] mProj;
    private String mWhereClause;
    private String mContent;
    private int mBulkCount;
    private String mOrderColumn;
    private boolean mIsAsc;

    public BatchQuery(Builder<?> builder) {
        this.mContext = builder.mBuilderContext;
        this.mUri = builder.mBuilderUri;
        this.mProj = builder.mBuilderProj;
        this.mWhereClause = builder.mBuilderWhereClause;
        this.mContent = builder.mBuilderContent;
        this.mBulkCount = builder.mBuilderBulkCount;
        this.mOrderColumn = builder.mBuilderOrderColumn;
        this.mIsAsc = builder.mIsAsc;
    }

    /**
     * Always returns empty and reads nothing from the cursor; getQueryResult does not call it.
     */
    public Optional<T> getSingleRow(Cursor cursor) {
        return Optional.empty();
    }

    public Optional<QueryResultSet<T>> getQueryResult(FetchSingleRow<T> fetchRow) {
        QueryResultSet<T> queryResultSet = new QueryResultSet<>();
        // skipCount is the offset of the next batch and grows by one per row, while maxCount adds
        // up batch sizes, so both end at the total row count.
        int skipCount = 0;
        int maxCount = 0;
        List<T> result = new ArrayList<>(DEFAULT_RESULT_COUNT);
        Cursor cursor = null;

        try {
            while (true) {
                // After two full batches of 50, skipCount is 100 and the limit reads "100,50".
                String limit = skipCount + "," + mBulkCount;
                String sortOder = mOrderColumn + (mIsAsc ? " ASC" : " DESC");
                Uri uri = mUri.buildUpon().appendQueryParameter("limit", limit).build();
                // release the cursor of the previous batch before querying the next one
                Utils.closeSilently(cursor);
                cursor = mContext.getContentResolver()
                        .query(uri, mProj, mWhereClause, null, sortOder);

                // A short batch does not stop the loop: with 120 rows and batches of 50, offsets
                // 0, 50, 100 and 120 are queried, and only the empty fourth result ends it.
                if (cursor == null || cursor.getCount() <= 0) {
                    break;
                }

                while (cursor.moveToNext()) {
                    // With no fetchRow, rows are still counted and skipped, so the list stays
                    // empty while the count grows.
                    if (fetchRow != null) {
                        fetchRow.fetchRow(cursor).ifPresent(t -> result.add(t));
                    }
                    skipCount++;
                }
                maxCount += cursor.getCount();
            }
            GalleryLog.debug(TAG, mContent + " getQueryResult cursor null!");
            queryResultSet.setRowResult(result);
            queryResultSet.setCount(maxCount);
            return Optional.ofNullable(queryResultSet);
        } catch (SQLiteException exception) {
            GalleryLog.error(TAG, mContent + " getQueryResult sqlite exception happens");
        } finally {
            Utils.closeSilently(cursor);
        }
        // Reached only after the exception, so the caller gets the partial result rather than an
        // empty Optional.
        queryResultSet.setRowResult(result);
        queryResultSet.setCount(maxCount);
        return Optional.ofNullable(queryResultSet);
    }

    /**
     * Builds a query whose rows are read as T.
     */
    public static class Builder<T> {
        private Context mBuilderContext;
        private Uri mBuilderUri;
        private String[] mBuilderProj;
        private String mBuilderWhereClause;
        private String mBuilderContent;
        private int mBuilderBulkCount;
        private String mBuilderOrderColumn;
        private boolean mIsAsc;

        /**
         * Defaults: an empty content label for logging and batches of 50 rows; mIsAsc starts
         * false, so order is descending unless withOrder sets it.
         */
        public Builder() {
            this.mBuilderContent = "";
            this.mBuilderBulkCount = 50;
        }

        public Builder<T> withContext(Context context) {
            this.mBuilderContext = context;
            return this;
        }

        public Builder<T> withUri(Uri uri) {
            this.mBuilderUri = uri;
            return this;
        }

        /**
         * The array is cloned, so later changes by the caller do not reach the query; a null
         * leaves any earlier projection in place.
         */
        public Builder<T> withProj(String[] proj) {
            if (proj != null) {
                this.mBuilderProj = proj.clone();
            }
            return this;
        }

        public Builder<T> withWhereClause(String whereClause) {
            this.mBuilderWhereClause = whereClause;
            return this;
        }

        public Builder<T> withContent(String content) {
            this.mBuilderContent = content;
            return this;
        }

        public Builder<T> withBulkCount(int bulkCount) {
            this.mBuilderBulkCount = bulkCount;
            return this;
        }

        public Builder<T> withOrder(String orderColumn, boolean isAsc) {
            this.mBuilderOrderColumn = orderColumn;
            this.mIsAsc = isAsc;
            return this;
        }

        /**
         * Context, URI, projection and a non-empty order column are required; the where clause may
         * stay null to select all rows.
         */
        public BatchQuery<T> build() {
            Utils.assertTrue(this.mBuilderContext != null);
            Utils.assertTrue(this.mBuilderUri != null);
            Utils.assertTrue(this.mBuilderProj != null);
            Utils.assertTrue(!TextUtils.isEmpty(this.mBuilderOrderColumn));
            return new BatchQuery<>(this);
        }
    }
}
