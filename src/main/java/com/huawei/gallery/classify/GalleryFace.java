/*
 * Maps rows of the merge_face table to GalleryFace objects and back, and converts faces to and
 * from the JSON payload used for cloud sync. A face can be built from a database cursor, from a
 * cloud SyncData record (parsed by getExpandInfo), from SmartFileData whose pixel box is
 * normalized against the photo's stored resolution, or from a bare RectF used for on-screen
 * ordering. getValues yields the full local row and getExpandValues the cloud subset, and
 * isSameWithCloud compares a face with a cloud payload field by field. Static helpers page through
 * the table with an offset,count limit parameter, stopping when a page comes back short, and
 * collect faces, sync LocalIds or QueryResults. FaceFileComparator orders faces by one edge of
 * their box, using the RectF when both faces have one.
 */
package com.huawei.gallery.classify;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.SmartFileData;
import com.huawei.android.hicloud.sync.bean.QueryResult;
import com.huawei.android.hicloud.sync.exception.SyncAplicationException;
import com.huawei.android.hicloud.sync.service.aidl.LocalId;
import com.huawei.android.hicloud.sync.service.aidl.SyncData;
import com.huawei.gallery.feature.galleryvision.basemodel.FaceFile;
import com.huawei.gallery.media.DataBaseConstant;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One face in a photo, with its box stored as fractions of the photo size; the static methods act
 * on the whole merge_face table.
 */
public class GalleryFace implements DataBaseConstant {
    /**
     * Sentinel tag ids. hasValidTagId treats TAG_INIT and TAG_UNKNOWN as having no valid tag,
     * while any other value, TAG_DELETE included, counts as valid.
     */
    public static final String TAG_INIT = "-1";
    public static final String TAG_UNKNOWN = "-2";
    public static final String TAG_DELETE = "-3";

    public static final String TABLE = "merge_face";
    /**
     * Built by appending the table name to MergedMedia.URI. Every read and write of face rows here
     * goes through it; only the resolution lookups and isCloudGalleryFace query the gallery media
     * table instead.
     */
    public static final Uri URI = MergedMedia.URI
            .buildUpon().appendPath(TABLE).build();

    private static final MyPrinter LOG =
            new MyPrinter(LogTags.getCloudFaceTag("GalleryFace"));

    /**
     * Page size for queryLocalId; queryFaceMap and queryResults use 500-row pages instead.
     */
    private static final int QUERY_LIMIT = 10000;
    /**
     * Sort clause for getFacesRectf, which puts the largest normalized face area (width times
     * height) first.
     */
    private static final String ORDER_BY_FACE_AREA_DECREASE = "scale_width*scale_height DESC";
    /**
     * Number of comma-separated parts that isValidBeautyBounder requires.
     */
    private static final int BEAUTY_BOUNDER_LENGTH = 4;

    /**
     * SQL check that a column item is synced.
     */
    public static final String SYNCED_ITEM_CLAUSE = PhotoShareUtils.columnValueValid(ColumnName.UNIQUE_ID);
    /**
     * Selections on is_cloud: the first matches rows marked as cloud items (value 1), the second
     * matches every other value.
     */
    public static final String SELECTION_CLOUD = ColumnName.IS_CLOUD + " = 1";
    public static final String SELECTION_DELETE_CLOUD = ColumnName.IS_CLOUD + " != 1";

    /**
     * Minimal projection for queryLocalId; buildLocalId reads exactly these two columns by name.
     */
    public static final String[] LOCAL_PROJECTIONS =
            new String[]{
                    ColumnName.ID,
                    ColumnName.DIRTY
            };

    /**
     * Column positions within FACE_PROJECTIONS, read by index in getFacesRectf: hash 0, face_id 1,
     * scale_x 2, scale_y 3, scale_width 4, scale_height 5. Reordering FACE_PROJECTIONS would shift
     * which values form each rectangle.
     */
    private static final int SCALE_WIDTH = 4;
    private static final int SCALE_HEIGHT = 5;
    private static final int SCALE_X_INDEX = 2;
    private static final int SCALE_Y_INDEX = 3;

    /**
     * Describes a string lookup of the hash column on URI, for callers of GalleryDatabaseUtils.
     */
    public static final GalleryDatabaseUtils.QueryContent<String> HASH_QUERY_CONTENT =
            new GalleryDatabaseUtils.StringQueryContent(URI, ColumnName.HASH);

    /**
     * Position-only projection used by both getFaces(Context, String) and getFacesRectf. The
     * cursor constructor fills only these fields, so a face built from it keeps mId at -1.
     */
    static final String[] FACE_PROJECTIONS =
            new String[]{
                    ColumnName.HASH,
                    ColumnName.FACE_ID,
                    ColumnName.SCALE_X,
                    ColumnName.SCALE_Y,
                    ColumnName.SCALE_WIDTH,
                    ColumnName.SCALE_HEIGHT,
                    ColumnName.TAG_ID
            };

    /**
     * Full-row projection used by the paged queries. buildExpandInfo looks each of its columns up
     * by name, so every column it reads must stay listed here.
     */
    static final String[] PROJECTIONS =
            new String[]{
                    ColumnName.ID,
                    ColumnName.UNIQUE_ID,
                    ColumnName.IS_CLOUD,
                    ColumnName.DIRTY,
                    ColumnName.IS_COVER,
                    ColumnName.HASH,
                    ColumnName.FACE_ID,
                    ColumnName.TAG_ID,
                    ColumnName.SCALE_X,
                    ColumnName.SCALE_Y,
                    ColumnName.SCALE_WIDTH,
                    ColumnName.SCALE_HEIGHT,
                    ColumnName.LANDMARKS,
                    ColumnName.FEATURES,
                    ColumnName.USER_OPERATION,
                    ColumnName.ALGOVERSION,
                    ColumnName.PROB,
                    ColumnName.TOTAL_FACE,
                    ColumnName.PHOTO_TYPE,
                    ColumnName.BEAUTY_BOUNDER,
                    ColumnName.BEAUTY_SCORE,
                    ColumnName.FILE_TYPE,
                    ColumnName.COVER_USER_OPERATION,
            };

    /**
     * Column name constants for the merge_face table.
     */
    public interface ColumnName {
        String ID = "_id";

        /**
         * Cloud-side identifier. The SyncData guid is stored here, and SYNCED_ITEM_CLAUSE tests
         * this column.
         */
        String UNIQUE_ID = "unique_id";
        /**
         * Whether item is cloud item. Cloud item value: 1.
         */
        String IS_CLOUD = "is_cloud";
        /**
         * Sync state. buildLocalId reports a row as dirty only when this holds 2, while faces
         * built from SmartFileData start at 1.
         */
        String DIRTY = "dirty";

        String IS_COVER = "is_cover";

        String HASH = "hash";
        String FACE_ID = "face_id";

        /**
         * Holds a tag id, which may be one of the TAG_ sentinels above.
         */
        String TAG_ID = "tag_id";

