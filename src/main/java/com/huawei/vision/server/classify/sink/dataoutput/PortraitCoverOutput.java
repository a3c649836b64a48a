/*
 * Carries a portrait-cover result for one image, keyed by hash. It holds the cover result, the
 * face ids, the face bounding boxes, the source width and height, and a success flag. The face id
 * array is cloned on the way in and on the way out. The cover result and the bounder list are
 * shared by reference.
 */
package com.huawei.vision.server.classify.sink.dataoutput;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.vision.model.FaceBounder;
import com.huawei.vision.server.classify.PortraitCoverResult;

import java.util.List;

public class PortraitCoverOutput {
    private static final String TAG = LogTags.getAppTag("PortraitCoverOutput");

    private PortraitCoverResult mPortraitCoverResult;

    private String[] mFaceIds;

    private String mHash;

    /**
     * The source width and height are floats that are 0 until set.
     */
    private float mSrcWidth;

    private float mSrcHeight;

    /**
     * The success flag starts false, so a result that was never marked reads as failed.
     */
    private boolean mIsSuccess;

    /**
     * The list is stored and returned as the same reference, so a change a caller makes to it
     * changes this output.
     */
    private List<FaceBounder> mFaceBounders;

    /**
     * An unset id array gives an empty array instead of null. A set array is returned as a shallow
     * clone, so callers cannot change the stored one.
     */
    public String[] getFaceIds() {
        if (mFaceIds == null) {
            GalleryLog.debug(TAG, "getFaceIds mFaceIds is null");
            return new String[0];
        }
        return mFaceIds.clone();
    }

    /**
     * The incoming array is cloned, and a null argument throws a NullPointerException.
     */
    public void setFaceIds(String[] faceIds) {
        this.mFaceIds = faceIds.clone();
    }

    public String getHash() {
        return mHash;
    }

    public void setHash(String hash) {
        this.mHash = hash;
    }

    public PortraitCoverResult getPortraitCoverResult() {
        return mPortraitCoverResult;
    }

    public void setPortraitCoverResult(PortraitCoverResult portraitCoverResult) {
        this.mPortraitCoverResult = portraitCoverResult;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public void setSuccess(boolean success) {
        mIsSuccess = success;
    }

    public float getSrcWidth() {
        return this.mSrcWidth;
    }

    public void setSrcWidth(float width) {
        this.mSrcWidth = width;
    }

    public float getSrcHeight() {
        return mSrcHeight;
    }

    public void setSrcHeight(float height) {
        this.mSrcHeight = height;
    }

    public List<FaceBounder> getFaceBounders() {
        return mFaceBounders;
    }

    public void setFaceBounders(List<FaceBounder> faceBounders) {
        this.mFaceBounders = faceBounders;
    }
}
