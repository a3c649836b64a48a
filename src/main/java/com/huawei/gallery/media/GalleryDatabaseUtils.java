/*
 * Static helpers that run reads and writes either directly on a SQLiteDatabase or through a
 * ContentResolver or provider client. Each helper catches the failures it expects, logs them, and
 * returns a neutral value instead: an empty list, 0, null, an empty Optional, an empty Bundle or
 * an empty result array. Resolver overloads accept a null resolver and fall back, through
 * checkContentResolver, to the resolver of GalleryUtils' application context. List queries open a
 * cursor, pass each row to a DbQueryContent or QueryContent mapper and close the cursor in
 * finally, while Cursor-returning helpers leave closing to the caller. Overloads that take a
 * selection and arguments pack them into a Bundle and delegate to the Bundle overload.
 */
package com.huawei.gallery.media;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class GalleryDatabaseUtils {
    private static final MyPrinter LOG = new MyPrinter(GalleryDatabaseUtils.class.getName());
    private static final String TAG = LogTags.getAppTag(GalleryDatabaseUtils.class.getSimpleName());
    /**
     * A single COUNT(*) column, so a count query returns one row with the count in column 0, which
     * queryInt and queryCount read.
     */
    private static final String[] QUERY_COUNT = {"COUNT(*)"};

    /**
     * Only static helpers are offered, so no instance is ever created.
     */
    private GalleryDatabaseUtils() {
    }

    /**
     * Maps each row through queryContent and skips rows whose mapper returns empty, so the list
     * can be shorter than the row count. A null db or queryContent gives an empty list. On a
     * SecurityException or SQLiteException, rows mapped before the failure stay in the returned
     * list. Other runtime exceptions propagate after the cursor is closed.
     */
    public static <T> List<T> query(SQLiteDatabase db, DbQueryContent<T> queryContent,
            String where, String[] selectArgs, String sortOrder) {
        // The capacity of 1 is only a starting size; the list grows with the rows.
        List<T> objectList = new ArrayList(1);
        if (queryContent == null || db == null) {
            return objectList;
        }
        Cursor cursor = null;
        try {
            // Table and columns both come from queryContent, so the mapper reads the same columns
            // it asked for; group-by and having are not used.
            cursor = db.query(queryContent.getTable(), queryContent.getProjections(),
                    where, selectArgs, null, null, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Optional<T> objectOptional = queryContent.createObjectByCursor(cursor);
                    if (objectOptional.isPresent()) {
                        objectList.add(objectOptional.get());
                    }
                }
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog("GalleryDatabaseUtils");
        } catch (SQLiteException e) {
            LOG.e("fail to query by sql err: " + queryContent.getTable() + ", " + where);
        } finally {
            // Runs on every exit path, including the exception paths, so the cursor is not left
            // open.
            Utils.closeSilently(cursor);
        }
        return objectList;
    }

    /**
     * Stores selection, arguments and sort order under the framework QUERY_ARG keys, null values
     * included, then hands the Bundle to the Bundle overload.
     */
    public static <T> List<T> query(ContentResolver resolver, QueryContent<T> queryContent,
            String where, String[] selectArgs, String sortOrder) {
        Bundle args = new Bundle();
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, where);
        args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectArgs);
        args.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
        return query(resolver, queryContent, args);
    }

    /**
     * Like the database overload, but any Exception is caught, so a failure in the middle returns
     * the rows collected so far. Null queryContent or args gives an empty list.
     */
    public static <T> List<T> query(ContentResolver resolver, QueryContent<T> queryContent,
            Bundle args) {
        List<T> objectList = new ArrayList(1);
        if (queryContent == null || args == null) {
            return objectList;
        }
        // Replaces a null resolver with the application resolver; the null check below only fires
        // if that fallback is also null.
        resolver = checkContentResolver(resolver);
        if (resolver == null) {
            return objectList;
        }
        Cursor cursor = null;
        try {
            // The Bundle form of query takes no cancellation signal here; the provider reads
            // selection, arguments and sort order from the QUERY_ARG keys.
            cursor = resolver.query(queryContent.getUri(), queryContent.getProjections(),
                    args, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Optional<T> objectOptional = queryContent.createObjectByCursor(cursor);
                    if (objectOptional.isPresent()) {
                        objectList.add(objectOptional.get());
                    }
                }
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog("GalleryDatabaseUtils");
        } catch (SQLiteException e) {
            LOG.e("fail to query by sql err: " + queryContent.getUri()
                    + ", " + args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION));
        } catch (IllegalArgumentException e) {
            GalleryLog.error(TAG, "fail to db query IllegalArgumentException");
        } catch (Exception e) {
            GalleryLog.error(TAG, "fail to db query Exception,uri:" + queryContent.getUri());
        } finally {
            Utils.closeSilently(cursor);
        }
        return objectList;
    }

    /**
     * Returns an open cursor from the application resolver, which the caller must close; it
     * returns null on any caught exception.
     */
    public static Cursor query(Uri table, String[] projections, String where,
            String[] selectArgs, String sortOrder) {
        try {
            return getContentResolver().query(table, projections, where, selectArgs, sortOrder);
        } catch (SQLiteException e) {
            LOG.e("fail to query by exception: " + table + ", " + where);
            return null;
        } catch (Exception e) {
            LOG.e("fail to query of " + table);
            return null;
        }
    }

    /**
     * A null resolver is routed to the overload above, so both paths log and fail the same way.
     */
    public static Cursor query(ContentResolver resolver, Uri table, String[] projections, String where,
            String[] selectArgs, String sortOrder) {
        if (resolver == null) {
            return query(table, projections, where, selectArgs, sortOrder);
        }
        try {
            return resolver.query(table, projections, where, selectArgs, sortOrder);
        } catch (SQLiteException e) {
            LOG.e("fail to query by exception: " + table + ", " + where);
            return null;
        } catch (Exception e) {
            LOG.e("fail to query of " + table);
            return null;
        }
    }

    /**
     * Queries through an unstable ContentProviderClient, which is released afterwards.
     *
     * @param resolver   may be null, then the default resolver is used
     * @param uri        can't be null
     * @param queryParams projection, selection, selectionArgs, sortOrder; may be null
     * @return the cursor, or empty on failure
     */
    public static Optional<Cursor> unstableQuery(ContentResolver resolver, Uri uri,
            QueryParams queryParams) {
        // The uri is checked first because acquiring a provider client needs it.
        if (uri == null) {
            GalleryLog.error(TAG, "unstableQuery uri is null");
            return Optional.empty();
        }
        if (resolver == null) {
            resolver = getContentResolver();
        }
        // An unstable client lets a provider process dying during the call surface as a
        // RemoteException instead of also ending the calling process.
        ContentProviderClient cpc = resolver.acquireUnstableContentProviderClient(uri);
        if (cpc == null) {
            GalleryLog.error(TAG, "fail to get client");
            return Optional.empty();
        }

        String[] projections = null;
        String where = null;
        String[] selectArgs = null;
        String sortOrder = null;
        // A null queryParams leaves all four values null: every column, no filter, the provider's
        // default order.
        if (queryParams != null) {
            projections = queryParams.projection;
            where = queryParams.selection;
            selectArgs = queryParams.selectionArgs;
            sortOrder = queryParams.sortOrder;
        }

        try {
            return Optional.ofNullable(cpc.query(uri, projections, where, selectArgs, sortOrder));
        } catch (SQLiteException | RemoteException e) {
            GalleryLog.error(TAG, "fail to query by exception: " + uri + ", " + where);
        } catch (Exception e) {
            GalleryLog.error(TAG, "fail to query of " + uri);
        } finally {
            // Runs after the query returns as well as after a failure, so the client is released
            // on every exit path.
            Utils.closeSilently(cpc);
        }
        return Optional.empty();
    }

    /**
     * Packs selection and arguments into a Bundle without a sort order and delegates.
     */
    public static int queryInt(ContentResolver resolver, Uri table, String[] projections,
            String where, String[] selectArgs) {
        Bundle args = new Bundle();
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, where);
        args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectArgs);
        return queryInt(resolver, table, projections, args);
    }

    /**
     * Returns column 0 of the first row as an int. An empty cursor, null args or any caught
     * exception all give 0, so a 0 result cannot tell "no match" from "failed". Example: with
     * projection {"COUNT(*)"} and 7 matching rows, the cursor holds one row with 7, and 7 is
     * returned.
     */
    public static int queryInt(ContentResolver resolver, Uri table, String[] projections,
            Bundle args) {
        resolver = checkContentResolver(resolver);
        if (resolver == null || args == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(table, projections, args, null);
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (SQLiteException e) {
            LOG.e("fail to query int by sql err uri:" + table
                    + ", select:" + args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION));
        } catch (Exception e) {
            LOG.e("fail to query int of " + table);
        } finally {
            Utils.closeSilently(cursor);
        }
        return 0;
    }

    public static long queryLong(ContentResolver resolver, Uri table, String[] projections,
            String where, String[] selectArgs) {
        Bundle args = new Bundle();
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, where);
        args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectArgs);
        return queryLong(resolver, table, projections, args);
    }

    /**
     * Same flow as queryInt but reads a long, so values above 2147483647, such as a sum of file
     * sizes, are not cut down to an int.
     */
    public static long queryLong(ContentResolver resolver, Uri table, String[] projections,
            Bundle args) {
        resolver = checkContentResolver(resolver);
        if (resolver == null || args == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(table, projections, args, null);
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getLong(0);
            }
        } catch (SQLiteException e) {
            LOG.e("fail to query int by sql err uri:" + table
                    + ", select:" + args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION));
        } catch (Exception e) {
            LOG.e("fail to query int of " + table);
        } finally {
            Utils.closeSilently(cursor);
        }
        return 0;
    }

    /**
     * Counts matching rows by querying with the COUNT(*) projection.
     */
    public static int queryCount(ContentResolver resolver, Uri table, String where,
            String[] selectArgs) {
        return queryInt(resolver, table, QUERY_COUNT, where, selectArgs);
    }

    public static int queryCount(ContentResolver resolver, Uri table, Bundle args) {
        return queryInt(resolver, table, QUERY_COUNT, args);
    }

    /**
     * Uses the application resolver. Failures give 0, as in queryInt.
     */
    public static int queryCount(Uri table, String where, String[] selectArgs) {
        return queryCount(getContentResolver(), table, where, selectArgs);
    }

    /**
     * Counts rows matching where directly in the database. A null db or any caught exception
     * returns 0, and an empty cursor keeps the initial 0.
     */
    public static int queryCount(SQLiteDatabase db, String table, String where, String[] selectArgs) {
        Cursor cursor = null;
        if (db == null) {
            return 0;
        }
        int count = 0;
        try {
            cursor = db.query(table, QUERY_COUNT, where, selectArgs, null, null, null);
            if (cursor == null || !cursor.moveToNext()) {
                return count;
            }
            count = cursor.getInt(0);
            return count;
        } catch (SQLiteException e) {
            LOG.e("fail to query count by SQLiteException");
        } catch (IllegalArgumentException e) {
            GalleryLog.error(TAG, "fail to db queryCount IllegalArgumentException");
        } catch (Exception e) {
            GalleryLog.error(TAG, "fail to db queryCount Exception");
        } finally {
            Utils.closeSilently(cursor);
        }
        return count;
    }

    /**
     * Depends on GalleryUtils.getContext() being available; all null-resolver fallbacks in this
     * class go through here.
     */
    public static ContentResolver getContentResolver() {
        return GalleryUtils.getContext().getContentResolver();
    }

    /**
     * Returns the given resolver when present, so callers never need their own null check before a
     * provider call.
     */
    private static ContentResolver checkContentResolver(ContentResolver resolver) {
        return resolver == null ? getContentResolver() : resolver;
    }

    public static int bulkInsert(Uri table, ContentValues[] values) {
        return bulkInsert(getContentResolver(), table, values);
    }

    /**
     * Returns the row count the provider reports as inserted. A null values array or any caught
     * exception returns 0 without partial counts.
     */
    public static int bulkInsert(ContentResolver resolver, Uri table, ContentValues[] values) {
        resolver = checkContentResolver(resolver);
        if (resolver == null) {
            return 0;
        } else if (values == null) {
            return 0;
        } else {
            try {
                return resolver.bulkInsert(table, values);
            } catch (SQLiteException e) {
                LOG.e("fail to query count by SQLiteException");
            } catch (SecurityException e) {
                GalleryLog.noPermissionForMediaProviderLog("bulk insert.");
            } catch (IllegalArgumentException e) {
                GalleryLog.error(TAG, "fail to db bulkInsert IllegalArgumentException");
            } catch (Exception e) {
                GalleryLog.error(TAG, "fail to db bulkInsert Exception,uri:" + table);
            }
        }
        return 0;
    }

    /**
     * Returns the new row's Uri, or null when resolver, table or values is null or the insert
     * throws.
     */
    public static Uri insert(ContentResolver resolver, Uri table, ContentValues values) {
        resolver = checkContentResolver(resolver);
        if (resolver == null || table == null || values == null) {
            return null;
        }
        try {
            return resolver.insert(table, values);
        } catch (SQLiteException e) {
            LOG.e("fail to query count by SQLiteException");
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog("insert");
        } catch (IllegalArgumentException e) {
            GalleryLog.error(TAG, "fail to db insert IllegalArgumentException");
        } catch (Exception e) {
            GalleryLog.error(TAG, "fail to db insert Exception,uri:" + table);
        }
        return null;
    }

    public static Uri insert(Uri table, ContentValues values) {
        return insert(getContentResolver(), table, values);
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 when the insert fails. That id is
     * reduced to a success flag, not returned as is. Example: id 42 gives 1, -1 gives 0, and a
     * caught exception leaves id at 0, which gives 0.
     */
    public static int insert(SQLiteDatabase db, String table, ContentValues values) {
        if (db == null || values == null) {
            return 0;
        }
        long id = 0;
        try {
            id = db.insert(table, null, values);
        } catch (SQLiteException e) {
            LOG.e("fail to query count by SQLiteException");
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog("insert");
        } catch (IllegalArgumentException e) {
            GalleryLog.error(TAG, "fail to db insert IllegalArgumentException");
        } catch (Exception e) {
            LOG.e("fail to db insert Exception, table:" + table
                    + " error:" + e.getClass());
        }
        return id > 0 ? 1 : 0;
    }

    public static int update(Uri table, ContentValues values, String where, String[] selectArgs) {
        return update(getContentResolver(), table, values, where, selectArgs);
    }

    /**
     * Returns the number of rows the provider reports as updated, or 0 for any caught failure. An
     * UnsupportedOperationException is logged with the uri.
     */
    public static int update(ContentResolver resolver, Uri table, ContentValues values,
            String where, String[] selectArgs) {
        resolver = checkContentResolver(resolver);
        if (resolver == null) {
            return 0;
        }
        try {
            return resolver.update(table, values, where, selectArgs);
        } catch (SQLiteException e) {
            LOG.e("fail to update by SQLiteException");
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog("update");
        } catch (UnsupportedOperationException e) {
            LOG.e("fail to update by UnsupportedOperationException uri:" + table);
        } catch (IllegalArgumentException e) {
            GalleryLog.error(TAG, "fail to db update IllegalArgumentException");
        } catch (Exception e) {
            GalleryLog.error(TAG, "fail to db update Exception,uri:" + table);
        }
        return 0;
    }

    /**
     * Null or empty values issue no UPDATE; instead the rows matching where are counted and that
     * count is returned, as if they had been updated. Example: 3 matching rows with empty values
     * returns 3 and writes nothing.
     */
    public static int update(SQLiteDatabase db, String table, ContentValues cv, String where,
            String[] selectArgs) {
        if (db == null) {
            return 0;
        }
        try {
            if (cv == null || cv.size() == 0) {
                LOG.e("update table:" + table + " with empty values and return count");
                return queryCount(db, table, where, selectArgs);
            }
            return db.update(table, cv, where, selectArgs);
        } catch (SQLiteException e) {
            LOG.e("fail to db update SQLiteException");
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog("db update");
        } catch (IllegalArgumentException e) {
            LOG.e("fail to db update IllegalArgumentException, table:"
                    + table + " error:" + e.getMessage());
        } catch (Exception e) {
            LOG.e("fail to db update Exception, table:"
                    + table + " error:" + e.getClass());
        }
        return 0;
    }

    /**
     * Returns the number of rows deleted. Per SQLiteDatabase.delete, a null where removes every
     * row in the table.
     */
    public static int delete(SQLiteDatabase db, String table, String where, String[] selectArgs) {
        if (db == null) {
            return 0;
        }
        try {
            return db.delete(table, where, selectArgs);
        } catch (SQLiteException e) {
            LOG.e("fail to db del by SQLiteException");
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog("db delete");
        } catch (IllegalArgumentException e) {
            LOG.e("fail to db delete IllegalArgumentException, table:"
                    + table + " error:" + e.getMessage());
        } catch (Exception e) {
            LOG.e("fail to db delete Exception, table:"
                    + table + " error:" + e.getClass());
        }
        return 0;
    }

    public static int delete(Uri table, String where, String[] selectArgs) {
        return delete(getContentResolver(), table, where, selectArgs);
    }

    /**
     * Returns the number of rows the provider reports deleted, or 0 when a caught exception
     * occurs.
     */
    public static int delete(ContentResolver resolver, Uri table, String where, String[] selectArgs) {
        resolver = checkContentResolver(resolver);
        if (resolver == null) {
            return 0;
        }
        try {
            return resolver.delete(table, where, selectArgs);
        } catch (SQLiteException e) {
            LOG.e("fail to delete by SQLiteException");
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog("delete");
        } catch (IllegalStateException e) {
            LOG.e("fail to delete by IllegalStateException");
        } catch (IllegalArgumentException e) {
            LOG.e("fail to delete by IllegalArgumentException");
        } catch (Exception e) {
            GalleryLog.error(TAG, "fail to db delete Exception,uri:" + table);
        }
        return 0;
    }

    /**
     * Returns an open cursor that the caller must close. A null db, an empty sql string, or a
     * SQLite, security or argument exception yields null; other exceptions propagate.
     */
    public static Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectArgs) {
        Cursor cursor = null;
        if (db == null || TextUtils.isEmpty(sql)) {
            return null;
        }
        try {
            return db.rawQuery(sql, selectArgs);
        } catch (SQLiteException e) {
            LOG.e("fail to rawQuery by SQLiteException");
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog("raw query");
        } catch (IllegalArgumentException e) {
            LOG.e("rawQuery IllegalArgumentException err, sql:" + sql);
        }
        return cursor;
    }

    /**
     * Passes a null context so the overload below uses the application context.
     */
    public static ContentProviderResult[] batchUpdate(List<ProviderOperation> operations) {
        return batchUpdate((Context)null, operations);
    }

    /**
     * Turns each ProviderOperation into a ContentProviderOperation update and applies them all in
     * one applyBatch call to the fixed gallery provider authority. An empty or null list returns
     * an empty array without touching the resolver. On success the provider returns one result per
     * operation in list order. Only OperationApplicationException and RemoteException are caught
     * here.
     */
    public static ContentProviderResult[] batchUpdate(Context context, List<ProviderOperation> operations) {
        if (ListUtil.isEmpty(operations)) {
            return new ContentProviderResult[0];
        }
        ArrayList<ContentProviderOperation> cpos = new ArrayList(operations.size());
        for (ProviderOperation operation : operations) {
            // Yielding is allowed after each operation, so the provider may let others use its
            // database between steps of a long batch. Absent selection arguments become null.
            ContentProviderOperation cpo = ContentProviderOperation.newUpdate(operation.getUri())
                    .withValues(operation.getContentValues())
                    .withYieldAllowed(true)
                    .withSelection(operation.getSelection(),
                            operation.getSelectionArgs().orElse(null))
                    .build();
            cpos.add(cpo);
        }
        // The context is resolved only after the operations are built, so a missing context still
        // returns an empty array before anything is sent.
        if (context == null) {
            context = GalleryUtils.getContext();
        }
        if (context == null) {
            return new ContentProviderResult[0];
        }
        try {
            return context.getContentResolver().applyBatch("com.huawei.gallery.provider", cpos);
        } catch (OperationApplicationException e) {
            LOG.e("batchUpdate OperationApplicationException " + e.getMessage());
        } catch (RemoteException e) {
            LOG.e("batchUpdate RemoteException " + e.getMessage());
        }
        return new ContentProviderResult[0];
    }

    /**
     * Returns the provider's Bundle from call, which may itself be null. A null resolver or any
     * caught exception returns a new empty Bundle instead.
     */
    public static Bundle call(ContentResolver resolver, Uri uri, String method, String arg, Bundle extras) {
        resolver = checkContentResolver(resolver);
        if (resolver == null) {
            return new Bundle();
        }
        try {
            return resolver.call(uri, method, arg, extras);
        } catch (SQLiteException e) {
            LOG.e("fail to call by SQLiteException");
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog("call");
        } catch (IllegalStateException e) {
            LOG.e("fail to call by IllegalStateException");
        } catch (IllegalArgumentException e) {
            LOG.e("fail to call by IllegalArgumentException");
        } catch (Exception e) {
            LOG.e("fail to call Exception ");
        }
        return new Bundle();
    }

    /**
     * Counts rows whose column has a value. Example: columnName "title" builds the selection
     * "title IS NOT NULL AND title != ''". The name is placed into the SQL text as is, so it must
     * be a plain column name.
     */
    public static int getNonemptyCount(Context context, Uri uri, String columnName) {
        if (context == null || uri == null) {
            LOG.d("context is null OR uri is null");
            return 0;
        }
        ContentResolver resolver = context.getContentResolver();
        return queryCount(resolver, uri, columnName + " IS NOT NULL AND " + columnName + " != ''", null);
    }

    /**
     * Describes a database query: getTable and getProjections define what is read, and
     * createObjectByCursor maps the current row. The loop in query moves the cursor, so the mapper
     * should only read it; returning empty skips the row.
     */
    public interface DbQueryContent<T> {
        Optional<T> createObjectByCursor(Cursor cursor);

        String[] getProjections();

        String getTable();
    }

    /**
     * Same contract as DbQueryContent, but the source is a provider Uri used with a
     * ContentResolver.
     */
    public interface QueryContent<T> {
        Optional<T> createObjectByCursor(Cursor cursor);

        String[] getProjections();

        Uri getUri();
    }

    /**
     * Holds a copy of the column names taken at construction; a null projections array throws a
     * NullPointerException in the constructor.
     */
    public static class StringProjectionsQueryContent implements QueryContent<String> {
        private final Uri mUri;
        private final String[] mProjections;

        public StringProjectionsQueryContent(Uri uri, String[] projections) {
            mUri = uri;
            // toArray fills mProjections in place because the target array already has exactly the
            // right length.
            mProjections = new String[projections.length];
            Arrays.asList(projections).toArray(mProjections);
        }

        @Override
        public Uri getUri() {
            return mUri;
        }

        @Override
        public String[] getProjections() {
            // Returns a fresh copy each time, so a caller changing the array does not affect later
            // queries.
            return mProjections.clone();
        }

        @Override
        public Optional<String> createObjectByCursor(Cursor cursor) {
            return Optional.empty();
        }
    }

    /**
     * Reads one column, column 0, as a String from each row.
     */
    public static class StringQueryContent implements QueryContent<String> {
        private final Uri mUri;
        private final String[] mProjections;

        public StringQueryContent(Uri uri, String projection) {
            mUri = uri;
            mProjections = new String[]{projection};
        }

        @Override
        public Uri getUri() {
            return mUri;
        }

        @Override
        public String[] getProjections() {
            return mProjections;
        }

        @Override
        public Optional<String> createObjectByCursor(Cursor cursor) {
            // A null column value becomes an empty Optional, so query leaves out rows where the
            // column is null.
            if (cursor != null) {
                try {
                    String value = cursor.getString(0);
                    return Optional.ofNullable(value);
                } catch (CursorIndexOutOfBoundsException e) {
                    LOG.d("cursor err" + e.getMessage()
                                    + " columnName:" + mProjections[0]);
                } catch (IllegalStateException e) {
                    LOG.d("cursor err IllegalStateException:" + e.getMessage());
                }
            }

            return Optional.empty();
        }
    }

    /**
     * Holds one update for batchUpdate: target uri, new values, selection and its arguments. The
     * uri and values are kept as the same objects the caller passed in.
     */
    public static class ProviderOperation {
        private Uri mUri;
        private ContentValues mValues;
        private String mSelection;
        private String[] mSelectionArgs;

        public ProviderOperation(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            mUri = uri;
            mValues = values;
            mSelection = selection;
            // The arguments are copied so later changes to the caller's array do not alter the
            // stored operation.
            mSelectionArgs = selectionArgs == null ? null : selectionArgs.clone();
        }

        public Uri getUri() {
            return mUri;
        }

        public ContentValues getContentValues() {
            return mValues;
        }

        public String getSelection() {
            return mSelection;
        }

        public Optional<String[]> getSelectionArgs() {
            // Returns a new copy on each call, or empty when no arguments were given.
            return mSelectionArgs == null ? Optional.empty() : Optional.ofNullable(mSelectionArgs.clone());
        }
    }
}
