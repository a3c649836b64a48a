package com.android.gallery3d.data;

import android.provider.MediaStore.Images;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Keeps one anchor row, its position and sort column values, so a later page can be fetched with a
 * row value comparison plus a short offset instead of a long plain offset. It is unusable until a
 * setter runs, and again after invalidateRowValueParameters.
 */
public class RowValueDataStore {
    private static final int INVALID_OFFSET = -1;
    public static final int INVALID_VALUE = -1;

    private int mStart = INVALID_VALUE;
    private long mId = INVALID_VALUE;
    private String mDisplayName = "";
    private long mDateTakenInMs = INVALID_VALUE;
    private long mDateModifiedInSec = INVALID_VALUE;

    private int mOffset = INVALID_OFFSET;
    private String mQueryClauseWithRowValue = "";
    private List<String> mRowValueArgs = Collections.emptyList();

    @Override
    public String toString() {
        return "RowValueDataStore{" +
                "mStart=" + mStart +
                ", mId=" + mId +
                ", mDateTakenInMs=" + mDateTakenInMs +
                ", mDateModifiedInSec=" + mDateModifiedInSec +
                ", mOffset=" + mOffset +
                ", mQueryClauseWithRowValue='" + mQueryClauseWithRowValue + '\'' +
                ", mRowValueArgs=" + mRowValueArgs.toString() +
                '}';
    }

    public int getStart() {
        return mStart;
    }

    public int getOffset() {
        return mOffset;
    }

    public String getQueryClauseWithRowValue() {
        return mQueryClauseWithRowValue;
    }

    /**
     * Store the row value of the row at the given position
     *
     * @param id row id
     * @param displayName row display name
     * @param dateTakenInMs row date taken in type of millisecond
     * @param start position of the row
     */
    public void setRowValueParameters(long id, String displayName, long dateTakenInMs, int start) {
        mId = id;
        mDisplayName = displayName == null ? "" : displayName;
        mDateTakenInMs = dateTakenInMs;
        mStart = start;

        // The argument order must match the single (?, ?, ?) group of the three-argument
        // prepareRowValue: first column value, name, id.
        mRowValueArgs = Arrays.asList(Long.toString(mDateTakenInMs), mDisplayName,
                Long.toString(mId));
    }

    /**
     * Store the row value of the row at the given position
     *
     * @param id row id
     * @param displayName row display name
     * @param dateTakenInMs row date taken in type of millisecond
     * @param start position of the row
     * @param dateModifiedInSec row date modified in type of second
     */
    public void setRowValueParameters(long id, String displayName, long dateTakenInMs, int start,
                                      long dateModifiedInSec) {
        mId = id;
        // A null or an empty name is stored as "".
        mDisplayName = TextUtils.isEmpty(displayName) ? "" : displayName;
        mDateTakenInMs = dateTakenInMs;
        mDateModifiedInSec = dateModifiedInSec;
        mStart = start;

        // Six arguments for the two (?, ?, ?) groups of the four-argument prepareRowValue, in
        // clause order. dateModifiedInSec binds against fullProjectionName in the IS NULL branch,
        // and dateTakenInMs binds against nullableFirstFiled in the second branch.
        mRowValueArgs = Arrays.asList(Long.toString(mDateModifiedInSec), mDisplayName,
                Long.toString(mId), Long.toString(mDateTakenInMs), mDisplayName,
                Long.toString(mId));
    }

    /**
     * Invalidate the stored row value, so that plain offset queries are used.
     */
    public void invalidateRowValueParameters() {
        // Only mStart is reset; the other fields stay, and prepareRowValue then clears the clause
        // and the arguments.
        mStart = INVALID_VALUE;
    }

    public boolean isOffsetValid() {
        return mStart != INVALID_VALUE;
    }

    /**
     * Prepare the query clause and offset using the stored row value,
     * for queries after the stored row, at it, or before it.
     *
     * @param effectStart requested start position
     * @param effectCount requested row count
     * @param firstProjectionName first column of the row value
     * @return true if the row value is used for the query clause and parameters;
     *         false for a plain offset query without row value parameters
     */
    public boolean prepareRowValue(int effectStart, int effectCount, String firstProjectionName) {
        if (!this.isOffsetValid()) {
            this.mOffset = effectStart;
            this.mQueryClauseWithRowValue = "";
            this.mRowValueArgs = Collections.emptyList();

            return false;
        }

        boolean useRowValue = true;
        String projectionName = "(" + firstProjectionName + ", "
                + Images.Media.DISPLAY_NAME + ", " + Images.Media._ID + ")";
        // Rows after the anchor are selected with "<", so the sort is descending on (first column,
        // name, id). Example: anchor at 100 and start at 150 skip 49 rows, 101 to 149.
        if (effectStart > this.mStart) {
            // start lies after the stored row, mOffset may be larger than 0
            mOffset = effectStart - this.mStart - 1;
            mQueryClauseWithRowValue = projectionName + " < (?, ?, ?) AND ";
        } else if (effectStart == this.mStart) {
            mOffset = 0;
            // "<=" keeps the anchor as the first row returned.
            mQueryClauseWithRowValue = projectionName + " <= (?, ?, ?) AND ";
        } else if (this.mStart - effectStart >= effectCount
                && this.mStart - effectCount < effectStart + effectStart) {
            // The page lies wholly before the anchor. It is read backward through the larger row
            // values, so the caller must reverse the sort. The second condition keeps this
            // backward skip below the plain offset effectStart. Example: anchor 100, start 60 and
            // count 20 skip 20 rows, 99 down to 80.
            mOffset = this.mStart - effectStart - effectCount;
            mQueryClauseWithRowValue = projectionName + " > (?, ?, ?) AND ";
        } else if (this.mStart - effectStart == effectCount - 1) { // page ends at the stored row
            // The page of effectCount rows ends exactly at the anchor, so it is read backward with
            // ">=" and no skip. Example: anchor 100, start 81, count 20.
            mOffset = 0;
            mQueryClauseWithRowValue = projectionName + " >= (?, ?, ?) AND ";
        } else {
            // ignore the row value, for default offset lookup query
            mOffset = effectStart;
            mQueryClauseWithRowValue = "";
            useRowValue = false;
        }
        return useRowValue;
    }

