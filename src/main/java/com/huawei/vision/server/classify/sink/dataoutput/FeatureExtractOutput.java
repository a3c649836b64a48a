/*
 * Carries a feature-extraction result for one image, keyed by hash. It holds the extract result,
 * the face ids involved and a success flag that starts false.
 */
package com.huawei.vision.server.classify.sink.dataoutput;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.vision.server.classify.ExtractResult;

public class FeatureExtractOutput {
    private static final String TAG = LogTags.getAppTag("FeatureExtractOutput");

    private String[] mFaceIds;

    private ExtractResult mExtractResult;

    private String mHash;

    private boolean mIsSuccess;

    public ExtractResult getExtractResult() {
        return mExtractResult;
    }

    public void setExtractResult(ExtractResult extractResult) {
        this.mExtractResult = extractResult;
    }

    public String getHash() {
        return mHash;
    }

    public void setHash(String hash) {
        this.mHash = hash;
    }

    /**
     * An unset id array gives a new empty array instead of null, so callers can loop over the
     * result without a null check. A set array is returned as a shallow clone.
     */
    public String[] getFaceIds() {
        if (mFaceIds == null) {
            GalleryLog.debug(TAG, "getFaceIds mFaceIds is null");
            return new String[0];
        }
        return mFaceIds.clone();
    }

    /**
     * The array is cloned on the way in, so later changes to the caller's array do not reach it. A
     * null argument throws a NullPointerException.
     */
    public void setFaceIds(String[] faceIds) {
        this.mFaceIds = faceIds.clone();
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public void setSuccess(boolean success) {
        mIsSuccess = success;
    }
}
