/*
 * Stand-in for the HiAI vision kit's FaceAttributeConfiguration
 * (com.huawei.hiai.vision.visionkit.face, the maker's SDK): the settings of face attribute
 * detection.
 */

package com.huawei.hiai.vision.visionkit.face;


import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Settings of the face attribute detector.
 */
public class FaceAttributeConfiguration extends VisionConfiguration {
    public FaceAttributeConfiguration(Builder builder) {
        super(builder);
    }

    /**
     * Builder of the settings.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        public FaceAttributeConfiguration build() {
            return new FaceAttributeConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
