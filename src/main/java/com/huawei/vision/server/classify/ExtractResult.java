/*
 * Holds per-face results of a feature extraction run in parallel arrays indexed by face: an int
 * result, a probability, a feature-pose value and one feature row per face. The face count is
 * fixed at construction. The row width must be set with setFeatureColNum before init() allocates
 * the arrays, and every array stays null until init() runs. Setters return this so calls can be
 * chained.
 */
package com.huawei.vision.server.classify;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.List;

/**
 * classify extract feature result
 */
public class ExtractResult {
    public static final int INVALID_RESULT = -1;
    public static final int OLD_FEATURE_LENGTH = 1300;
    public static final int NEW_FEATURE_LENGTH = 256;

    private static final String TAG = LogTags.getAppTag("ExtractResult");

    private int mFaceNum;
    private int[] mFaceResult;
    private float[] mFaceProb;
    private float[] mFeatPoss;
    private float[][] mFaceFeatures;
    private int mFeatureColNum;

    /**
     * ExtractResult
     *
     * @param faceNum face number
     */
    public ExtractResult(int faceNum) {
        mFaceNum = faceNum;
    }

    /**
     * Allocates every array with mFaceNum entries and each feature row with mFeatureColNum floats,
     * so a column count left at its default of 0 gives empty rows. Calling it again discards all
     * earlier values.
     */
    public void init() {
        mFaceResult = new int[mFaceNum];
        mFaceProb = new float[mFaceNum];
        mFeatPoss = new float[mFaceNum];
        mFaceFeatures = new float[mFaceNum][mFeatureColNum];
    }

    public void setFeatureColNum(int colNum) {
        mFeatureColNum = colNum;
    }

    public int getFaceNum() {
        return mFaceNum;
    }

    /**
     * Unlike the other getters, this returns INVALID_RESULT instead of indexing when init() has
     * not run or the index is outside 0 to length-1.
     */
    public int getFaceResult(int index) {
        if (mFaceResult == null || index < 0 || index >= mFaceResult.length) {
            return INVALID_RESULT;
        }
        return mFaceResult[index];
    }

    public ExtractResult setFaceResult(int index, int val) {
        if (invalidIndex(index)) {
            logOutofIndexError("setFaceResult, index : " + index);
        }
        mFaceResult[index] = val;
        return this;
    }

    public float getFaceProb(int index) {
        return mFaceProb[index];
    }

    public ExtractResult setFaceProb(int index, float val) {
        if (invalidIndex(index)) {
            logOutofIndexError("setFaceProb, index : " + index);
        }

        mFaceProb[index] = val;
        return this;
    }

    public float getFeatPoss(int index) {
        return mFeatPoss[index];
    }

    public ExtractResult setFeatPoss(int index, float val) {
        if (invalidIndex(index)) {
            logOutofIndexError("setFeatPoss, index : " + index);
        }

        mFeatPoss[index] = val;
        return this;
    }

    public float[] getFaceFeature(int index) {
        return mFaceFeatures[index];
    }

    /**
     * Copies the list element by element into the row, so the list must hold no more values than
     * the column count set before init(). A shorter list leaves the remaining columns as they
     * were, and a null list changes nothing.
     */
    public ExtractResult setFaceFeature(int index, List<Float> val) {
        if (invalidIndex(index)) {
            logOutofIndexError("setFaceFeature, index : " + index);
        }

        if (val == null) {
            GalleryLog.debug(TAG, "setFaceFeature val list is null");
            return this;
        }

        int length = val.size();
        for (int i = 0; i < length; i++) {
            mFaceFeatures[index][i] = val.get(i);
        }
        return this;
    }

    /**
     * Valid indices run from 0 to mFaceNum-1, matching the array lengths allocated in init().
     */
    private boolean invalidIndex(int index) {
        return index < 0 || index >= mFaceNum;
    }

    private void logOutofIndexError(String errorFunc) {
        GalleryLog.debug(TAG, errorFunc + " out of index : " + mFaceNum);
    }
}
