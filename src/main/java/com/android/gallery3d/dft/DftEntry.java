/*
 * Maps one dftrecord row, a decode failure of an image or video file, to SQLite through
 * EntrySchema and the Column annotations. Equality and hashing use only the file path, error code
 * and ioError. Two records that differ only in mime type, type or dates therefore count as equal.
 */
package com.android.gallery3d.dft;

import com.android.gallery3d.common.Entry;
import com.android.gallery3d.common.EntrySchema;

@Entry.Table("dftrecord")
public class DftEntry extends Entry {
    private static final int HASH_CODE_MODULUS = 31;
    
    /**
     * DftUtil uses this schema, built from this class's annotated fields, for the table name,
     * projection, insertOrReplace and cursorToObject.
     */
    public static final EntrySchema SCHEMA = new EntrySchema(DftEntry.class);
    
    /**
     * Indexed; DftUtil's duplicate lookup filters on this column together with code and mime type.
     */
    @Entry.Column(indexed = true, value = Columns.FILEPATH)
    public String filePath;
    
    @Entry.Column(Columns.POSTFIX)
    public String postfix;
    
    @Entry.Column(Columns.MIMETYPE)
    public String mimeType;
    
    @Entry.Column(Columns.IOERROR)
    public int ioError;
    
    @Entry.Column(Columns.REPORTDATE)
    public long reportDate;

    @Entry.Column(Columns.ISREPORTED)
    public boolean isReported;
    
    @Entry.Column(Columns.CREATEDATE)
    public String createDate;
    
    @Entry.Column(Columns.CODE)
    public int code;
    
    @Entry.Column(Columns.TYPE)
    public int type;

    @Override
    public String toString() {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("_id: " + id + ", filePath: " + filePath
                + ", postfix:" + postfix + ", mimeType:" + mimeType
                + ", ioError:" + ioError + ", reportDate:" + reportDate
                + ", isReported:" + isReported + ", createDate:" + createDate
                + ", code:" + code);
        return sBuilder.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!(o instanceof DftEntry)) {
            return false;
        }

        // filePath must be non-null here, because it is dereferenced without a check.
        DftEntry other = (DftEntry) o;
        if (code != other.code) {
            return false;
        }
        if (ioError != other.ioError) {
            return false;
        }
        return filePath.equals(other.filePath);
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields that equals compares, so equal entries hash alike; e.g. path
        // hash h, code 4 and ioError 4 give (31h+4)*31+4 = 961h+128, wrapping on int overflow.
        int result = filePath.hashCode();
        result = HASH_CODE_MODULUS * result + code;
        result = HASH_CODE_MODULUS * result + ioError;
        return result;
    }
    
    /**
     * These names feed both the annotations above and DftUtil's hand-written SQL, so changing one
     * alters the schema and those queries together.
     */
    public interface Columns extends Entry.Columns {
        String FILEPATH = "filepath";
        String POSTFIX = "postfix";
        String MIMETYPE = "mimetype";
        String IOERROR = "ioerror";
        String REPORTDATE = "reportdate";
        String ISREPORTED = "isreported";
        String CREATEDATE = "createdate";
        String CODE = "code";
        String TYPE = "type";
    }
}
