/*
 * Holds a SQL where clause and its arguments, copying the argument array both when it comes in and
 * when it goes out so neither side can change the other's array; a null array stays null.
 */
package com.huawei.gallery.distributeshare;

public class QueryParams {
    private final String mWhereClause;
    private final String[] mWhereArgs;

    public QueryParams(String whereClause, String[] whereArgs) {
        mWhereClause = whereClause;
        mWhereArgs = (whereArgs == null) ? null : whereArgs.clone();
    }

    public String getWhereClause() {
        return mWhereClause;
    }

    public String[] getWhereArgs() {
        if (mWhereArgs != null) {
            return mWhereArgs.clone();
        }
        return mWhereArgs;
    }
}
