/*
 * Maps data-query and data-window errors onto one row of the distributed_data_query_dft table.
 * Each constructor copies the event id and error code, plus its error type's own fields, and every
 * column it leaves unset stays at -1. Window leak errors and window operation errors share the
 * WindowType column.
 */
package com.huawei.gallery.distributeshare.dft;

import com.android.gallery3d.common.Entry;
import com.android.gallery3d.common.EntrySchema;

@Entry.Table("distributed_data_query_dft")
public class DataQueryEntry extends Entry {
    /**
     * A default of -1 marks any column the building constructor did not fill. For example, an
     * entry built from a DataQueryError leaves operation type, window type, leak count and query
     * count at -1.
     */
    @Column(Columns.EVENT_ID)
    private int mEventId = -1;

    @Column(Columns.ERROR_CODE)
    private int mErrorCode = -1;

    @Column(Columns.QUERY_TYPE)
    private int mQueryType = -1;

    @Column(Columns.OPERATION_TYPE)
    private int mOperationType = -1;

    @Column(Columns.WINDOW_TYPE)
    private int mWindowType = -1;

    @Column(Columns.LEAK_COUNT)
    private int mLeakCount = -1;

    @Column(Columns.QUERY_COUNT)
    private int mQueryCount = -1;

    public static final EntrySchema SCHEMA = new EntrySchema(
            DataQueryEntry.class);

    public interface Columns extends Entry.Columns {
        String EVENT_ID = "EventId";
        String ERROR_CODE = "ErrorCode";
        String QUERY_TYPE = "QueryType";
        String OPERATION_TYPE = "OperationType";
        String WINDOW_TYPE = "WindowType";
        String LEAK_COUNT = "LeakCount";
        String QUERY_COUNT = "QueryCount";

        String getColumns();
    }

    /**
     * Java picks the overload by the argument's static type. A DataQueryError held as a
     * DistributedError therefore lands here, and its query type stays -1.
     */
    public DataQueryEntry(DistributedError error) {
        mEventId = error.getEventId();
        mErrorCode = error.getErrorCode();
    }

    public DataQueryEntry(DataQueryError error) {
        mEventId = error.getEventId();
        mErrorCode = error.getErrorCode();
        mQueryType = error.getQueryType();
    }

    public DataQueryEntry(DataWindowOperationError error) {
        mEventId = error.getEventId();
        mErrorCode = error.getErrorCode();
        mOperationType = error.getOperationType();
        mWindowType = error.getWindowType();
    }

    public DataQueryEntry(DataWindowLeakError error) {
        mEventId = error.getEventId();
        mErrorCode = error.getErrorCode();
        mLeakCount = error.getLeakCount();
        mWindowType = error.getWindowType();
    }

    /**
     * Window query errors set only the query count, which leaves query type, operation type,
     * window type and leak count at -1.
     */
    public DataQueryEntry(DataWindowQueryError error) {
        mEventId = error.getEventId();
        mErrorCode = error.getErrorCode();
        mQueryCount = error.getQueryCount();
    }

    public int getEventId() {
        return mEventId;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getQueryType() {
        return mQueryType;
    }

    public int getOperationType() {
        return mOperationType;
    }

    public int getWindowType() {
        return mWindowType;
    }

    public int getLeakCount() {
        return mLeakCount;
    }

    public int getQueryCount() {
        return mQueryCount;
    }
}
