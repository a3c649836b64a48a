/*
 * Stand-in for the HiAI vision kit's PeConfiguration
 * (com.huawei.hiai.vision.visionkit.image.detector, the maker's SDK): the settings of pose
 * estimation.
 */

package com.huawei.hiai.vision.visionkit.image.detector;

import android.os.Bundle;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Settings of pose estimation: the detect type and model.
 */
public class PeConfiguration extends VisionConfiguration {
    private int mDetectType;

    private int mDetectModel;

    public PeConfiguration(Builder builder) {
        super(builder);
        mDetectType = builder.mDetectType;
        mDetectModel = builder.mDetectModel;
    }

    public int getDetectType() {
        return mDetectType;
    }

    public int getDetectModel() {
        return mDetectModel;
    }

    @Override
    public Bundle getParam() {
        Bundle bundle = super.getParam();
        bundle.putInt("detect_type", mDetectType);
        bundle.putInt("detect_model", mDetectModel);
        return bundle;
    }

    /**
     * Builder of the settings.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        private int mDetectType;

        private int mDetectModel;

        public PeConfiguration build() {
            return new PeConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
