/*
 * Maps rows of the image collection table, reached under the merged media URI, into objects and
 * offers static lookups keyed by file hash. The Cursor constructor reads each column by its name,
 * so it fills only the fields whose columns the caller projected. Columns it does not know go to
 * handleOtherColumn, and any field with no column keeps its Java default. The static helpers query
 * a ContentResolver for a file's sub labels, its category id, the top-prob hash under a caller's
 * condition, and a media row id. On bad input or a failed query they return a sentinel instead of
 * throwing.
 */
package com.huawei.gallery.classify;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryDataUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.logutils.MyPrinter;

public class ImageCollectionFile {
    public static final String TABLE = "image_collection";

    /**
     * The content URI is the merged media URI with the table name appended as a path segment.
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();

    public static final String SCENE_VIEW = "scene_view";
    public static final String UDPATE_AESTHETIC_SCORE_TEN_TIMES = "update_aesscore_ten";

    public static final int INVALID_COVER_ID = -1;
    /**
     * Returned by subLabelToInt for a null or non-numeric label and by getCategoryIdFormHash when
     * it has no result, so callers of the latter can see -2.
     */
    private static final int UNDEFINED_LABEL = -2;

    /**
     * Full projection for the Cursor constructor. The constructor reads "_id", but "story_id" and
     * "portrait_id" fall through both switches and are ignored.
     */
    public static final String[] ALL_PROJECTIONS = new String[] { ColumnName.HASH,
            ColumnName.SUB_LABEL, "_id", "story_id", "portrait_id",
            ColumnName.WIDTH, ColumnName.HEIGHT, ColumnName.ORIENTATION,
            ColumnName.TOTAL_FACE, ColumnName.CATEGORY_ID, ColumnName.PICTURE_SCORE,
            ColumnName.RECT_LEFT, ColumnName.RECT_TOP, ColumnName.RECT_RIGHT,
            ColumnName.RECT_BOTTOM };
    /**
     * Without width, height, orientation, face count, category or score, an object built from this
     * projection keeps those fields at 0.
     */
    static final String[] PROJECTIONS = new String[] { ColumnName.HASH, ColumnName.SUB_LABEL,
            "_id", "story_id", "portrait_id",
            ColumnName.RECT_LEFT, ColumnName.RECT_TOP, ColumnName.RECT_RIGHT,
            ColumnName.RECT_BOTTOM };
    /**
     * The constructor has no case for the scale columns, so an object built from this projection
     * gets only mHash.
     */
    private static final String[] RECT_PROJECTIONS = new String[] { ColumnName.HASH,
            ColumnName.SCALE_X, ColumnName.SCALE_Y, ColumnName.SCALE_WIDTH, ColumnName.SCALE_HEIGHT };

    private static final MyPrinter LOG = new MyPrinter(LogTags.getLocalClassifyTag(
            "ImageCollectionFile"));
    // for query cover hash, the newest item among the matched hashes
    private static final String[] COVERHASH_PROJECTION = new String[] { ColumnName.HASH,
        "MAX(showDateToken)" };

    private static final String TAG = LogTags.getLocalClassifyTag("ImageCollectionFile");

    // A face rect whose width*height exceeds FACE_RECT_MAX_RATIO is treated as too large
    private static final float FACE_RECT_MAX_RATIO = 0.3f;

    /**
     * Column names of the image collection table. PROB is used by getMaxProbHash, and several
     * others, such as DATA, AESTHETIC_SCORE and VERSION, are never read by the constructor.
     */
    public interface ColumnName {
        public static final String HASH = "hash";
        public static final String SUB_LABEL = "sub_label";
        public static final String CATEGORY_ID = "category_id";
        public static final String TOTAL_FACE = "total_face";
        public static final String DATA = "_data";

        public static final String PICTURE_SCORE = "picture_score";
        public static final String RECT_LEFT = "face_rect_left";
        public static final String RECT_TOP = "face_rect_top";
        public static final String RECT_RIGHT = "face_rect_right";
        public static final String RECT_BOTTOM = "face_rect_bottom";

