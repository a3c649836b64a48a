/*
 * Computes a media item's comprehensive picture score and stores it in the gallery media table.
 * The item comes either from values passed in or from a lookup on its _id. The score combines a
 * favorite flag, a special file type, a named face, the item's classification labels and its
 * aesthetic score; the last two are read from the image collection table by hash. Items with no
 * classification rows, or with any empty sub_label, score zero and are never written.
 */
package com.huawei.gallery.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.classify.ImageCollectionFile;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

public class ComprehensiveScore {
    public static final int BASIS_SCORE = 1;

    private static final String TAG = LogTags.getAppTag("ComprehensiveScore");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    private static final int INIT_NUM = 0;
    private static final int DEFAULT_SCORE = 0;
    /**
     * Signals an unclassified item; calculateImageCompositeScore then returns DEFAULT_SCORE.
     */
    private static final int NO_ELEMENT_SUBLABEL = -1;
    private static final int SINGLE_ELEMENT_SUBLABEL = 1;
    private static final int MULTI_ELEMENT_SUBLABEL = 2;

    private boolean mIsFavorite;
    private String mHash;
    private String mData;
    private int mSpecialFileType;
    /**
     * Face name for the hash; null or empty adds nothing to the score.
     */
    private String mIsNamed;
    /**
     * These two hold the last row read by queryWhetherMultiSubLabel and are overwritten on each
     * call.
     */
    private String mSubLabel;
    private int mCategory;

    /**
     * No database read here; mData is the _data path later used to find the row to update. A null
     * context leaves mIsNamed null, which counts as unnamed.
     */
    public ComprehensiveScore(String hash, String data, int specialFileType, boolean isFavorite, Context context) {
        mData = data;
        mSpecialFileType = specialFileType;
        mHash = hash;
        mIsFavorite = isFavorite;
        if (context != null) {
            mIsNamed = GalleryFaceUtils.getFaceName(mHash, context.getContentResolver());
        }
    }

    /**
     * initData must run first because the face lookup uses the hash it loads; if no row is found
     * or the query fails, the fields stay null or zero.
     */
    public ComprehensiveScore(ContentResolver cr, int id, boolean isFavorite) {
        initData(cr, id);
        mIsFavorite = isFavorite;
        mIsNamed = GalleryFaceUtils.getFaceName(mHash, cr);
    }

    /**
     * Example: favorite, special type, named face and a multi-element label give coefficient
     * 1+1+1+2 = 5; an aesthetic value of 7 gives aestheticScore 8, exp(1.25) ≈ 3.49, 8 + 3.49 ×
     * 0.1 × 8 ≈ 10.79, and 10 × 10.79 truncates to 107.
     */
    private int calculateImageCompositeScore(ContentResolver cr) {
        int coefficientNumber = INIT_NUM;
        coefficientNumber += mIsFavorite ? 1 : 0;
        coefficientNumber += mSpecialFileType > 0 ? 1 : 0;
        coefficientNumber += TextUtils.isEmpty(mIsNamed) ? 0 : 1;
        // A null cursor yields 0 here, not NO_ELEMENT_SUBLABEL, so scoring continues.
        int addLabelScore = queryWhetherMultiSubLabel(mHash, cr);
        if (addLabelScore == NO_ELEMENT_SUBLABEL) {
            LOG.d("current item is not classified, don't calculate image composite score: " + mData);
            return DEFAULT_SCORE;
        }
        coefficientNumber += addLabelScore;
        float aestheticScore = 1.0f + (float) queryAestheticScore(mHash, cr);
        float negativeScore = aestheticScore + ((float) Math.exp((double) (coefficientNumber / 4.0f)) * .1f * aestheticScore);
        int curScore = (int) (10 * negativeScore);
        return curScore;
    }

