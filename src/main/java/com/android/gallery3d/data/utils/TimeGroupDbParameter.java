/*
 * Mutable bag of query pieces: time and count column names, a where clause with its arguments, and
 * a sort order, filled through setters and read back through getters.
 */
package com.android.gallery3d.data.utils;

public class TimeGroupDbParameter {
    /**
     * Package-private, so code in this package can read the fields directly and bypass the array
     * copies.
     */
    String mCountColumn;
    String mModeTimeColumn;
    String mOrderBy;
    String[] mWhereArgs;
    String mWhereClause;

    public void setModeTimeColumn(String modeTimeColumn) {
        this.mModeTimeColumn = modeTimeColumn;
    }

    public String getModeTimeColumn() {
        return this.mModeTimeColumn;
    }

    public void setCountColumn(String countColumn) {
        this.mCountColumn = countColumn;
    }

    public String getCountColumn() {
        return this.mCountColumn;
    }

    public void setWhereClause(String whereClause) {
        this.mWhereClause = whereClause;
    }

    public String getWhereClause() {
        return this.mWhereClause;
    }

    public void setWhereArgs(String[] whereArgs) {
        // Copied on set and again on get, so no caller can change the stored arguments. A null
        // array throws NullPointerException, and so does getWhereArgs before any set.
        this.mWhereArgs = whereArgs.clone();
    }

    public String[] getWhereArgs() {
        return this.mWhereArgs.clone();
    }

    public void setOrderBy(String orderBy) {
        this.mOrderBy = orderBy;
    }

    public String getOrderBy() {
        return this.mOrderBy;
    }
}
