/*
 * Records one thumbnail download error as a row of the distributed_thumb_download_dft table. The
 * single constructor fills every column from its arguments plus a fixed event id, so no column of
 * a built row keeps its -1 default. SCHEMA is derived once from this class's annotations.
 */
package com.huawei.gallery.distributeshare.dft;

import com.android.gallery3d.common.Entry;
import com.android.gallery3d.common.EntrySchema;

@Entry.Table("distributed_thumb_download_dft")
public class ThumbDownloadEntry extends Entry {
    @Entry.Column("EventId")
    private int mEventId = -1;
    /**
     * Stored in the ErrorCode column and returned by getErrorCode.
     */
    @Entry.Column("ErrorCode")
    private int mErrorCde = -1;
    @Entry.Column("ThumbType")
    private int mThumbType = -1;
    @Entry.Column("DownloadCount")
    private int mDownloadCount = -1;
    /**
     * Stored in the DownloadPriority column, which the Columns interface names DOWNLOAD_PRIORITY.
     */
    @Entry.Column("DownloadPriority")
    private int mPriority = -1;

    public static final EntrySchema SCHEMA = new EntrySchema(ThumbDownloadEntry.class);

    public ThumbDownloadEntry(int errorCode, int thumbType, int downloadCount, int priority) {
        this.mEventId = 950013010;
        this.mErrorCde = errorCode;
        this.mThumbType = thumbType;
        this.mDownloadCount = downloadCount;
        this.mPriority = priority;
    }

    public int getEventId() {
        return this.mEventId;
    }

    public int getErrorCode() {
        return this.mErrorCde;
    }

    public int getThumbType() {
        return this.mThumbType;
    }

    public int getDownloadCount() {
        return this.mDownloadCount;
    }

    public int getPriority() {
        return this.mPriority;
    }

    public interface Columns extends Entry.Columns {
        String EVENT_ID = "EventId";
        String ERROR_CODE = "ErrorCode";
        String THUMB_TYPE = "ThumbType";
        String DOWNLOAD_COUNT = "DownloadCount";
        String DOWNLOAD_PRIORITY = "DownloadPriority";

        String getColumns();
    }
}
