/*
 * Stand-in for the HiAI vision kit's SegConfiguration (com.huawei.hiai.vision.image.segmentation,
 * the maker's SDK): the settings of image segmentation.
 */

package com.huawei.hiai.vision.image.segmentation;

import android.os.Bundle;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Settings of image segmentation: its type (0, 1 or 2), or -1 to take the type of the older
 * segmentation settings.
 */
public class SegConfiguration extends VisionConfiguration {
    private int mSegmentationType;

    public SegConfiguration(Builder builder) {
        super(builder);
        mSegmentationType = builder.mSegmentationType;
    }

    public int getSegmentationType() {
        return mSegmentationType;
    }

    @Override
    public Bundle getParam() {
        Bundle bundle = super.getParam();
        bundle.putInt("segmentation_type", mSegmentationType);
        return bundle;
    }

    /**
     * Builder of the settings.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        private int mSegmentationType = -1;

        public Builder setSegmentationType(int segmentationType) {
            mSegmentationType = segmentationType;
            return self();
        }

        public SegConfiguration build() {
            return new SegConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