        String SCALE_X = "scale_x";
        String SCALE_Y = "scale_y";
        String SCALE_WIDTH = "scale_width";
        String SCALE_HEIGHT = "scale_height";

        String LANDMARKS = "landmarks";
        String FEATURES = "features";

        String USER_OPERATION = "user_operation";
        String ALGOVERSION = "algo_version";
        String PROB = "prob";
        String TOTAL_FACE = "total_face";
        String PHOTO_TYPE = "photo_type";
        /**
         * getValues and getExpandValues write this column and beauty_score only when
         * FaceFile.hasColumn reports beauty_bounder.
         */
        String BEAUTY_BOUNDER = "beauty_bounder";
        String BEAUTY_SCORE = "beauty_score";
        String FILE_TYPE = "file_type";
        String COVER_USER_OPERATION = "cover_user_operation";

    }

    /**
     * Row _id, or -1 when the face was not read from a cursor row containing _id. getValues omits
     * _id in that case, and the instance update methods select on this value.
     */
    int mId = -1;
    String mUniqueId;
    /**
     * Whether item is cloud item. Cloud item value: 1.
     */
    int mIsCloud;
    int mDirty;
    int mIsCover;
    String mHash;
    String mFaceId;
    String mTagId;
    /**
     * The box is given as fractions of the photo's width and height; mScaleX and mScaleY are its
     * top-left corner.
     */
    float mScaleX;
    float mScaleY;
    float mScaleWidth;
    float mScaleHeight;
    int mUserOperation;
    String mAlgoVersion;
    int mTotalFace;
    int mPhotoType;
    String mBeautyBounder;
    float mBeautyScore;
    int mFileType;
    int mCoverUserOperation;
    /**
     * Set only by the RectF constructor. FaceFileComparator uses its edges instead of the scale
     * fields when both faces have one.
     */
    RectF mFaceRectF;

