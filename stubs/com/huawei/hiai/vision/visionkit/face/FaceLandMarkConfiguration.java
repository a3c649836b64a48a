/*
 * Stand-in for the HiAI vision kit's FaceLandMarkConfiguration
 * (com.huawei.hiai.vision.visionkit.face, the maker's SDK): the settings of face landmark
 * detection.
 */

package com.huawei.hiai.vision.visionkit.face;


import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Settings of the face landmark detector.
 */
public class FaceLandMarkConfiguration extends VisionConfiguration {
    public FaceLandMarkConfiguration(Builder builder) {
        super(builder);
    }

    /**
     * Builder of the settings.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        public FaceLandMarkConfiguration build() {
            return new FaceLandMarkConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
