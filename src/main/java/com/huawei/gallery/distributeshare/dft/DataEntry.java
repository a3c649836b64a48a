/*
 * Maps distributed data errors onto one row of the distributed_data_dft table. Each constructor
 * copies the event id and error code, plus whatever fields its error type carries. Every column a
 * constructor leaves untouched keeps -1, the same value as Constants.DEFAULT, so an unset column
 * can be told apart from a real zero count. The getters return the stored values unchanged.
 */
package com.huawei.gallery.distributeshare.dft;

import com.android.gallery3d.common.Entry;
import com.android.gallery3d.common.EntrySchema;

@Entry.Table("distributed_data_dft")
public class DataEntry extends Entry {
    /**
     * Every column starts at -1 and is overwritten only by the constructor that matches the error
     * type.
     */
    @Column(Columns.EVENT_ID)
    private int mEventId = -1;

    @Column(Columns.ERROR_CODE)
    private int mErrorCde = -1;

    @Column(Columns.UPDATE_COUNT)
    private int mUpdateCount = -1;

    @Column(Columns.OPERATION_TYPE)
    private int mOperationType = -1;

    @Column(Columns.DATA_TYPE)
    private int mDataType = -1;

    @Column(Columns.SCENE_CODE)
    private int mSceneCode = -1;

    @Column(Columns.ALBUM_DIFF_COUNT)
    private int mAlbumDiffCount = -1;

    @Column(Columns.FILE_DIFF_COUNT)
    private int mFileDiffCount = -1;

    public static final EntrySchema SCHEMA = new EntrySchema(
            DataEntry.class);

    /**
     * Holds the column names used in the annotations above; renaming one changes the stored column
     * name.
     */
    public interface Columns extends Entry.Columns {
        String EVENT_ID = "EventId";
        String ERROR_CODE = "ErrorCode";
        String UPDATE_COUNT = "UpdateCount";
        String OPERATION_TYPE = "OperationType";
        String DATA_TYPE = "DataType";
        String SCENE_CODE = "SceneCode";
        String ALBUM_DIFF_COUNT = "AlbumDiffCount";
        String FILE_DIFF_COUNT = "FileDiffCount";

        String getColumns();
    }

    /**
     * Generic form that sets only the event id and error code. Java picks overloads by static
     * type, so a subclass held as DistributedError lands here and its extra fields stay -1.
     */
    public DataEntry(DistributedError error) {
        mEventId = error.getEventId();
        mErrorCde = error.getErrorCode();
    }

    public DataEntry(DataSyncError error) {
        mEventId = error.getEventId();
        mErrorCde = error.getErrorCode();
        mOperationType = error.getOperationType();
    }

    /**
     * Write errors fill the most columns: update count, operation type and data type. The scene
     * code and both diff counts stay -1.
     */
    public DataEntry(DataWriteError error) {
        mEventId = error.getEventId();
        mErrorCde = error.getErrorCode();
        mUpdateCount = error.getUpdateCount();
        mOperationType = error.getOperationType();
        mDataType = error.getDataType();
    }

    public DataEntry(DataClearError error) {
        mEventId = error.getEventId();
        mErrorCde = error.getErrorCode();
        mSceneCode = error.getSceneCode();
    }

    public DataEntry(DataWrongError error) {
        mEventId = error.getEventId();
        mErrorCde = error.getErrorCode();
        mAlbumDiffCount = error.getAlbumDiffCount();
        mFileDiffCount = error.getFileDiffCount();
    }

    public DataEntry(DataListenerRegisterError error) {
        mEventId = error.getEventId();
        mErrorCde = error.getErrorCode();
        mOperationType = error.getOperationType();
    }

    public int getEventId() {
        return mEventId;
    }

    public int getErrorCode() {
        return mErrorCde;
    }

    public int getUpdateCount() {
        return mUpdateCount;
    }

    public int getOperationType() {
        return mOperationType;
    }

    public int getDataType() {
        return mDataType;
    }

    public int getSceneCode() {
        return mSceneCode;
    }

    public int getAlbumDiffCount() {
        return mAlbumDiffCount;
    }

    public int getFileDiffCount() {
        return mFileDiffCount;
    }
}
