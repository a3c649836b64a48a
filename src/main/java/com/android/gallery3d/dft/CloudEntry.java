/*
 * Maps one diagnostic event to a row of dft_cloud_record through the annotation-driven
 * EntrySchema, whose SCHEMA also supplies the table name used by the utility and the helper. The
 * five-argument constructor fills in a new pending event and computes the stored duplicate hash
 * from its day, expand text and type.
 */
package com.android.gallery3d.dft;

import com.android.gallery3d.common.Entry;
import com.android.gallery3d.common.EntrySchema;

/**
 * Used to record diagnosis information of DFT cloud gallery
 *
 */
@Entry.Table("dft_cloud_record")
public class CloudEntry extends Entry {
    public interface Columns extends Entry.Columns {
        String DAT_MODE = "day_mode";
        String CODE = "code";
        String TYPE = "type";
        String CREATE_DATE = "create_date";
        String EXPAND = "expand";
        String ISREPORTED = "is_reported";
        String REPORT_DATE = "report_date";
        String HASH = "hash";
    }

    /**
     * Positions in the select list of CloudDftUtil's report query, in order: code, type,
     * create_date, expand, hash.
     */
    public static final int INDEX_CODE = 0;

    public static final int INDEX_TYPE = 1;

    public static final int INDEX_CREATE_DATE = 2;

    public static final int INDEX_EXPAND = 3;

    public static final int INDEX_HASH = 4;

    private static final int NUMBER_VALUE = 31;

    public static final EntrySchema SCHEMA = new EntrySchema(CloudEntry.class);

    @Entry.Column(Columns.TYPE) public int type;

    @Entry.Column(Columns.CODE) public int code;

    @Entry.Column(Columns.CREATE_DATE) public long createDate;

    @Entry.Column(Columns.DAT_MODE) public String dayMode;

    @Entry.Column(Columns.EXPAND) public String expand;

    @Entry.Column(Columns.ISREPORTED) public int isReported;

    @Entry.Column(Columns.REPORT_DATE) public long reportDate;

    @Entry.Column(Columns.HASH) public int hash;

    public CloudEntry() {
    }

    public CloudEntry(int type, int code, long time, String dayMode, String expand) {
        this.type = type;
        this.code = code;
        this.createDate = time;
        this.dayMode = dayMode;
        this.expand = expand;
        isReported = CloudDftUtil.UNREPORTED;
        // String concatenation turns a null expand into the text null, and int overflow wraps, so
        // the same inputs always give the same value; code is not part of this hash, so lookups
        // also filter on code.
        hash = (this.dayMode + this.expand).hashCode() * NUMBER_VALUE + type;
    }

    @Override
    public String toString() {
        return "_id: " + id + ", type:" + type + ", code:" + code
                + ", exand:" + expand + ", report_Date:"
                + reportDate + ", is_Reported:" + isReported + ", create_Date:"
                + createDate + ", ";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!(o instanceof CloudEntry)) {
            return false;
        }
        CloudEntry data = (CloudEntry) o;
        // Equality ignores id, day, stored hash and status, so copies of the same event from
        // different days compare equal.
        return type == data.type && code == data.code
                && (expand == null ? data.expand == null : expand.equals(data.expand));
    }

    @Override
    public int hashCode() {
        // Built only from the fields that equals compares.
        int hash = String.valueOf(this.expand).hashCode() * NUMBER_VALUE + code;
        // Computes ((hash of expand × 31) + code) × 31 + type; this differs from the stored hash
        // field, which includes the day but not the code.
        return hash * NUMBER_VALUE + type;
    }
}
