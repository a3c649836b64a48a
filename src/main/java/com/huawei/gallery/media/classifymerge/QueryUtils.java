package com.huawei.gallery.media.classifymerge;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDatabaseUtils;

import java.util.List;

public class QueryUtils {
    private static final String TAG = LogTags.getAppTag("QueryUtils");

    public static final String CONNECTOR_NOT_IN = " NOT IN ";
    public static final String CONNECTOR_IN = " IN ";

    private static final String LEFT_BRACKET = " (";
    private static final String RIGHT_BRACLET = ") ";
    private static final String SPLIT_CHAR = ", ";

    /**
     * These are returned in place of an empty IN list. NOT IN over nothing excludes nothing and is
     * true, while IN over nothing matches nothing and is false.
     */
    private static final String DEFAULT_FALSE = " 1 != 1 ";

    private static final String DEFAULT_TRUE = " 1 = 1 ";

    private QueryUtils() {
    }

    public static String getWhereClause(List<String> ids, String connector, String
            whereClause) {
        return getWhereClause(ids, connector, whereClause, false);
    }

    /**
     * Builds whereClause + connector + "(a, b)". Example: ids [3, 7], CONNECTOR_IN and "_id" give
     * "_id IN  (3, 7) ". With addSign, each id is wrapped in single quotes as given.
     */
    public static String getWhereClause(List<String> ids, String connector, String
            whereClause, boolean addSign) {
        if (ids == null || ids.isEmpty()) {
            // Only a connector equal to CONNECTOR_NOT_IN yields the true fragment. Any other or
            // null connector yields false.
            return connector == null ? DEFAULT_FALSE : connector.equals(CONNECTOR_NOT_IN) ?
                    DEFAULT_TRUE : DEFAULT_FALSE;
        }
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
     * Joins with ", ", e.g. ["a", "b"] becomes "a, b". A null or empty array gives "".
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
     * join and selection are appended straight after "FROM gallery_media" with no separator, so
     * each must bring its own leading space and keyword. Null counts as empty.
     */
    public static Cursor rawQueryItem(SQLiteDatabase db, String[] columns, String join,
            String[] selectArgs, String selection) {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("SELECT ").append(translateStringArrayToString(columns))
                .append(" FROM gallery_media");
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