        public static final String SCALE_X = "scale_x";
        public static final String SCALE_Y = "scale_y";
        public static final String SCALE_WIDTH = "scale_width";
        public static final String SCALE_HEIGHT = "scale_height";
        public static final String WIDTH = "width";
        public static final String HEIGHT = "height";
        public static final String ORIENTATION = "orientation";
        public static final String AESTHETIC_SCORE = "aesthetic_score";
        public static final String PROB = "prob";
        public static final String CONFIDENCE_PROB = "confidence_prob";
        public static final String VERSION = "version";
    }

    String mSubLabel;
    String mHash;
    int mId;
    /**
     * Never read from a cursor. It stays 0 until setRelevantScore is called.
     */
    int mRelevantScore = 0;
    int mPictureScore;
    /**
     * Filled one edge at a time from the four face rect columns. Any edge whose column is absent
     * stays 0.
     */
    RectF mMaxFaceRect = new RectF();
    int mTotalFace;
    int mWidth;
    int mHeight;
    int mCategoryId;
    int mOrientation;
    double mLatitude;
    double mLongitude;

    /**
     * Reads only the current row, so the caller must position the cursor first. A null cursor
     * leaves every field at its default, with a null hash.
     */
    public ImageCollectionFile(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        int count = cursor.getColumnCount();
        for (int i = 0; i < count; i++) {
            String column = cursor.getColumnName(i);
            switch (column) {
                case ColumnName.HASH:
                    mHash = cursor.getString(i);
                    break;
                case ColumnName.SUB_LABEL:
                    // Concatenating with "" keeps the field non-null, so a SQL NULL becomes the
                    // text "null".
                    mSubLabel = "" + cursor.getString(i);
                    break;
                // None of the projections in this class include latitude or longitude, so these
                // fields are set only when the caller projects them.
                case "latitude":
                    mLatitude = cursor.getDouble(i);
                    break;
                case "longitude":
                    mLongitude = cursor.getDouble(i);
                    break;
                case ColumnName.WIDTH:
                    mWidth = cursor.getInt(i);
                    break;
                case ColumnName.HEIGHT:
                    mHeight = cursor.getInt(i);
                    break;
                case ColumnName.ORIENTATION:
                    mOrientation = cursor.getInt(i);
                    break;
                case ColumnName.CATEGORY_ID:
                    mCategoryId = cursor.getInt(i);
                    break;
                case "_id":
                    mId = cursor.getInt(i);
                    break;
                default:
                    handleOtherColumn(cursor, i);
            }
        }
    }

    /**
     * Copies only the hash. Every other field keeps its default.
     */
    ImageCollectionFile(ImageFile file) {
        mHash = file.hash;
    }

    /**
     * Looks up the column name again by index and handles the face, rect and score columns that
     * the constructor's switch passes down.
     */
    private void handleOtherColumn(Cursor cursor, int index) {
        String column = cursor.getColumnName(index);
        switch (column) {
            case ColumnName.TOTAL_FACE:
                mTotalFace = cursor.getInt(index);
                break;
            case ColumnName.RECT_LEFT:
                mMaxFaceRect.left = cursor.getFloat(index);
                break;
            case ColumnName.RECT_TOP:
                mMaxFaceRect.top = cursor.getFloat(index);
                break;
            case ColumnName.RECT_RIGHT:
                mMaxFaceRect.right = cursor.getFloat(index);
                break;
            case ColumnName.RECT_BOTTOM:
                mMaxFaceRect.bottom = cursor.getFloat(index);
                break;
            case ColumnName.PICTURE_SCORE:
                mPictureScore = cursor.getInt(index);
                break;
            // Unknown columns, such as story_id, portrait_id and the scale columns, are skipped
            // silently.
            default:
        }
    }

    public String getSubLabel() {
        return mSubLabel;
    }

    public int getId() {
        return mId;
    }

    public int getRelevantScore() {
        return mRelevantScore;
    }

