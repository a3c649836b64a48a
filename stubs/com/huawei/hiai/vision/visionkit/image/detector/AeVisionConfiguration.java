/*
 * Stand-in for the HiAI vision kit's AeVisionConfiguration
 * (com.huawei.hiai.vision.visionkit.image.detector, the maker's SDK): the settings of the
 * aesthetic scoring.
 */

package com.huawei.hiai.vision.visionkit.image.detector;


import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Settings of the aesthetic score detector.
 */
public class AeVisionConfiguration extends VisionConfiguration {
    public AeVisionConfiguration(Builder builder) {
        super(builder);
    }

    /**
     * Builder of the settings.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        public AeVisionConfiguration build() {
            return new AeVisionConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