    private void initData(ContentResolver cr, int id) {
        final String[] projection = new String[]{"_data", "special_file_type", "hash"};
        Cursor c = null;
        try {
            // If several rows matched, the loop leaves the last row's values.
            c = cr.query(GalleryMedia.URI, projection, "_id = ?", new String[]{String.valueOf(id)},
                    null);
            if (c != null) {
                while (c.moveToNext()) {
                    mData = c.getString(0);
                    mSpecialFileType = c.getInt(1);
                    mHash = c.getString(2);
                }
            } else {
                LOG.d("init data failed.");
                return;
            }
            return;
        } catch (SecurityException e) {
            LOG.d("init data error, SecurityException IndexOutOfBoundsException");
            return;
        } catch (IndexOutOfBoundsException e) {
            LOG.d("init data error, SecurityException IndexOutOfBoundsException");
            return;
        } catch (RuntimeException e) {
            LOG.d("init data error, RuntimeException");
            return;
        } catch (Exception e) {
            LOG.d("init data error, Exception");
            return;
        } finally {
            Utils.closeSilently(c);
        }

    }

    /**
     * Each row overwrites labelElement, so the last row decides: category 0 with two or more
     * comma-separated sub-labels gives 2, any other non-negative category gives 1, a negative
     * category keeps the previous value. No rows or any empty sub_label returns -1; a null cursor
     * or a caught exception returns the value reached so far.
     */
    private int queryWhetherMultiSubLabel(String hash, ContentResolver resolver) {
        final String[] progections = new String[] {"category_id", "sub_label"};
        Cursor cursor = null;
        int labelElement = INIT_NUM;
        try {
            final String querySelection = "hash = ?";
            cursor = resolver.query(ImageCollectionFile.URI, progections, querySelection, new String[]{hash}, null);
            if (cursor == null) {
                return labelElement;
            }
            if (cursor.getCount() == 0) {
                return NO_ELEMENT_SUBLABEL;
            }
            labelElement = 0;
            int mElementCount;
            while (cursor.moveToNext()) {
                mCategory = cursor.getInt(0);
                mSubLabel = cursor.getString(1);
                if (TextUtils.isEmpty(mSubLabel)) {
                    return NO_ELEMENT_SUBLABEL;
                }
                // The literal "NULL" counts as zero elements; "a,b" splits into 2.
                mElementCount = !"NULL".equals(mSubLabel) ? mSubLabel.split(",").length : INIT_NUM;
                if (mCategory == 0 && mElementCount >= 2) {
                    labelElement = MULTI_ELEMENT_SUBLABEL;
                } else if (mCategory >= 0) {
                    labelElement = SINGLE_ELEMENT_SUBLABEL;
                } else {
                    LOG.d("labelElement still 0");
                }
            }
        } catch (SecurityException e) {
            LOG.d("queryWhetherMultiSubLabel SecurityException IndexOutOfBoundsException");
        } catch (IndexOutOfBoundsException e) {
            LOG.d("queryWhetherMultiSubLabel SecurityException IndexOutOfBoundsException");
        } catch (RuntimeException e) {
            LOG.d("queryWhetherMultiSubLabel: RuntimeException:");
        } finally {
            Utils.closeSilently(cursor);
        }
        return labelElement;
    }

    private int queryAestheticScore(String hash, ContentResolver resolver) {
        final String[] progections = new String[] {"aesthetic_score"};
        final String querySelection = "hash = ? ";
        return GalleryDatabaseUtils.queryInt(resolver, ImageCollectionFile.URI, progections, querySelection,
                new String[] {hash});
    }

    /**
     * Matches rows by _data rather than _id; the result is logged only when the update returns -1.
     */
    public void updateComprehensiveScoreInGalleryMediaDataBase(ContentResolver cr) {
        ContentValues values = new ContentValues();
        int curScore = calculateImageCompositeScore(cr);
        // Zero marks an unclassified item, so the stored score is left as it was.
        if (curScore == DEFAULT_SCORE) {
            return;

        }
        values.put("picture_score", curScore);
        final String whereClause = "_data = ? ";
        final String[] whereArgs = new String[] {mData};
        int updateCount = GalleryDatabaseUtils.update(cr, GalleryMedia.URI, values, whereClause, whereArgs);
        if (updateCount == -1) {
            LOG.d("updateComprehensiveScoreInGalleryMediaDataBase end: " + updateCount + ", score: " + curScore);
        }
    }
}
