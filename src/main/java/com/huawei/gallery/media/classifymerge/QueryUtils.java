/*
 * Query and SQL-text helpers built on GalleryDatabaseUtils. query adapts a caller's QueryContent
 * to the GalleryDatabaseUtils form. The count helpers and getMediaItemIdByHash forward to its
 * count, int and list queries. The remaining methods build SQL text: IN or NOT IN lists,
 * comma-joined column lists and a SELECT on gallery_media. No state is kept between calls.
 */
package com.huawei.gallery.media.classifymerge;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;

import java.util.List;
import java.util.Optional;

public class QueryUtils {
    private static final String TAG = LogTags.getAppTag("QueryUtils");

    public static final String CONNECTOR_NOT_IN = " NOT IN ";
    public static final String CONNECTOR_IN = " IN ";

    private static final String LEFT_BRACKET = " (";
    private static final String RIGHT_BRACLET = ") ";
    private static final String SPLIT_CHAR = ", ";

    /**
     * Always-false and always-true predicates that getWhereClause returns in place of an empty
     * list.
     */
    private static final String DEFAULT_FALSE = " 1 != 1 ";

    private static final String DEFAULT_TRUE = " 1 = 1 ";

    private static final String[] ID_PROJECTION = new String[]{"_id"};
    private static final String HASH_CLAUSE = "hash = ?";
    /**
     * Returned by getMediaItemIdByHash when no id is found.
     */
    private static final int INVALID_ID = -1;

    private QueryUtils() {
    }

    /**
     * Which rows to read (uri and projection) and how one cursor row becomes an object.
     *
     * @param <T> the object type
     */
    public interface QueryContent<T> {
        Uri getUri();

        String[] getProjection();

        /**
         * Returns null for a row that gives no object; such rows are left out of the result.
         */
        T createObj(Cursor cursor);
    }

    /**
     * Reads the rows that match and turns each into an object through content. Never returns
     * null: a failed query gives the objects read so far, or an empty list.
     */
    public static <T> List<T> query(ContentResolver resolver, final QueryContent<T> content,
            String where, String[] selectArgs, String sortOrder) {
        // A null content becomes a null adapter and is passed on unchanged; each adapter callback
        // forwards to content.
        GalleryDatabaseUtils.QueryContent<T> adapter = content == null ? null
                : new GalleryDatabaseUtils.QueryContent<T>() {
                    @Override
                    public Optional<T> createObjectByCursor(Cursor cursor) {
                        return Optional.ofNullable(content.createObj(cursor));
                    }

                    @Override
                    public String[] getProjections() {
                        return content.getProjection();
                    }

                    @Override
                    public Uri getUri() {
                        return content.getUri();
                    }
                };
        return GalleryDatabaseUtils.query(resolver, adapter, where, selectArgs, sortOrder);
    }

    /**
     * Number of rows that match; 0 on error.
     */
    public static int queryCount(ContentResolver resolver, Uri uri, String where,
            String[] selectArgs) {
        return GalleryDatabaseUtils.queryCount(resolver, uri, where, selectArgs);
    }

    /**
     * Count read with the caller's own count projection (for example "COUNT(_id)").
     */
    public static int queryCount(ContentResolver resolver, String[] countProjection, Uri uri,
            String where, String[] selectArgs) {
        return GalleryDatabaseUtils.queryInt(resolver, uri, countProjection, where, selectArgs);
    }

    /**
     * The gallery _id of a media with this content hash, or -1 when there is none.
     */
    public static int getMediaItemIdByHash(ContentResolver resolver, String hash) {
        // A null or empty hash returns -1 without querying.
        if (TextUtils.isEmpty(hash)) {
            return INVALID_ID;
        }
        List<Integer> ids = GalleryDatabaseUtils.query(resolver,
                new GalleryDatabaseUtils.QueryContent<Integer>() {
                    @Override
                    public Optional<Integer> createObjectByCursor(Cursor cursor) {
                        return Optional.of(cursor.getInt(0));
                    }

                    @Override
                    public String[] getProjections() {
                        return ID_PROJECTION;
                    }

                    @Override
                    public Uri getUri() {
                        return GalleryMedia.URI;
                    }
                }, HASH_CLAUSE, new String[]{hash}, null);
        // With several matches the first row wins; no sort order is given, so the database decides
        // which one that is.
        return ids.isEmpty() ? INVALID_ID : ids.get(0);
    }

    /**
     * Inserts ids without quotes.
     */
    public static String getWhereClause(List<String> ids, String connector, String
            whereClause) {
        return getWhereClause(ids, connector, whereClause, false);
    }

    public static String getWhereClause(List<String> ids, String connector, String
            whereClause, boolean addSign) {
        // An empty list with NOT IN excludes nothing, so every row matches (" 1 = 1 "); with IN or
        // a null connector no row matches. The connector must equal CONNECTOR_NOT_IN exactly,
        // spaces included.
        if (ids == null || ids.isEmpty()) {
            return connector == null ? DEFAULT_FALSE : connector.equals(CONNECTOR_NOT_IN) ?
                    DEFAULT_TRUE : DEFAULT_FALSE;
        }
        // With ids ["3", "5"], connector " IN " and whereClause "_id" the result is "_id IN  (3,
        // 5) ", or "_id IN  ('3', '5') " with addSign.
        StringBuffer isNotInStringBuffer = new StringBuffer(whereClause);
        isNotInStringBuffer.append(connector);
        int listSize = ids.size();
        for (int i = 0; i < listSize; i++) {
            if (i == 0) {
                isNotInStringBuffer.append(LEFT_BRACKET);
            }
            if (addSign) {
                isNotInStringBuffer.append("'").append(ids.get(i)).append("'");
            } else {
                isNotInStringBuffer.append(ids.get(i));
            }
            if (i == listSize - 1) {
                isNotInStringBuffer.append(RIGHT_BRACLET);
            } else {
                isNotInStringBuffer.append(SPLIT_CHAR);
            }
        }
        return isNotInStringBuffer.toString();
    }

    /**
     * Joins with ", ": {"_id", "hash"} gives "_id, hash"; null or empty gives "".
     */
    public static String translateStringArrayToString(String[] strings) {
        if(strings == null || strings.length <= 0){
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer(strings[0]);
        for(int i=1,size = strings.length;i<size;i++){
            stringBuffer.append(SPLIT_CHAR).append(strings[i]);
        }
        return stringBuffer.toString();
    }

    /**
     * join and selection are appended as given, with no added spaces or keywords, so each must
     * start with its own leading space. For example, columns {"_id"} with selection " WHERE hash =
     * ?" gives "SELECT _id FROM gallery_media WHERE hash = ?". selectArgs bind the ? marks in
     * both.
     */
    public static Cursor rawQueryItem(SQLiteDatabase db, String[] columns, String join,
            String[] selectArgs, String selection) {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("SELECT ").append(translateStringArrayToString(columns))
                .append(" FROM gallery_media");
        // A null join or selection adds nothing.
        if(join == null){
            join = "";
        }
        queryBuilder.append(join);
        if(selection == null){
            selection = "";
        }
        queryBuilder.append(selection);
        return GalleryDatabaseUtils.rawQuery(db, queryBuilder.toString(), selectArgs);
    }
}
