/*
 * Stand-in for the HiAI vision kit's VisionLabelConfiguration
 * (com.huawei.hiai.vision.visionkit.image.detector, the maker's SDK): the settings of label
 * detection.
 */

package com.huawei.hiai.vision.visionkit.image.detector;

import android.os.Bundle;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Settings of the label detector: detect type 0 for 280 classes, 1 for objects, 2 for video
 * themes.
 */
public class VisionLabelConfiguration extends VisionConfiguration {
    private int mDetectType;

    public VisionLabelConfiguration(Builder builder) {
        super(builder);
        mDetectType = builder.mDetectType;
    }

    public int getDetectType() {
        return mDetectType;
    }

    @Override
    public Bundle getParam() {
        Bundle bundle = super.getParam();
        bundle.putInt("detect_type", mDetectType);
        return bundle;
    }

    /**
     * Builder of the settings.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        private int mDetectType;

        public VisionLabelConfiguration build() {
            return new VisionLabelConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