    /**
     * Reads only the columns the cursor actually carries, so it works with any of the projections
     * above. It reads the current row and never moves the cursor. Column names fall through three
     * switch methods in turn, and unknown names are ignored. A null cursor leaves every field at
     * its default, including mId of -1.
     */
    public GalleryFace(final Cursor cursor) {
        if (cursor == null) {
            return;
        }
        int columnCount = cursor.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            String columnName = cursor.getColumnName(i);
            switch (columnName) {
                case ColumnName.ID:
                    mId = cursor.getInt(i);
                    break;
                case ColumnName.UNIQUE_ID:
                    mUniqueId = cursor.getString(i);
                    break;
                case ColumnName.IS_CLOUD:
                    mIsCloud = cursor.getInt(i);
                    break;
                case ColumnName.DIRTY:
                    mDirty = cursor.getInt(i);
                    break;
                case ColumnName.HASH:
                    mHash = cursor.getString(i);
                    break;
                case ColumnName.FACE_ID:
                    mFaceId = cursor.getString(i);
                    break;
                case ColumnName.TAG_ID:
                    mTagId = cursor.getString(i);
                    break;
                default:
                    otherCases(columnName, cursor, i);
                    break;
            }
        }
    }

    /**
     * Used while upgrading the SQLite database.
     *
     * @param smartFileData SmartFileData
     * @param db            SQLiteDatabase
     */
    public GalleryFace(SmartFileData smartFileData, SQLiteDatabase db) {
        // Builds a new cloud face marked dirty. Its box starts as the whole photo (0,0,1,1), and
        // setFacePosByResolution replaces it once the photo's resolution is found. The resolution
        // is read from the gallery_media table of the supplied database rather than through a
        // content provider. If no usable resolution is found, the whole-photo box stays.
        if (smartFileData == null || db == null) {
            return;
        }
        this.mHash = smartFileData.getHash();
        this.mTagId = smartFileData.getTagId();
        // The raw face id from SmartFileData is converted by GalleryFaceUtils.getSmartFaceId
        // before it is stored.
        this.mFaceId = GalleryFaceUtils.getSmartFaceId(smartFileData.getFaceId());
        this.mDirty = 1;
        this.mIsCloud = 1;
        this.mScaleX = 0.0f;
        this.mScaleY = 0.0f;
        this.mScaleWidth = 1.0f;
        this.mScaleHeight = 1.0f;
        String resolution = getResolutionByHashDatabaseUpgrade(mHash, db);
        setFacePosByResolution(this, resolution, smartFileData);
        this.mTotalFace = 0;

    }

    public GalleryFace(SmartFileData smartFileData) {
        // Same steps as the database-upgrade constructor, but the resolution lookup goes through
        // the GalleryMedia content URI using the context from GalleryUtils.
        if (smartFileData == null) {
            return;
        }
        this.mHash = smartFileData.getHash();
        this.mTagId = smartFileData.getTagId();
        this.mFaceId = GalleryFaceUtils.getSmartFaceId(smartFileData.getFaceId());
        this.mDirty = 1;
        this.mIsCloud = 1;
        this.mScaleX = 0.0f;
        this.mScaleY = 0.0f;
        this.mScaleWidth = 1.0f;
        this.mScaleHeight = 1.0f;
        String resolution = getResolutionByHash(mHash);
        setFacePosByResolution(this, resolution, smartFileData);
        this.mTotalFace = 0;

    }

    public GalleryFace(SyncData syncData) {
        // The guid becomes mUniqueId and the JSON from getData is parsed by getExpandInfo. Each
        // field is set only when its key is present, so a missing key leaves the default: null for
        // strings, zero for numbers, -1 for mId.
        if (syncData == null) {
            return;
        }
        mUniqueId = syncData.getGuid();
        mIsCloud = 1;
        ContentValues data = getExpandInfo(syncData.getData());
        if (data.containsKey(ColumnName.TAG_ID)) {
            mTagId = data.getAsString(ColumnName.TAG_ID);
        }
        if (data.containsKey(ColumnName.HASH)) {
            mHash = data.getAsString(ColumnName.HASH);
        }
        if (data.containsKey(ColumnName.FACE_ID)) {
            // getExpandInfo stores face_id as an integer, and getAsString turns it back into
            // decimal text, so 3 becomes "3".
            mFaceId = data.getAsString(ColumnName.FACE_ID);
        }
        if (data.containsKey(ColumnName.SCALE_X)) {
            // getExpandInfo stores the scale values as doubles, and getAsFloat narrows them back
            // to float.
            mScaleX = data.getAsFloat(ColumnName.SCALE_X);
        }
        if (data.containsKey(ColumnName.SCALE_Y)) {
            mScaleY = data.getAsFloat(ColumnName.SCALE_Y);
        }
        if (data.containsKey(ColumnName.SCALE_WIDTH)) {
            mScaleWidth = data.getAsFloat(ColumnName.SCALE_WIDTH);
        }
        if (data.containsKey(ColumnName.SCALE_HEIGHT)) {
            mScaleHeight = data.getAsFloat(ColumnName.SCALE_HEIGHT);
        }
        if (data.containsKey(ColumnName.IS_COVER)) {
            // getExpandInfo keeps is_cover as text, and getAsInteger parses it back into a number
            // here.
            mIsCover = data.getAsInteger(ColumnName.IS_COVER);
        }
        if (data.containsKey(ColumnName.ALGOVERSION)) {
            mAlgoVersion = data.getAsString(ColumnName.ALGOVERSION);
        }
        if (data.containsKey(ColumnName.USER_OPERATION)) {
            mUserOperation = data.getAsInteger(ColumnName.USER_OPERATION);
        }
        if (data.containsKey(ColumnName.PHOTO_TYPE)) {
            mPhotoType = data.getAsInteger(ColumnName.PHOTO_TYPE);
        }

        if (data.containsKey(ColumnName.TOTAL_FACE)) {
            mTotalFace = data.getAsInteger(ColumnName.TOTAL_FACE);
        }
        // Beauty fields are copied only under the same FaceFile.hasColumn check that getValues
        // uses when writing them.
        if (FaceFile.hasColumn(ColumnName.BEAUTY_BOUNDER)) {
            initPortraitCoverInfo(data);
        }
        if (data.containsKey(ColumnName.COVER_USER_OPERATION)) {
            mCoverUserOperation = data.getAsInteger(ColumnName.COVER_USER_OPERATION);
        }
    }

    /**
     * Builds a face holding only an id and an on-screen rectangle, for ordering with
     * FaceFileComparator. All scale fields stay zero.
     */
    public GalleryFace(String id, RectF rect) {
        mFaceId = id;
        mFaceRectF = rect;
    }

    /**
     * Second stage of the cursor column dispatch, covering cover, scale and classification
     * columns; any other name goes on to otherSecondCases.
     */
    private void otherCases(String columnName, Cursor cursor, int i) {
        if (columnName == null || cursor == null) {
            return;
        }
        switch (columnName) {
            case GalleryFace.ColumnName.IS_COVER:
                mIsCover = cursor.getInt(i);
                break;
            case GalleryFace.ColumnName.SCALE_X:
                mScaleX = cursor.getFloat(i);
                break;
            case GalleryFace.ColumnName.SCALE_Y:
                mScaleY = cursor.getFloat(i);
                break;
            case GalleryFace.ColumnName.SCALE_WIDTH:
                mScaleWidth = cursor.getFloat(i);
                break;
            case GalleryFace.ColumnName.SCALE_HEIGHT:
                mScaleHeight = cursor.getFloat(i);
                break;
            case GalleryFace.ColumnName.USER_OPERATION:
                mUserOperation = cursor.getInt(i);
                break;
            case GalleryFace.ColumnName.ALGOVERSION:
                mAlgoVersion = cursor.getString(i);
                break;
            case GalleryFace.ColumnName.PHOTO_TYPE:
                mPhotoType = cursor.getInt(i);
                break;
            case GalleryFace.ColumnName.TOTAL_FACE:
                mTotalFace = cursor.getInt(i);
                break;
            default:
                otherSecondCases(columnName, cursor, i);
                break;
        }
    }

    /**
     * Third stage, covering file type and cover user operation; the rest go on to
     * beautyPortraitCases.
     */
    private void otherSecondCases(String columnName, Cursor cursor, int i) {
        if (columnName == null || cursor == null) {
            return;
        }
        switch (columnName) {
            case GalleryFace.ColumnName.FILE_TYPE:
                mFileType = cursor.getInt(i);
                break;
            case GalleryFace.ColumnName.COVER_USER_OPERATION:
                mCoverUserOperation = cursor.getInt(i);
                break;
            default:
                beautyPortraitCases(columnName, cursor, i);
                break;
        }
    }

    /**
     * Last stage. A column matched by none of the stages is skipped without error.
     */
    private void beautyPortraitCases(String columnName, Cursor cursor, int i) {
        if (columnName == null || cursor == null) {
            return;
        }
        switch (columnName) {
            case GalleryFace.ColumnName.BEAUTY_BOUNDER:
                mBeautyBounder = cursor.getString(i);
                break;
            case GalleryFace.ColumnName.BEAUTY_SCORE:
                mBeautyScore = cursor.getFloat(i);
                break;
            default:
                break;
        }
    }

    /**
     * Produces the full local row, which is the form bulkInsert writes and the form queryFaceMap
     * takes its map keys from. _id is included only when mId is not -1, so a face not read from a
     * row carries no id.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        if (mId != -1) {
            values.put(ColumnName.ID, mId);
        }
        values.put(ColumnName.UNIQUE_ID, mUniqueId);
        values.put(ColumnName.IS_CLOUD, mIsCloud);
        values.put(ColumnName.DIRTY, mDirty);

        values.put(ColumnName.IS_COVER, mIsCover);

        values.put(ColumnName.HASH, mHash);
        values.put(ColumnName.FACE_ID, mFaceId);
        values.put(ColumnName.TAG_ID, mTagId);

        values.put(ColumnName.SCALE_X, mScaleX);
        values.put(ColumnName.SCALE_Y, mScaleY);
        values.put(ColumnName.SCALE_WIDTH, mScaleWidth);
        values.put(ColumnName.SCALE_HEIGHT, mScaleHeight);

        values.put(ColumnName.USER_OPERATION, mUserOperation);
        values.put(ColumnName.ALGOVERSION, mAlgoVersion);
        values.put(ColumnName.PHOTO_TYPE, mPhotoType);
        values.put(ColumnName.TOTAL_FACE, mTotalFace);
        if (FaceFile.hasColumn(ColumnName.BEAUTY_BOUNDER)) {
            values.put(ColumnName.BEAUTY_BOUNDER, mBeautyBounder);
            values.put(ColumnName.BEAUTY_SCORE, mBeautyScore);
        }
        values.put(ColumnName.FILE_TYPE, mFileType);
        values.put(ColumnName.COVER_USER_OPERATION, mCoverUserOperation);
        return values;
    }

    /**
     * Parses the cloud JSON payload into ContentValues, copying only the keys that are present;
     * getOtherExpandInfo handles the remaining keys. A null or empty string gives empty values. If
     * a JSON error occurs partway through, the values parsed before it are still returned. For
     * example, {"hash":"h","scale_x":0.25} yields hash "h" and scale_x 0.25 stored as a Double.
     */
    public static ContentValues getExpandInfo(String subContent) {
        ContentValues values = new ContentValues();
        if (TextUtils.isEmpty(subContent)) {
            GalleryFace.LOG.e("getExpandInfo with empty string ");
            return values;
        }
        try {
            JSONObject json = new JSONObject(subContent);
            if (json.has(ColumnName.TAG_ID)) {
                values.put(ColumnName.TAG_ID, json.getString(ColumnName.TAG_ID));
            }
            if (json.has(ColumnName.HASH)) {
                values.put(ColumnName.HASH, json.getString(ColumnName.HASH));
            }
            if (json.has(ColumnName.FACE_ID)) {
                // face_id is read as an integer, so a face_id that is not numeric throws here and
                // stops parsing of all later keys.
                values.put(ColumnName.FACE_ID, json.getInt(ColumnName.FACE_ID));
            }
            if (json.has(ColumnName.SCALE_X)) {
                values.put(ColumnName.SCALE_X, json.getDouble(ColumnName.SCALE_X));
            }
            if (json.has(ColumnName.SCALE_Y)) {
                values.put(ColumnName.SCALE_Y, json.getDouble(ColumnName.SCALE_Y));
            }
            if (json.has(ColumnName.SCALE_WIDTH)) {
                values.put(ColumnName.SCALE_WIDTH, json.getDouble(ColumnName.SCALE_WIDTH));
            }
            if (json.has(ColumnName.SCALE_HEIGHT)) {
                values.put(ColumnName.SCALE_HEIGHT, json.getDouble(ColumnName.SCALE_HEIGHT));
            }
            if (json.has(ColumnName.IS_COVER)) {
                // is_cover is kept as text; getString also accepts a JSON number and returns its
                // text form.
                values.put(ColumnName.IS_COVER, json.getString(ColumnName.IS_COVER));
            }
            if (json.has(ColumnName.USER_OPERATION)) {
                values.put(ColumnName.USER_OPERATION, json.getInt(ColumnName.USER_OPERATION));
            }
            if (json.has(ColumnName.ALGOVERSION)) {
                values.put(ColumnName.ALGOVERSION, json.getString(ColumnName.ALGOVERSION));
            }
            // Runs inside the same try but catches its own JSONException, so a bad field there
            // drops only the extra fields after it.
            getOtherExpandInfo(json, values);
        } catch (JSONException e) {
            GalleryFace.LOG.e("fail to get share receiver list from string for JSONException ");
        } catch (Exception e) {
            GalleryFace.LOG.e("fail to get share receiver list from string ");
        }
        return values;
    }

    /**
     * Copies the photo type, face count, beauty and cover-operation keys. On a JSONException the
     * keys already copied stay and the later ones are skipped.
     */
    private static void getOtherExpandInfo(JSONObject json, ContentValues values) {
        try {
            if (json.has(ColumnName.PHOTO_TYPE)) {
                values.put(ColumnName.PHOTO_TYPE, json.getInt(ColumnName.PHOTO_TYPE));
            }
            if (json.has(ColumnName.TOTAL_FACE)) {
                values.put(ColumnName.TOTAL_FACE, json.getInt(ColumnName.TOTAL_FACE));
            }
            if (json.has(ColumnName.BEAUTY_BOUNDER)) {
                values.put(ColumnName.BEAUTY_BOUNDER, json.getString(ColumnName.BEAUTY_BOUNDER));
            }
            if (json.has(ColumnName.BEAUTY_SCORE)) {
                values.put(ColumnName.BEAUTY_SCORE, json.getDouble(ColumnName.BEAUTY_SCORE));
            }
            if (json.has(ColumnName.COVER_USER_OPERATION)) {
                values.put(ColumnName.COVER_USER_OPERATION, json.getInt(ColumnName.COVER_USER_OPERATION));
            }

        } catch (JSONException e) {
            GalleryFace.LOG.e("fail to get share receiver list from string for JSONException ");
        }
    }

    /**
     * Builds the cloud payload: the same fields as getValues minus the local bookkeeping columns
     * _id, unique_id, is_cloud, dirty and file_type. Its keys match the ones getExpandInfo reads
     * back.
     */
    public ContentValues getExpandValues() {
        ContentValues values = new ContentValues();
        values.put(ColumnName.TAG_ID, mTagId);
        values.put(ColumnName.HASH, mHash);
        values.put(ColumnName.FACE_ID, mFaceId);
        values.put(ColumnName.SCALE_X, mScaleX);
        values.put(ColumnName.SCALE_Y, mScaleY);
        values.put(ColumnName.SCALE_WIDTH, mScaleWidth);
        values.put(ColumnName.SCALE_HEIGHT, mScaleHeight);
        values.put(ColumnName.IS_COVER, mIsCover);
        values.put(ColumnName.USER_OPERATION, mUserOperation);
        values.put(ColumnName.ALGOVERSION, mAlgoVersion);
        values.put(ColumnName.PHOTO_TYPE, mPhotoType);
        values.put(ColumnName.TOTAL_FACE, mTotalFace);
        if (FaceFile.hasColumn(ColumnName.BEAUTY_BOUNDER)) {
            values.put(ColumnName.BEAUTY_BOUNDER, mBeautyBounder);
            values.put(ColumnName.BEAUTY_SCORE, mBeautyScore);
        }
        values.put(ColumnName.COVER_USER_OPERATION, mCoverUserOperation);
        return values;
    }

    /**
     * Returns the first non-empty resolution among gallery_media rows with this hash. If none is
     * non-empty it returns the last value read, and it returns null when there are no rows or the
     * query throws. The cursor is closed in every case.
     */
    private static String getResolutionByHashDatabaseUpgrade(String hash, SQLiteDatabase db) {
        Cursor cursor = null;
        String resolution = null;
        try {
            cursor = db.query("gallery_media",
                                new String[]{"resolution"},
                                "hash=?",
                                new String[]{hash},
                                null,
                                null,
                                null);

            while (cursor != null && cursor.moveToNext()) {
                resolution = cursor.getString(0);
                if (!TextUtils.isEmpty(resolution)) {
                    break;
                }
            }
        } catch (Exception e) {
            LOG.e("getResolutionByHash failed : ");
        } finally {
            Utils.closeSilently(cursor);
        }
        return resolution;
    }

    /**
     * Converts the pixel box from SmartFileData into fractions of a resolution written as
     * WIDTHxHEIGHT. For example, "4000x3000" with x=1000, y=750, width=400 and height=300 gives
     * scaleX 0.25, scaleY 0.25, scaleWidth 0.1 and scaleHeight 0.1. A null resolution, one with no
     * x separator, or a part that is not numeric leaves the face's values untouched, because both
     * parts are parsed before anything is assigned.
     */
    private static void setFacePosByResolution(GalleryFace galleryFace,
                                               String resolution, SmartFileData smartFileData) {
        if (resolution == null) {
            return;
        }

        String[] widthHeight = resolution.split("x");

        if (widthHeight.length < 2) {
            return;
        }

        try {
            int width = Integer.parseInt(widthHeight[0]);
            int height = Integer.parseInt(widthHeight[1]);
            // Multiplying by 1.0f forces float division; integer division would floor every
            // fraction below 1 to 0.
            galleryFace.mScaleX = smartFileData.getX() * 1.0f / width;
            galleryFace.mScaleY = smartFileData.getY() * 1.0f / height;
            galleryFace.mScaleWidth = smartFileData.getWidth() * 1.0f / width;
            galleryFace.mScaleHeight = smartFileData.getHeight() * 1.0f / height;

        } catch (Exception e) {
            GalleryFace.LOG.e("resolve resolution failed = ");
        }
    }

    /**
     * Same lookup as getResolutionByHashDatabaseUpgrade, but made through the GalleryMedia content
     * URI.
     */
    private static String getResolutionByHash(String hash) {
        Cursor cursor = null;
        String resolution = null;
        try {
            cursor = GalleryUtils.getContext().getContentResolver()
                    .query(GalleryMedia.URI,
                            new String[]{"resolution"},
                            "hash=?",
                            new String[]{hash},
                            null);

            while (cursor != null && cursor.moveToNext()) {
                resolution = cursor.getString(0);
                if (!TextUtils.isEmpty(resolution)) {
                    break;
                }
            }
        } catch (Exception e) {
            LOG.e("getResolutionByHash failed : ");
        } finally {
            Utils.closeSilently(cursor);
        }
        return resolution;
    }

    /**
     * Reads the current cursor row by column name into a map and stores its JSON text as the
     * QueryResult data. The cursor must carry every column read here, as PROJECTIONS does. Unlike
     * getExpandValues, the beauty columns are read without any hasColumn check.
     */
    private static void buildExpandInfo(QueryResult query, Cursor cursor) {
        Map<String, Object> content = new HashMap<>(0);

        content.put(ColumnName.TAG_ID, cursor.getString(cursor.getColumnIndex(ColumnName.TAG_ID)));
        content.put(ColumnName.HASH, cursor.getString(cursor.getColumnIndex(ColumnName.HASH)));
        content.put(ColumnName.FACE_ID, cursor.getString(cursor.getColumnIndex(ColumnName.FACE_ID)));
        content.put(ColumnName.SCALE_X, cursor.getFloat(cursor.getColumnIndex(ColumnName.SCALE_X)));
        content.put(ColumnName.SCALE_Y, cursor.getFloat(cursor.getColumnIndex(ColumnName.SCALE_Y)));
        content.put(ColumnName.SCALE_WIDTH, cursor.getFloat(cursor.getColumnIndex(ColumnName.SCALE_WIDTH)));
        content.put(ColumnName.SCALE_HEIGHT, cursor.getFloat(cursor.getColumnIndex(ColumnName.SCALE_HEIGHT)));
        content.put(ColumnName.IS_COVER, cursor.getInt(cursor.getColumnIndex(ColumnName.IS_COVER)));

        content.put(ColumnName.USER_OPERATION, cursor.getInt(cursor.getColumnIndex(ColumnName.USER_OPERATION)));
        content.put(ColumnName.ALGOVERSION, cursor.getString(cursor.getColumnIndex(ColumnName.ALGOVERSION)));
        content.put(ColumnName.PHOTO_TYPE, cursor.getInt(cursor.getColumnIndex(ColumnName.PHOTO_TYPE)));
        content.put(ColumnName.TOTAL_FACE, cursor.getInt(cursor.getColumnIndex(ColumnName.TOTAL_FACE)));
        content.put(ColumnName.BEAUTY_BOUNDER, cursor.getString(cursor.getColumnIndex(ColumnName.BEAUTY_BOUNDER)));
        content.put(ColumnName.BEAUTY_SCORE, cursor.getFloat(cursor.getColumnIndex(ColumnName.BEAUTY_SCORE)));
        content.put(ColumnName.COVER_USER_OPERATION,
                cursor.getInt(cursor.getColumnIndex(ColumnName.COVER_USER_OPERATION)));

        String result = content.size() <= 0 ? "" : PhotoShareDataUtils.getJasonString(content);
        query.setData(result);
    }

    /**
     * Collects sync ids for face rows whose _id is not in cloudIds, paging through the table
     * QUERY_LIMIT rows at a time. A null cloudIds adds nothing, and an empty set adds every row
     * the selection matches. Failures become SyncAplicationException, with code 102 for
     * SQLiteException and 103 for anything else, so the caller gets an error rather than a partial
     * list.
     */
    public static List<LocalId> queryLocalId(Set<Integer> cloudIds, String selection,
                                             String[] selectionArgs, String orderBy)
            throws SyncAplicationException {
        List<LocalId> localIds = new ArrayList<>(0);
        Cursor cursor = null;
        // The start time is used only for the cost log written after the loop.
        long startTime = System.currentTimeMillis();
        boolean isEnd = false;
        int offset = 0;
        final int querySize = QUERY_LIMIT;
        while (!isEnd) {
            try {
                cursor = query(new int[]{offset, querySize}, LOCAL_PROJECTIONS, selection,
                        selectionArgs, orderBy);
                if (cursor != null) {
                    // A page shorter than querySize must be the last one. With 20000 matching
                    // rows, pages start at 0, 10000 and 20000, and the third, empty page ends the
                    // loop.
                    if (cursor.getCount() < querySize) {
                        isEnd = true;
                    }
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(cursor.getColumnIndex(ColumnName.ID));
                        if (cloudIds != null && !cloudIds.contains(id)) {
                            LocalId localId = buildLocalId(cursor);
                            localIds.add(localId);
                        }
                        // offset advances for every row read, skipped rows included, so the next
                        // page starts right after this one.
                        offset++;
                    }
                } else {
                    isEnd = true;
                }
            } catch (SQLiteException e) {
                LOG.e("queryLocalId SQLiteException error");
                throw new SyncAplicationException(102,
                        "GalleryFace queryLocalId SQLiteException");
            } catch (Exception e) {
                LOG.e("queryLocalId error: ");
                throw new SyncAplicationException(103,
                        "GalleryFace queryLocalId SQLiteException");
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        LOG.i("queryLocalId cost " + (System.currentTimeMillis() - startTime));
        return localIds;
    }

    /**
     * Returns empty when no row matches; otherwise it returns one face from the map built by
     * queryFaceMap.
     */
    public static Optional<GalleryFace> query(String where, String[] whereArgs) {
        List<GalleryFace> faces = GalleryFace.query(where, whereArgs, null);
        if (faces.size() <= 0) {
            return Optional.empty();
        }
        return Optional.ofNullable(faces.get(0));
    }

    /**
     * Loads all matching rows keyed by _id through the paging in queryFaceMap and returns the
     * faces as a list.
     */
    public static List<GalleryFace> query(String where, String[] whereArgs, String orderBy) {
        Map<String, GalleryFace> mapFaces = GalleryFace.queryFaceMap(ColumnName.ID,
                where, whereArgs, orderBy);
        List<GalleryFace> galleryFaces = new ArrayList<>(mapFaces.values());
        return galleryFaces;
    }

    /**
     * page[0] is the offset and page[1] the row count. They are sent as a limit query parameter of
     * the form "offset,count", which the paging loops rely on; for example, {500, 500} asks for
     * the second page of 500 rows.
     */
    public static Cursor query(int[] page, String[] projections, String where, String[] whereArgs,
                               String orderBy) {
        Uri builder = URI.buildUpon().appendQueryParameter("limit",
                page[0] + "," + page[1]).build();
        return GalleryUtils.getContext().getContentResolver()
                .query(builder, projections, where, whereArgs, orderBy);
    }

    /**
     * Reads all matching rows in pages of 500 and maps each face by the text of the getValues
     * column named by key. A later row with the same key value replaces an earlier one, so key
     * should be unique, such as _id. Any error ends the loop and returns what was read, without
     * throwing.
     */
    public static Map<String, GalleryFace> queryFaceMap(String key, String where,
                                                        String[] whereArgs, String orderBy) {
        Map<String, GalleryFace> galleryFaces = new HashMap<>(0);
        Cursor cursor = null;
        boolean isEnd = false;
        int offset = 0;
        final int querySize = 500;
        while (!isEnd) {
            try {
                cursor = query(new int[]{offset, querySize}, PROJECTIONS, where,
                        whereArgs, orderBy);
                if (cursor != null) {
                    if (cursor.getCount() < querySize) {
                        isEnd = true;
                    }
                    while (cursor.moveToNext()) {
                        GalleryFace face = new GalleryFace(cursor);
                        // With key _id the int value becomes its text, so 42 is stored under "42".
                        galleryFaces.put(face.getValues().getAsString(key), face);
                        offset++;
                    }
                } else {
                    isEnd = true;
                }
            } catch (SQLiteException e) {
                LOG.e("query gallery face SQLiteException");
                isEnd = true;
            } catch (Exception e) {
                LOG.e("query gallery face Exception");
                isEnd = true;
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        return galleryFaces;
    }

    /**
     * Unpaged query delegated to GalleryDatabaseUtils, returning the open cursor to the caller.
     */
    public static Cursor query(String[] projections, String where, String[] whereArgs,
                               String orderBy) {
        return GalleryDatabaseUtils.query(URI, projections,
                where, whereArgs, orderBy);
    }

    /**
     * Builds a QueryResult for each face whose _id is among guids, paging 500 rows at a time with
     * the same selection and arguments on every page. When ListUtil.isEmpty reports the list
     * empty, it returns an empty result without querying. Any error ends the loop with the results
     * gathered so far.
     */
    public static List<QueryResult> queryResults(List<String> guids) {
        List<QueryResult> result = new ArrayList<>(0);
        if (ListUtil.isEmpty(guids)) {
            GalleryFace.LOG.e("queryResults idLists is empty");
            return result;
        }
        Cursor cursor = null;
        boolean isEnd = false;
        int offset = 0;
        final int querySize = 500;
        while (!isEnd) {
            try {
                cursor = query(new int[]{offset, querySize}, PROJECTIONS,
                        GalleryFaceUtils.getSelectionInString(ColumnName.ID,
                                guids.size()), guids.toArray(new String[0]), null);
                if (cursor != null) {
                    if (cursor.getCount() < querySize) {
                        isEnd = true;
                    }
                    while (cursor.moveToNext()) {
                        QueryResult query = buildQueryResult(cursor);
                        result.add(query);
                        offset++;
                    }
                } else {
                    isEnd = true;
                }
            } catch (Exception e) {
                GalleryFace.LOG.e("queryResults gallery face error: ");
                isEnd = true;
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        return result;
    }

    /**
     * Reports a row as dirty only when dirty is 2, so both 0 and 1 map to 0. haveFile is set to 0
     * for every face.
     */
    private static LocalId buildLocalId(Cursor cursor) {
        LocalId localId = new LocalId();
        localId.setId(cursor.getString(cursor.getColumnIndex(ColumnName.ID)));
        int dirty = cursor.getInt(cursor.getColumnIndex(ColumnName.DIRTY));
        localId.setDirty(dirty == 2 ? 1 : 0);
        localId.setHaveFile(0);
        return localId;
    }

    /**
     * The id is the integer _id rendered as text; the rest of the row goes into the data JSON.
     */
    private static QueryResult buildQueryResult(Cursor cursor) {
        QueryResult query = new QueryResult();
        query.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex(ColumnName.ID))));
        buildExpandInfo(query, cursor);
        return query;
    }

    /**
     * Counts rows matching the selection through GalleryDatabaseUtils.queryCount on URI.
     */
    public static int queryCount(String where, String[] whereArgs) {
        return GalleryDatabaseUtils.queryCount(URI, where, whereArgs);
    }

    /**
     * Returns 0 for a null list without touching the database. Otherwise it converts each face
     * with getValues and inserts them all in one bulk call, returning the count from
     * GalleryDatabaseUtils.
     */
    public static int bulkInsert(List<GalleryFace> galleryFaces) {
        if (galleryFaces == null) {
            return 0;
        }
        List<ContentValues> values = new ArrayList<>(galleryFaces.size());
        for (GalleryFace galleryFace : galleryFaces) {
            values.add(galleryFace.getValues());
        }
        ContentValues[] contentValues = new ContentValues[values.size()];
        values.toArray(contentValues);
        return GalleryDatabaseUtils.bulkInsert(URI, contentValues);
    }

    public static int update(ContentValues values, String where, String[] whereArgs) {
        return GalleryDatabaseUtils.update(URI, values, where, whereArgs);
    }

    /**
     * Updates the row whose _id equals mId. For a face whose mId is still -1, the selection
     * becomes _id = -1.
     */
    public int update(ContentValues values) {
        return GalleryDatabaseUtils.update(URI, values,
                ColumnName.ID + " =?", new String[]{String.valueOf(mId)});
    }

    /**
     * Works like update, except that null or empty values are logged and return 0 without a
     * database call.
     */
    public int updateWithCloudInfo(ContentValues values) {
        if (values == null || values.size() == 0) {
            LOG.e("empty cloud data id=" + mId);
            return 0;
        }
        return GalleryDatabaseUtils.update(URI, values,
                ColumnName.ID + " =?", new String[]{String.valueOf(mId)});
    }

    public static int delete(String where, String[] whereArgs) {
        return GalleryDatabaseUtils.delete(URI, where, whereArgs);
    }

    public int getDirty() {
        return mDirty;
    }

    public String getUniqueId() {
        return mUniqueId;
    }

    public int getId() {
        return mId;
    }

    public String getHash() {
        return mHash;
    }

    public void setFileType(int type) {
        mFileType = type;
    }

    public String getTagId() {
        return mTagId;
    }

    public String getFaceId() {
        return mFaceId;
    }

    public int getIsCover() {
        return mIsCover;
    }

    /**
     * Parses the cloud payload and compares it field by field through
     * GalleryFaceUtils.compareValue, returning false at the first mismatch. face_id,
     * cover_user_operation and the local-only columns are not compared, so a difference only there
     * still counts as the same.
     */
    public boolean isSameWithCloud(String expandInfo) {
        ContentValues cloudValues = getExpandInfo(expandInfo);
        if (!GalleryFaceUtils.compareValue(ColumnName.TAG_ID, mTagId, cloudValues)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.IS_COVER, mIsCover, cloudValues)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.HASH, mHash, cloudValues)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.SCALE_X, mScaleX, cloudValues)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.SCALE_Y, mScaleY, cloudValues)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.SCALE_WIDTH, mScaleWidth, cloudValues)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.SCALE_HEIGHT, mScaleHeight, cloudValues)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.USER_OPERATION, mUserOperation, cloudValues)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.ALGOVERSION, mAlgoVersion, cloudValues)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.PHOTO_TYPE, mPhotoType, cloudValues)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.TOTAL_FACE, mTotalFace, cloudValues)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.BEAUTY_BOUNDER, mBeautyBounder, cloudValues)) {
            return false;
        }
        if (!GalleryFaceUtils.compareValue(ColumnName.BEAUTY_SCORE, mBeautyScore, cloudValues)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true when any row with this hash and face id has a tag other than TAG_INIT or
     * TAG_UNKNOWN; TAG_DELETE counts as valid. No matching rows, a null cursor or an exception all
     * give false.
     */
    public static boolean hasValidTagId(String hash, String faceId) {
        boolean hasValidTagId = false;
        Cursor cursor = null;
        try {
            cursor = GalleryUtils.getContext().getContentResolver()
                    .query(URI,
                            new String[]{ColumnName.TAG_ID},
                            ColumnName.HASH + "=? AND " + ColumnName.FACE_ID + " = ? ",
                            new String[]{hash, faceId},
                            null);
            if (cursor == null) {
                return hasValidTagId;
            }

            while (cursor.moveToNext()) {
                String tagId = cursor.getString(0);
                if (!TAG_INIT.equals(tagId) && !TAG_UNKNOWN.equals(tagId)) {
                    hasValidTagId = true;
                    break;
                } else {
                    hasValidTagId = false;
                }
            }
        } catch (Exception e) {
            LOG.e("getValidTagId failed : ");
        } finally {
            Utils.closeSilently(cursor);
        }
        return hasValidTagId;
    }

    /**
     * Lists identity and position fields only; beauty, cover and operation fields are left out.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(ColumnName.ID).append("=").append(mId).append(" ");
        builder.append(ColumnName.UNIQUE_ID).append("=").append(mUniqueId).append(" ");
        builder.append(ColumnName.FACE_ID).append("=").append(mFaceId).append(" ");
        builder.append(ColumnName.TAG_ID).append("=").append(mTagId).append(" ");
        builder.append(ColumnName.HASH).append("=").append(mHash).append(" ");
        builder.append(ColumnName.IS_CLOUD).append("=").append(mIsCloud).append(" ");
        builder.append(ColumnName.SCALE_X).append("=").append(mScaleX).append(" ");
        builder.append(ColumnName.SCALE_Y).append("=").append(mScaleY).append(" ");
        builder.append(ColumnName.SCALE_WIDTH).append("=").append(mScaleWidth).append(" ");
        builder.append(ColumnName.SCALE_HEIGHT).append("=").append(mScaleHeight).append(" ");
        builder.append(ColumnName.TOTAL_FACE).append("=").append(mTotalFace);
        return builder.toString();
    }

    /**
     * Checks the gallery media table, not merge_face, for a photo with this hash whose uniqueId
     * passes PhotoShareUtils.columnValueValid. Any such row gives true; no row, a null cursor or
     * an exception give false.
     */
    public static boolean isCloudGalleryFace(String hash) {
        LOG.d("query is cloud photo: " + hash);
        Cursor cursor = null;
        try {
            String selection = ColumnName.HASH + " = ? AND " + PhotoShareUtils
                    .columnValueValid("uniqueId");
            cursor = GalleryUtils.getContext()
                    .getContentResolver().query(GalleryMedia.URI,
                            GalleryFaceUtils.getExistProjection(), selection, new String[]{hash}, null);
            if (cursor == null) {
                LOG.d("query fail: " +  URI);
                return false;
            }
            if (cursor.getCount() > 0) {
                LOG.d("query is cloud photo: true for " + hash);
                return true;
            }
        } catch (Exception e) {
            LOG.d("query exception : ");
        } finally {
            Utils.closeSilently(cursor);
        }
        return false;
    }

    /**
     * Reads the position columns of every face for this hash, in provider order, into faces built
     * by the cursor constructor; their mId stays -1 because FACE_PROJECTIONS has no _id. A null
     * context or an empty hash returns an empty list, and an SQLiteException returns the faces
     * read so far.
     */
    public static List<GalleryFace> getFaces(Context context, String hash) {
        List<GalleryFace> galleryFaceList = new ArrayList<>(0);

        if (context == null || TextUtils.isEmpty(hash)) {
            return galleryFaceList;
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(URI,
                    FACE_PROJECTIONS, ColumnName.HASH + "=? ", new String[]{hash}, null);
            if (cursor != null && cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    galleryFaceList.add(new GalleryFace(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (SQLiteException e) {
            LOG.e("getFaces SQLiteException, hash = " + hash);
        } finally {
            Utils.closeSilently(cursor);
        }
        return galleryFaceList;
    }

    /**
     * Wraps each rectangle in a face whose id is its array index as text, so the third rectangle
     * gets "2".
     */
    public static List<GalleryFace> getFaces(RectF[] faces) {
        List<GalleryFace> galleryFaceList = new ArrayList<>(0);
        if (faces == null || faces.length <= 0) {
            return galleryFaceList;
        }
        for (int i = 0; i < faces.length; i++) {
            galleryFaceList.add(new GalleryFace(String.valueOf(i), faces[i]));
        }
        return galleryFaceList;
    }

    /**
     * Returns the normalized face rectangles for a photo, largest area first, each rotated by
     * rotation degrees about the centre (0.5, 0.5) of the unit square. The rectangle is (left,
     * top, left+width, top+height); after rotation it is the bounding box of the rotated shape.
     * For example, (0.1, 0.2, 0.3, 0.4) rotated by 90 maps its corners to (0.8, 0.1) and (0.6,
     * 0.3), giving (0.6, 0.1, 0.8, 0.3).
     */
    public static List<RectF> getFacesRectf(Context context, String hash, int rotation) {
        List<RectF> facesOnScreen = new ArrayList<>(10);

        if (context == null || TextUtils.isEmpty(hash)) {
            LOG.d("getFacesRectf failed, context = " + context + "，hash = " + hash);
            return facesOnScreen;
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(URI,
                    FACE_PROJECTIONS, ColumnName.HASH + "=? ", new String[]{hash}, ORDER_BY_FACE_AREA_DECREASE);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {
                        RectF rectF = new RectF(cursor.getFloat(SCALE_X_INDEX),
                                cursor.getFloat(SCALE_Y_INDEX),
                                cursor.getFloat(SCALE_X_INDEX) + cursor.getFloat(SCALE_WIDTH),
                                cursor.getFloat(SCALE_Y_INDEX) + cursor.getFloat(SCALE_HEIGHT));
                        if (rotation != 0) {
                            RectF dstRect = new RectF();
                            Matrix matrix = new Matrix();
                            // The pivot is the centre of the unit square because the coordinates
                            // are fractions of the photo size, not pixels.
                            matrix.setRotate(rotation, 0.5f, 0.5f);
                            matrix.mapRect(dstRect, rectF);
                            facesOnScreen.add(dstRect);
                        } else {
                            facesOnScreen.add(rectF);
                        }
                    } catch (NumberFormatException e) {
                        LOG.e("face position transform exception " + e.getLocalizedMessage());
                    }
                }
            }
        } catch (SQLiteException e) {
            LOG.e("getFaces SQLiteException, hash = " + hash);
        } finally {
            Utils.closeSilently(cursor);
        }
        return facesOnScreen;
    }

    /**
     * Orders faces by one edge of their box, breaks ties by the opposite edge, and then by face id
     * as text. The direction constants are separate bits, but each one is matched as an exact
     * value, so any other value, a combination included, sorts by left edge.
     */
    public static class FaceFileComparator implements Comparator<GalleryFace> {
        public static final int SORT_DIRECTION_BY_LEFT = 0x1;
        public static final int SORT_DIRECTION_BY_TOP = 0x2;
        public static final int SORT_DIRECTION_BY_RIGHT = 0x4;
        public static final int SORT_DIRECTION_BY_BOTTOM = 0x8;
        private int mDirection = SORT_DIRECTION_BY_LEFT;

        public FaceFileComparator(int direction) {
            mDirection = direction;
        }

        /**
         * Uses the rectangle positions unless both are negative, in which case it compares the
         * scale positions instead. For two faces without a RectF, both placeholders are -1, so
         * left edges of 0.3 and 0.1 give 1.
         */
        private int compare(float lhsPos, float rhsPos, float lhsRectPos, float rhsRectPos) {
            int result;

            if (lhsRectPos < 0 && rhsRectPos < 0) {
                result = Float.compare(lhsPos, rhsPos);
            } else {
                result = Float.compare(lhsRectPos, rhsRectPos);
            }
            return result;
        }

        @Override
        public int compare(final GalleryFace lhs, final GalleryFace rhs) {
            // A null on either side compares as equal.
            if (lhs == null || rhs == null) {
                return 0;
            }

            // If either face lacks a RectF, both are compared by scale fields, so rectangle and
            // scale positions are never mixed.
            boolean noRectF = (lhs.mFaceRectF == null || rhs.mFaceRectF == null);

            // -1 seeds the result and is also passed to the handlers as the placeholder rectangle
            // position.
            int result = -1;
            switch (mDirection) {
                case SORT_DIRECTION_BY_LEFT:
                    result = handleDefaultDir(lhs, rhs, noRectF, result);
                    break;
                case SORT_DIRECTION_BY_TOP:
                    result = handleTopDir(lhs, rhs, noRectF, result);
                    break;
                case SORT_DIRECTION_BY_RIGHT:
                    result = handleRightDir(lhs, rhs, noRectF, result);
                    break;
                case SORT_DIRECTION_BY_BOTTOM:
                    result = handleBottomDir(lhs, rhs, noRectF, result);
                    break;
                default:
                    result = handleDefaultDir(lhs, rhs, noRectF, result);
                    break;
            }

            if (result == 0) {
                // Face ids compare as text, so "10" sorts before "2".
                result = lhs.mFaceId.compareTo(rhs.mFaceId);
            }
            return result;
        }

        /**
         * Compares top edges first, then bottom edges (scaleY + scaleHeight) on a tie.
         */
        private int handleTopDir(GalleryFace lhs, GalleryFace rhs, boolean noRectF, int defaultPos) {
            int result = compare(lhs.mScaleY, rhs.mScaleY, noRectF ? defaultPos : lhs.mFaceRectF.top,
                    noRectF ? defaultPos : rhs.mFaceRectF.top);
            if (result == 0) {
                result = compare(lhs.mScaleY + lhs.mScaleHeight, rhs.mScaleY + rhs.mScaleHeight,
                        noRectF ? defaultPos : lhs.mFaceRectF.bottom,
                        noRectF ? defaultPos : rhs.mFaceRectF.bottom);
            }
            return result;
        }

        /**
         * Compares right edges (scaleX + scaleWidth) first, then left edges on a tie.
         */
        private int handleRightDir(GalleryFace lhs, GalleryFace rhs, boolean noRectF, int defaultPos) {
            int result = compare(lhs.mScaleX + lhs.mScaleWidth, rhs.mScaleX + rhs.mScaleWidth,
                    noRectF ? defaultPos : lhs.mFaceRectF.right,
                    noRectF ? defaultPos : rhs.mFaceRectF.right);
            if (result == 0) {
                result = compare(lhs.mScaleX, rhs.mScaleX, noRectF ? defaultPos : lhs.mFaceRectF.left,
                        noRectF ? defaultPos : rhs.mFaceRectF.left);
            }
            return result;
        }

        /**
         * Compares bottom edges first, then top edges on a tie.
         */
        private int handleBottomDir(GalleryFace lhs, GalleryFace rhs, boolean noRectF, int defaultPos) {
            int result = compare(lhs.mScaleY + lhs.mScaleHeight, rhs.mScaleY + rhs.mScaleHeight,
                    noRectF ? defaultPos : lhs.mFaceRectF.bottom,
                    noRectF ? defaultPos : rhs.mFaceRectF.bottom);
            if (result == 0) {
                result = compare(lhs.mScaleY, rhs.mScaleY, noRectF ? defaultPos : lhs.mFaceRectF.top,
                        noRectF ? defaultPos : rhs.mFaceRectF.top);
            }
            return result;
        }

        /**
         * Compares left edges first, then right edges on a tie; this order is also used for
         * unknown directions.
         */
        private int handleDefaultDir(GalleryFace lhs, GalleryFace rhs, boolean noRectF, int defaultPos) {
            int result = compare(lhs.mScaleX, rhs.mScaleX, noRectF ? defaultPos : lhs.mFaceRectF.left,
                    noRectF ? defaultPos : rhs.mFaceRectF.left);
            if (result == 0) {
                result = compare(lhs.mScaleX + lhs.mScaleWidth, rhs.mScaleX + rhs.mScaleWidth,
                        noRectF ? defaultPos : lhs.mFaceRectF.right,
                        noRectF ? defaultPos : rhs.mFaceRectF.right);
            }
            return result;
        }
    }

    /**
     * is Valid Beauty Bounder
     * examples:   0.125,0.0625,0.78125,0.63281
     *
     * @param beautyBounder string
     * @return true:is Valid beautyBounder  false: not Valid beautyBounder
     */
    public static boolean isValidBeautyBounder(String beautyBounder) {
        // String.split drops trailing empty parts, so "0.1,0.2,0.3," gives 3 parts and fails,
        // while "0.1,0.2,0.3,0.4" gives 4 and passes. The parts are not checked as numbers.
        if (TextUtils.isEmpty(beautyBounder)
                || beautyBounder.split(",").length != BEAUTY_BOUNDER_LENGTH) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Copies the beauty bounder and score when present; getAsFloat narrows the double that
     * getExpandInfo stored.
     */
    private void initPortraitCoverInfo(ContentValues data) {
        if (data.containsKey(ColumnName.BEAUTY_BOUNDER)) {
            mBeautyBounder = data.getAsString(ColumnName.BEAUTY_BOUNDER);
        }
        if (data.containsKey(ColumnName.BEAUTY_SCORE)) {
            mBeautyScore = data.getAsFloat(ColumnName.BEAUTY_SCORE);
        }
    }
}
