/*
 * Stand-in for the HiAI vision kit's FaceDetectConfiguration
 * (com.huawei.hiai.vision.visionkit.face, the maker's SDK): the settings of face detection.
 */

package com.huawei.hiai.vision.visionkit.face;

import android.os.Bundle;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Settings of the face detector: detection (type 0) or portrait cover rating (type 1), and the
 * crop ratios of the rating.
 */
public class FaceDetectConfiguration extends VisionConfiguration {
    private int mFaceType;

    private boolean mIsNeedRating;

    private float mFaceTopRatio;

    private float mFaceRatio;

    private float mAspectRatio;

    public FaceDetectConfiguration(Builder builder) {
        super(builder);
        mFaceType = builder.mFaceType;
        mIsNeedRating = builder.mIsNeedRating;
        mFaceTopRatio = builder.mFaceTopRatio;
        mFaceRatio = builder.mFaceRatio;
        mAspectRatio = builder.mAspectRatio;
    }

    public int getFaceType() {
        return mFaceType;
    }

    public void setFaceType(int faceType) {
        mFaceType = faceType;
    }

    public boolean getIsNeedRating() {
        return mIsNeedRating;
    }

    public float getFaceTopRatio() {
        return mFaceTopRatio;
    }

    public float getFaceRatio() {
        return mFaceRatio;
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    @Override
    public Bundle getParam() {
        Bundle bundle = super.getParam();
        bundle.putInt("face_type", mFaceType);
        return bundle;
    }

    /**
     * Builder of the settings.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        private int mFaceType;

        private boolean mIsNeedRating;

        private float mFaceTopRatio;

        private float mFaceRatio;

        private float mAspectRatio;

        public FaceDetectConfiguration build() {
            return new FaceDetectConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
