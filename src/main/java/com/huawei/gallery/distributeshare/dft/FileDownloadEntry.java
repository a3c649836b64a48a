/*
 * Turns a soft-link creation error or a file download error into one row of the
 * distributed_file_download_dft table. Each constructor copies only the values its source carries,
 * so columns the source lacks keep the -1 default. A row built from a FileDownloadError, for
 * example, has OperationType and CreateCount of -1. SCHEMA is built once from this class, and the
 * Columns constants repeat the annotated column names.
 */
package com.huawei.gallery.distributeshare.dft;

import com.android.gallery3d.common.Entry;
import com.android.gallery3d.common.EntrySchema;

@Entry.Table("distributed_file_download_dft")
public class FileDownloadEntry extends Entry {
    @Entry.Column("EventId")
    private int mEventId = -1;
    @Entry.Column("ErrorCode")
    private int mErrorCode = -1;
    @Entry.Column("OperationType")
    private int mOperationType = -1;
    @Entry.Column("CreateCount")
    private int mCreateCount = -1;
    @Entry.Column("FileSize")
    private int mFileSize = -1;

    public static final EntrySchema SCHEMA = new EntrySchema(FileDownloadEntry.class);

    public FileDownloadEntry(CreateSoftLinkError error) {
        this.mEventId = error.getEventId();
        this.mErrorCode = error.getErrorCode();
        this.mOperationType = error.getOperationCode();
        this.mCreateCount = error.getCreateCount();
    }

    /**
     * Leaves OperationType and CreateCount at -1, while a soft-link error leaves FileSize at -1
     * instead.
     */
    public FileDownloadEntry(FileDownloadError error) {
        this.mEventId = error.getEventId();
        this.mErrorCode = error.getErrorCode();
        this.mFileSize = error.getFileSize();
    }

    public int getEventId() {
        return this.mEventId;
    }

    public int getErrorCode() {
        return this.mErrorCode;
    }

    public int getOperationType() {
        return this.mOperationType;
    }

    public int getCreateCount() {
        return this.mCreateCount;
    }

    public int getFileSize() {
        return this.mFileSize;
    }

    public interface Columns extends Entry.Columns {
        String EVENT_ID = "EventId";
        String ERROR_CODE = "ErrorCode";
        String OPERATION_TYPE = "OperationType";
        String CREATE_COUNT = "CreateCount";
        String FILE_SIZE = "FileSize";

        String getColumns();
    }
}
