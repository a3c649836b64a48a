/*
 * Builds rows of the distributed_statics_dft table from four kinds of statistics holders, one
 * constructor per kind. Each constructor stamps its own fixed event id and copies only the fields
 * its holder has, and every other column stays -1. A row from DataQueryStatics, for example, fills
 * EventId, QueryCount, TimeCost and LocalDeviceType, and leaves DownloadCount, CreateCount,
 * FileSize, RemoteDeviceType and ThumbType at -1. SCHEMA is derived once from the class, and the
 * Columns constants mirror the annotated names.
 */
package com.huawei.gallery.distributeshare.dft;

import com.android.gallery3d.common.Entry;
import com.android.gallery3d.common.EntrySchema;

@Entry.Table("distributed_statics_dft")
public class StaticsEntry extends Entry {
    @Entry.Column("DownloadCount")
    private int mDownloadCount = -1;
    @Entry.Column("EventId")
    private int mEventId = -1;
    @Entry.Column("CreateCount")
    private int mCreateCount = -1;
    @Entry.Column("QueryCount")
    private int mQueryCount = -1;
    @Entry.Column("FileSize")
    private int mFileSize = -1;
    @Entry.Column("TimeCost")
    private int mTimeCost = -1;
    @Entry.Column("LocalDeviceType")
    private int mLocalDeviceType = -1;
    @Entry.Column("RemoteDeviceType")
    private int mRemoteDeviceType = -1;
    @Entry.Column("ThumbType")
    private int mThumbType = -1;

    public static final EntrySchema SCHEMA = new EntrySchema(StaticsEntry.class);

    /**
     * Leaves every column at -1, including EventId.
     */
    public StaticsEntry() {}

    public StaticsEntry(ThumbDownloadStatics statics) {
        // Each constructor writes a different fixed event id, so rows of the four kinds carry
        // distinct event ids in the shared table.
        this.mEventId = 950013018;
        this.mDownloadCount = statics.getDownloadCount();
        this.mTimeCost = statics.getTimeCost();
        this.mLocalDeviceType = statics.getLocalDeviceType();
        this.mRemoteDeviceType = statics.getRemoteDeviceType();
        this.mThumbType = statics.getThumbType();
    }

    /**
     * This source has no thumb type or download count, so those columns stay -1.
     */
    public StaticsEntry(CreateSoftLinkStatics statics) {
        this.mEventId = 950013019;
        this.mCreateCount = statics.getCreateCount();
        this.mTimeCost = statics.getTimeCost();
        this.mLocalDeviceType = statics.getLocalDeviceType();
        this.mRemoteDeviceType = statics.getRemoteDeviceType();
    }

    /**
     * Only this constructor fills FileSize.
     */
    public StaticsEntry(FileDownloadStatics statics) {
        this.mEventId = 950013020;
        this.mFileSize = statics.getFileSize();
        this.mTimeCost = statics.getTimeCost();
        this.mLocalDeviceType = statics.getLocalDeviceType();
        this.mRemoteDeviceType = statics.getRemoteDeviceType();
    }

    /**
     * This is the only source without a remote device type, so RemoteDeviceType stays -1 for query
     * rows.
     */
    public StaticsEntry(DataQueryStatics statics) {
        this.mEventId = 950013021;
        this.mQueryCount = statics.getQueryCount();
        this.mTimeCost = statics.getTimeCost();
        this.mLocalDeviceType = statics.getLocalDeviceType();
    }

    public int getEventId() {
        return this.mEventId;
    }

    public int getDownloadCount() {
        return this.mDownloadCount;
    }

    public int getCreateCount() {
        return this.mCreateCount;
    }

    public int getQueryCount() {
        return this.mQueryCount;
    }

    public int getTimeCost() {
        return this.mTimeCost;
    }

    public int getFileSize() {
        return this.mFileSize;
    }

    public int getLocalDeviceType() {
        return this.mLocalDeviceType;
    }

    public int getRemoteDeviceType() {
        return this.mRemoteDeviceType;
    }

    public int getThumbType() {
        return this.mThumbType;
    }

    public interface Columns extends Entry.Columns {
        String EVENT_ID = "EventId";
        String DOWNLOAD_COUNT = "DownloadCount";
        String CREATE_COUNT = "CreateCount";
        String QUERY_COUNT = "QueryCount";
        String TIME_COST = "TimeCost";
        String FILE_SIZE = "FileSize";
        String LOCAL_DEVICE_TYPE = "LocalDeviceType";
        String REMOTE_DEVICE_TYPE = "RemoteDeviceType";
        String THUMB_TYPE = "ThumbType";

        String getColumns();
    }
}