    public void setRelevantScore(int score) {
        mRelevantScore = score;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public int getTotalFace() {
        return mTotalFace;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getHash() {
        return mHash;
    }

    public int getPictureScore() {
        return mPictureScore;
    }

    /**
     * Compares the rect's area, (right-left)*(bottom-top), with 0.3. For example, edges 0.1 to 0.7
     * on both axes give 0.6*0.6 = 0.36, which is too large, while 0.5*0.5 = 0.25 is not.
     */
    public boolean isFaceRectTooLarge() {
        return mMaxFaceRect.width() * mMaxFaceRect.height() > FACE_RECT_MAX_RATIO;
    }

    public String toString() {
        return "hash:" + mHash + ", category: " + mCategoryId;
    }

    /**
     * Query sub_label from image asset
     *
     * @param fileHash
     * @param resolver
     * @return category names of the sub labels greater than 3, joined by "|";
     *         null if fileHash or resolver is null
     */
    public static String getSublabelString(String fileHash, ContentResolver resolver) {
        if (fileHash == null || resolver == null) {
            return null;
        }
        // Stays null when no row matches or the query throws. In both cases the method returns an
        // empty string.
        String subLabel = null;
        StringBuilder sublabelString = new StringBuilder();
        Cursor cursor = null;
        try {
            String where = ImageCollectionFile.ColumnName.HASH + " = ? ";
            String[] whereArgs = new String[] { fileHash };
            cursor = resolver.query(ImageCollectionFile.URI,
                    new String[] { ImageCollectionFile.ColumnName.SUB_LABEL }, where, whereArgs,
                    null);
            // Only the first matching row is used.
            if (cursor != null && cursor.moveToNext()) {
                subLabel = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            LOG.w("query file job count failed. " + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }
        if (subLabel != null) {
            // Keeps only the comma-separated pieces that parse to a number above 3. A "|" follows
            // each kept piece unless it is the last array element, so "2,5,7,1" builds "n5|n7|",
            // and trim then turns that into "n5|n7".
            String[] sublableNumberArray = subLabel.split(",");
            int count = sublableNumberArray.length;
            for (int i = 0; i < count; i++) {
                if (subLabelToInt(sublableNumberArray[i]) > 3) {
                    sublabelString.append(ClassifyTypeDefine
                            .getCategoryNameFromId(Utils.parseIntSafely(
                                    sublableNumberArray[i], -1)));
                    if (i < count - 1) {
                        sublabelString.append("|");
                    }
                }
            }
        }
        GalleryLog.debug("WHYWHYWHY", "input:" + sublabelString.toString() + " output:"
                + trim(sublabelString.toString(), "|"));
        // Returns "" when nothing qualifies, because trim returns an empty source unchanged.
        return trim(sublabelString.toString(), "|");
    }

    /***
     * trim
     *
     * @param source
     *            input string
     * @param trimChar
     *            char which need to trim
     * @return result
     */
    private static String trim(String source, String trimChar) {
        // if source is empty, or trimChar is not a single char, return
        if (TextUtils.isEmpty(source) || size(trimChar) != 1) {
            // Returns the source untouched if it is empty or the trim text is not exactly one
            // character.
            GalleryLog.debug("jordan", "trim invalid trimChar size:" + size(trimChar));
            return source;
        }

        // Only leading and trailing runs of the character are removed, and inner ones stay. For
        // example, "||a|b||" becomes "a|b".
        int start = 0;
        int end = size(source) - 1;
        while (start < (size(source))
                && TextUtils.equals(String.valueOf(source.charAt(start)), trimChar)) {
            start++;
        }
        while (end >= 0 && TextUtils.equals(String.valueOf(source.charAt(end)), trimChar)) {
            end--;
        }
        try {
            // If start passes end, every character was the trim character, as in "|||" where
            // start=3 and end=-1, so the result is "".
            return start > end ? "" : source.substring(start, end + 1);
        } catch (IndexOutOfBoundsException e) {
            GalleryLog.debug(TAG, "Invalid substring:" + source + " start:" + start + " end:" + end);
            return source;
        }
    }

    /***
     * get String size
     *
     * @param str
     *            input string
     * @return if str is null return 0 else return string length
     */
    private static int size(String str) {
        // Treats null and "" alike as length 0.
        return TextUtils.isEmpty(str) ? 0 : str.length();
    }

    /**
     * The -2 fallback is never above 3, so null or unparsable labels, including ones with spaces,
     * never pass the filter in getSublabelString.
     */
    private static int subLabelToInt(String label) {
        if (label == null) {
            return UNDEFINED_LABEL;
        }
        try {
            return Integer.parseInt(label);
        } catch (NumberFormatException nfe) {
            return UNDEFINED_LABEL;
        }
    }

    /**
     * Returns category_id from the first row whose hash matches. It returns -2 for a null
     * argument, when no row matches, or when the query throws.
     */
    public static int getCategoryIdFormHash(String fileHash, ContentResolver resolver) {
        if (fileHash == null || resolver == null) {
            return UNDEFINED_LABEL;
        }
        int categoryId = UNDEFINED_LABEL;
        Cursor cursor = null;
        try {
            String where = ImageCollectionFile.ColumnName.HASH + " = ? ";
            String[] whereArgs = new String[] { fileHash };
            cursor = resolver.query(ImageCollectionFile.URI,
                    new String[] { ImageCollectionFile.ColumnName.CATEGORY_ID },
                    where, whereArgs, null);
            if (cursor != null && cursor.moveToNext()) {
                categoryId = cursor.getInt(0);
            }
        } catch (RuntimeException e) {
            LOG.w("query file job count failed. " + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }
        return categoryId;
    }

    /**
     * The condition is pasted raw into SQL twice, so it must be a valid expression over
     * image_collection columns. The query keeps only hashes whose prob equals the maximum prob
     * under that condition, and several hashes can tie. It returns "" for a null context and null
     * when nothing matches or the query fails.
     */
    public static String getMaxProbHash(Context context, String condition) {
        if (context == null) {
            GalleryLog.warning(TAG, "getMaxProbHash context = null");
            return "";
        }
        String result = null;
        Cursor maxScoreCoverHash = null;
        try {
            String matchScoreMaxHashCondition = ImageCollectionFile.ColumnName.HASH
                    + " IN (SELECT " + ImageCollectionFile.ColumnName.HASH + " FROM "
                    + ImageCollectionFile.TABLE + " WHERE " + ImageCollectionFile.ColumnName.PROB
                    + " IN (SELECT MAX(" + ImageCollectionFile.ColumnName.PROB + ")" + " FROM "
                    + ImageCollectionFile.TABLE + " WHERE " + condition + ") AND " + condition + ")";
            // Runs against the gallery media URI. COVERHASH_PROJECTION aggregates with
            // MAX(showDateToken), so at most one hash comes back, even when several hashes tie on
            // prob.
            maxScoreCoverHash = context.getContentResolver().query(GalleryMedia.URI,
                    COVERHASH_PROJECTION, matchScoreMaxHashCondition, null, null);
            if (maxScoreCoverHash != null && maxScoreCoverHash.moveToNext()) {
                result = maxScoreCoverHash.getString(0);
            }
        } catch (SQLException e) {
            GalleryLog.warning(TAG, "query image collection file failed, SQLException.");
        } catch (RuntimeException e) {
            GalleryLog.warning(TAG, "query image collection file failed, RuntimeException.");
        } finally {
            Utils.closeSilently(maxScoreCoverHash);
        }
        return result;
    }

    /**
     * Returns -1 for an empty hash, a null resolver, or a query result of 0.
     */
    public static int getMediaItemIdByHash(ContentResolver resolver, String hash) {
        if (TextUtils.isEmpty(hash) || resolver == null) {
            GalleryLog.debug(TAG, "hash or resolver is null");
            return -1;
        }
        // The hash is inlined with sqlEscapeString rather than bound as an argument. The global
        // exclude clause is ANDed on, so excluded media are not found.
        String where = ImageCollectionFile.ColumnName.HASH + " = " + DatabaseUtils.sqlEscapeString(hash)
                + " AND " + GalleryDataUtils.getGlobalExcludeWhereClause();
        int mediaId = GalleryDatabaseUtils.queryInt(resolver, GalleryMedia.URI,
                new String[] { "_id" }, where, null);
        return mediaId != 0 ? mediaId : -1;
    }

    /**
     * Returns the shared PROJECTIONS array itself, not a copy.
     */
    public static String[] getProjections() {
        return PROJECTIONS;
    }

    public static String[] getRectProjections() {
        // Returns a copy, so changes made by a caller do not reach the static array.
        return RECT_PROJECTIONS.clone();
    }
}
