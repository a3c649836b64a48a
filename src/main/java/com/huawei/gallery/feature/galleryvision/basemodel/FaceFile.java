/*
 * Models one row of the face table and the static queries around it. The cursor constructor picks
 * one of three layouts by column count: a 4-column positional read, an 8-column cover read, or a
 * by-name read that treats several columns as optional. getFaces runs the full projection for a
 * hash and builds one object per row, and isAllFeaturesUpdated counts rows whose algo_version
 * differs from a given one. Landmark blobs are decoded into points by getPoints. The array getters
 * return clones, so callers cannot change the object's arrays.
 */
package com.huawei.gallery.feature.galleryvision.basemodel;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.feature.galleryvision.utils.DataConvert;
import com.huawei.gallery.media.GalleryDatabaseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class FaceFile {
    public static final String TABLE = "face";
    /**
     * Tag values kept as strings for initial, unknown and deleted states.
     */
    public static final String TAG_INIT = "-1";
    public static final String TAG_UNKNOWN = "-2";
    public static final String TAG_DELETE = "-3";
    /**
     * Content URI made by appending the table name to ProviderURI.MERGE_URI; used by getFaces and
     * isAllFeaturesUpdated.
     */
    public static final Uri URI = ProviderURI.MERGE_URI.buildUpon()
            .appendPath(TABLE).build();
    private static final String TAG = "FaceFile";
    /**
     * 18 columns; since that is neither 4 nor 8, cursors built from it always take the by-name
     * branch of the constructor.
     */
    private static final String[] PROJECTIONS = {
            ColumnName.HASH, ColumnName.FACE_ID, ColumnName.TAG_ID,
            ColumnName.SCALE_X, ColumnName.SCALE_Y, ColumnName.SCALE_WIDTH, ColumnName.SCALE_HEIGHT,
            ColumnName.LANDMARKS, ColumnName.FEATURES, ColumnName.PROB, ColumnName.FEAT_POSS,
            ColumnName.YAW, ColumnName.PITCH, ColumnName.ROLL, ColumnName.BODY_FEATURES,
            ColumnName.TOTAL_FACE, ColumnName.BEAUTY_BOUNDER, ColumnName.BEAUTY_SCORE };
    private static final int COLUMN_COUNT_FROM_FACE = 4;
    private static final int COLUMN_COUNT_FOR_COVER = 8;
    private static final int COLUMN_INDEX_DATA = 2;
    private static final int COLUMN_INDEX_LANDMARK = 3;
    private static final float DEFAULT_FEAT_POSS = -1f;
    private static final String SEPARATOR = ",";
    private String mFaceId;
    private float mScaleX;
    private float mScaleY;
    private String mHash;
    private String mGroupId;
    private String mData;
    private String mTagId;
    private Point[] mLandmarks;
    private float mScaleHeight;
    private float mScaleWidth;
    private float[] mFeatures;
    private float mProb;
    /**
     * Stays -1 whenever a cursor lacks the feat_poss column.
     */
    private float mFeatPoss = DEFAULT_FEAT_POSS;
    private float mYaw;
    private float mPitch;
    private float mRoll;
    private float[] mBodyFeatures;
    private int mTotalFace;
    /**
     * Changed only through setUpdateFace; nothing here reads it otherwise.
     */
    private boolean isUpdateFace;

    public FaceFile() {

    }

    /**
     * use for load cursor
     * @param cursor cursor
     */
    public FaceFile(Cursor cursor) {
        // Four-column cursors are read by position: hash, face id, data, then the landmark blob.
        if (cursor.getColumnCount() == COLUMN_COUNT_FROM_FACE) {
            mHash = cursor.getString(0);
            mFaceId = cursor.getString(1);
            mData = cursor.getString(COLUMN_INDEX_DATA);
            mLandmarks = getPoints(cursor.getBlob(COLUMN_INDEX_LANDMARK));
        } else if (cursor.getColumnCount() == COLUMN_COUNT_FOR_COVER) {
            mHash = cursor.getString(0);
            mFaceId = cursor.getString(1);
            mData = cursor.getString(COLUMN_INDEX_DATA);
            byte[] bytes =
                    cursor.getBlob(cursor.getColumnIndex(ColumnName.LANDMARKS));
            mLandmarks = getPoints(bytes);
            mScaleX = cursor.getFloat(cursor.getColumnIndex(ColumnName.SCALE_X));
            mScaleY = cursor.getFloat(cursor.getColumnIndex(ColumnName.SCALE_Y));
            mScaleHeight = cursor.getFloat(cursor.getColumnIndex(ColumnName.SCALE_HEIGHT));
            mScaleWidth = cursor.getFloat(cursor.getColumnIndex(ColumnName.SCALE_WIDTH));
        } else {
            // By-name branch: the columns here must be present, while the ones guarded below may
            // be absent.
            mHash = cursor.getString(cursor.getColumnIndex(ColumnName.HASH));
            mFaceId = cursor.getString(cursor.getColumnIndex(ColumnName.FACE_ID));
            mTagId = cursor.getString(cursor.getColumnIndex(ColumnName.TAG_ID));
            mScaleX = cursor.getFloat(cursor.getColumnIndex(ColumnName.SCALE_X));
            mScaleY = cursor.getFloat(cursor.getColumnIndex(ColumnName.SCALE_Y));
            mScaleHeight = cursor.getFloat(cursor.getColumnIndex(ColumnName.SCALE_HEIGHT));
            mScaleWidth = cursor.getFloat(cursor.getColumnIndex(ColumnName.SCALE_WIDTH));
            mLandmarks = getPoints(cursor.getBlob(cursor.getColumnIndex(ColumnName.LANDMARKS)));
            mFeatures = DataConvert.getFloat(cursor.getBlob(cursor.getColumnIndex(ColumnName.FEATURES)));
            mProb = cursor.getFloat(cursor.getColumnIndex(ColumnName.PROB));
            // getColumnIndex returns -1 for a missing column, so each guard leaves the field at
            // its default when the column is absent.
            if (cursor.getColumnIndex(ColumnName.FEAT_POSS) >= 0) {
                mFeatPoss =
                        cursor.getFloat(cursor.getColumnIndex(ColumnName.FEAT_POSS));
            }
            // The three angles are read only together; if any one is missing, all stay 0.
            if (cursor.getColumnIndex(ColumnName.YAW) >= 0
                    && cursor.getColumnIndex(ColumnName.PITCH) >= 0
                    && cursor.getColumnIndex(ColumnName.ROLL) >= 0) {
                mYaw = cursor.getFloat(cursor.getColumnIndex(ColumnName.YAW));
                mPitch = cursor.getFloat(cursor.getColumnIndex(ColumnName.PITCH));
                mRoll = cursor.getFloat(cursor.getColumnIndex(ColumnName.ROLL));
            }
            if (cursor.getColumnIndex(ColumnName.BODY_FEATURES) >= 0) {
                byte[] bodyFeaturesBlob =
                        cursor.getBlob(cursor.getColumnIndex(ColumnName.BODY_FEATURES));
                // A null blob leaves mBodyFeatures null, which getBodyFeatures turns into an empty
                // array.
                if (bodyFeaturesBlob != null) {
                    mBodyFeatures = DataConvert.getFloat(bodyFeaturesBlob);
                }
            }
            if (cursor.getColumnIndex(ColumnName.TOTAL_FACE) >= 0) {
                mTotalFace =
                        cursor.getInt(cursor.getColumnIndex(ColumnName.TOTAL_FACE));
            }
        }
    }

    /**
     * Both projection getters return fresh clones of the same array, so callers' edits never reach
     * PROJECTIONS.
     */
    public static final String[] getProjection() {
        return PROJECTIONS.clone();
    }

    public static String[] getFullProjection() {
        return PROJECTIONS.clone();
    }

    /**
     * Builds a new set from PROJECTIONS on each call; true only for names in the projection, so
     * for example algo_version gives false.
     */
    public static boolean hasColumn(String column) {
        return new HashSet<>(Arrays.asList(PROJECTIONS)).contains(column);
    }

    /**
     * Counts rows whose algo_version differs from the argument. For example, with algoVersion 3
     * and one row still at 2, the count is 1 and the result false; a null context also gives
     * false.
     */
    public static boolean isAllFeaturesUpdated(Context context, int algoVersion) {
        boolean ret = false;
        if (context == null) {
            GalleryLog.debug(TAG, "isAllFeatures invalid, context is null.");
            return false;
        }
        String selection = ColumnName.ALGO_VERSION + " != ?";
        String[] selectionArgs = new String[] { String.valueOf(algoVersion) };
        ContentResolver resolver = context.getContentResolver();
        int count = GalleryDatabaseUtils.queryCount(resolver, FaceFile.URI, selection, selectionArgs);
        GalleryLog.debug(TAG, "The algoversion:" + algoVersion + " still has" +
            " count:" + count);
        if (count == 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * Each point takes 8 bytes, x then y, each a 4-byte int read by DataConvert.byteArrayToInt. A
     * 32-byte blob gives 4 points; for a 20-byte one, 20/4/2 is 2 points and the last 4 bytes are
     * ignored. bytes must be non-null.
     */
    public static Point[] getPoints(byte[] bytes) {
        int size = bytes.length / 4 / 2;
        Point[] points = new Point[size];
        int index = 0;
        for (int i = 0; i < size; i++) {
            Point point = new Point();
            point.x = DataConvert.byteArrayToInt(bytes, index);
            point.y = DataConvert.byteArrayToInt(bytes, index + 4);
            points[i] = point;
            index = index + 8;
        }
        return points;
    }

    /**
     * Fills an existing object from a video face cursor: hash and group come from the arguments
     * and the rest from named columns, with features read from a column named "feature". A null
     * cursor leaves the object unchanged.
     */
    public void initWithVideoTopFeature(Cursor cursor, String videoHash,
            String groupId) {
        if (cursor == null) {
            GalleryLog.debug(TAG, "initWithVideoTopFeature cursor is null.");
            return;
        }
        this.mHash = videoHash;
        GalleryLog.debug(TAG, "initWithVideoTopFeature hash:" + mHash);
        this.mGroupId = groupId;
        mFaceId = cursor.getString(cursor.getColumnIndex(ColumnName.FACE_ID));
        mFeatures = DataConvert.getFloat(cursor.getBlob(cursor.getColumnIndex("feature")));
        mYaw = cursor.getFloat(cursor.getColumnIndex(ColumnName.YAW));
        mPitch = cursor.getFloat(cursor.getColumnIndex(ColumnName.PITCH));
        mRoll = cursor.getFloat(cursor.getColumnIndex(ColumnName.ROLL));
        mFeatPoss = cursor.getFloat(cursor.getColumnIndex(ColumnName.FEAT_POSS));
    }

    public String getHash() {
        return mHash;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public String getFaceId() {
        return mFaceId;
    }

    public void setFaceId(String faceId) {
        this.mFaceId = faceId;
    }

    public String getData() {
        return mData;
    }

    public String getTagId() {
        return mTagId;
    }

    public Point[] getLandmarks() {
        return mLandmarks.clone();
    }

    public float[] getFeatures() {
        return mFeatures.clone();
    }

    public float getFeatPoss() {
        return mFeatPoss;
    }

    public float getYaw() {
        return mYaw;
    }

    public float getPitch() {
        return mPitch;
    }

    public float getRoll() {
        return mRoll;
    }

    public float[] getBodyFeatures() {
        // Returns an empty array rather than null when no body features were loaded.
        if (mBodyFeatures == null) {
            return new float[0];
        }
        return mBodyFeatures.clone();
    }

    public int getTotalFace() {
        return mTotalFace;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public float getScaleHeight() {
        return mScaleHeight;
    }

    public void setScaleHeight(float mScaleHeight) {
        this.mScaleHeight = mScaleHeight;
    }

    public float getScaleWidth() {
        return mScaleWidth;
    }

    public void setScaleWidth(float mScaleWidth) {
        this.mScaleWidth = mScaleWidth;
    }

    public boolean isUpdateFace() {
        return isUpdateFace;
    }

    public void setUpdateFace(boolean updateFace) {
        isUpdateFace = updateFace;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // Only scalar fields are printed; the arrays, tag id, data and group id are left out.
        result.append("mScaleX=").append(mScaleX).append(SEPARATOR)
                .append("mScaleY=").append(mScaleY).append(SEPARATOR)
                .append("mHash=").append(mHash).append(SEPARATOR)
                .append("mFaceId=").append(mFaceId).append(SEPARATOR)
                .append("mProb=").append(mProb).append(SEPARATOR)
                .append("mTotalFace=").append(mTotalFace).append(SEPARATOR)
                .append("mYaw=").append(mYaw).append(SEPARATOR)
                .append("mPitch=").append(mPitch).append(SEPARATOR)
                .append("mRoll=").append(mRoll).append(SEPARATOR)
                .append("mFeatPoss=").append(mFeatPoss);
        return result.toString();
    }

    /**
     * Returns an empty list without querying for a null or empty hash. try-with-resources closes
     * the cursor, and a null cursor also yields an empty list.
     */
    public static List<FaceFile> getFaces(String hash) {
        List<FaceFile> faces = new ArrayList<>();
        if (TextUtils.isEmpty(hash)) {
            return faces;
        }
        String where = ColumnName.HASH + "=? " ;
        String[] whereArgs = new String[] { hash };
        try (Cursor mCursor = GalleryDatabaseUtils.query(URI,
                PROJECTIONS, where, whereArgs, null); ) {
            while (mCursor != null && mCursor.moveToNext()) {
                FaceFile innerFace = new FaceFile(mCursor);
                faces.add(innerFace);
            }
        }
        return faces;
    }

    /**
     * Column names of the face table, including some, such as user_operation, algo_version and
     * face_data_status, that are not in PROJECTIONS.
     */
    public interface ColumnName {
        String HASH = "hash";
        String FACE_ID = "face_id";
        String TAG_ID = "tag_id";
        String SCALE_X = "scale_x";
        String SCALE_Y = "scale_y";
        String SCALE_WIDTH = "scale_width";
        String SCALE_HEIGHT = "scale_height";
        String LANDMARKS = "landmarks";
        String FEATURES = "features";
        String USER_OPERATION = "user_operation";
        String PROB = "prob";
        String FEAT_POSS = "feat_poss";
        String YAW = "yaw";
        String PITCH = "pitch";
        String ROLL = "roll";
        String BODY_FEATURES = "body_features";
        String TOTAL_FACE = "total_face";
        String BEAUTY_BOUNDER = "beauty_bounder";
        String BEAUTY_SCORE = "beauty_score";
        String ALGO_VERSION = "algo_version";
        String FACE_DATA_STATUS = "face_data_status";
    }
}
