/*
 * Stand-in for the HiAI vision kit's FaceCompareConfiguration
 * (com.huawei.hiai.vision.visionkit.face, the maker's SDK): the settings of face comparison.
 */

package com.huawei.hiai.vision.visionkit.face;


import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Settings of the face comparator.
 */
public class FaceCompareConfiguration extends VisionConfiguration {
    public FaceCompareConfiguration(Builder builder) {
        super(builder);
    }

    /**
     * Builder of the settings.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        public FaceCompareConfiguration build() {
            return new FaceCompareConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