    /**
     * Prepare the query clause and offset using the stored row value,
     * for queries after the stored row, at it, or before it,
     * where the first field may be null.
     *
     * @param effectStart requested start position
     * @param effectCount requested row count
     * @param nullableFirstFiled first column which may be null
     * @param fullProjectionName column used when the first column is null
     * @return true if the row value is used for the query clause and parameters;
     *         false for a plain offset query
     */
    public boolean prepareRowValue(int effectStart, int effectCount, String nullableFirstFiled,
                                   String fullProjectionName) {
        if (!this.isOffsetValid()) {
            this.mOffset = effectStart;
            this.mQueryClauseWithRowValue = "";
            this.mRowValueArgs = Collections.emptyList();

            return false;
        }

        boolean useRowValue = true;

        // A NULL first column makes the plain tuple comparison unknown in SQL. Such rows are
        // matched by this branch, which compares fullProjectionName instead.
        String nullProjectionName = nullableFirstFiled + " IS NULL AND ("
                + fullProjectionName + ", " + Images.Media.DISPLAY_NAME + ", "
                + Images.Media._ID + ")";
        String projectionName = "("
                + nullableFirstFiled + ", " + Images.Media.DISPLAY_NAME + ", "
                + Images.Media._ID + ")";
        // The branches and offsets are the same as in the three-argument form.
        if (effectStart > this.mStart) {
            // start lies after the stored row, mOffset may be larger than 0
            this.mOffset = effectStart - this.mStart - 1;
            this.mQueryClauseWithRowValue = "((" + nullProjectionName + " < (?, ?, ?)) OR "
                    + projectionName + " < (?, ?, ?)) AND ";
        } else if (effectStart == this.mStart) {
            this.mOffset = 0;
            this.mQueryClauseWithRowValue = "((" + nullProjectionName + " <= (?, ?, ?)) OR "
                    + projectionName + " <= (?, ?, ?)) AND ";
        } else if (this.mStart - effectStart >= effectCount
                && this.mStart - effectCount < effectStart + effectStart) {
            this.mOffset = this.mStart - effectStart - effectCount;
            this.mQueryClauseWithRowValue = "((" + nullProjectionName + " > (?, ?, ?)) OR "
                    + projectionName + " > (?, ?, ?)) AND ";
        } else if (this.mStart - effectStart == effectCount - 1) { // page ends at the stored row
            this.mOffset = 0;
            this.mQueryClauseWithRowValue = "((" + nullProjectionName + " >= (?, ?, ?)) OR "
                    + projectionName + " >= (?, ?, ?)) AND ";
        } else {
            // ignore the row value, for default offset lookup query
            this.mOffset = effectStart;
            this.mQueryClauseWithRowValue = "";
            useRowValue = false;
        }

        return useRowValue;
    }

    public String[] getRowValueArgs(String[] extraArgs) {
        // Row value arguments come first because the clause, ending in " AND ", precedes the
        // caller's own selection.
        if (extraArgs != null && extraArgs.length > 0) {
            List<String> args = new ArrayList<>(this.mRowValueArgs);
            args.addAll(Arrays.asList(extraArgs));

            return args.toArray(new String[0]);
        }
        return this.mRowValueArgs.toArray(new String[0]);
    }

    /**
     * Evaluation cost of query with current row value.
     * The minimum cost of query is 0, which means no items need to be skipped.
     *
     * @param effectStart requested start position
     * @param effectCount requested row count
     * @return INVALID_VALUE if current RowValueDataStore is invalid or the row value is not usable;
     *         otherwise the number of rows to skip
     */
    public int evaluationRowValueCost(int effectStart, int effectCount) {
        // Must keep the same branches as prepareRowValue so that the cost equals the offset it
        // would set. The result is -1 when no branch applies.
        if (!this.isOffsetValid()) {
            return INVALID_VALUE;
        }

        int rowValueCost = INVALID_OFFSET;
        if (effectStart > this.mStart) {
            rowValueCost = effectStart - this.mStart - 1;
        } else if (effectStart == this.mStart) {
            rowValueCost = 0;
        } else if (this.mStart - effectStart >= effectCount
                && this.mStart - effectCount < effectStart + effectStart) {
            rowValueCost = this.mStart - effectStart - effectCount;
        } else if (this.mStart - effectStart == effectCount - 1) { // page ends at the stored row
            rowValueCost = 0;
        }

        return rowValueCost;
    }
}
