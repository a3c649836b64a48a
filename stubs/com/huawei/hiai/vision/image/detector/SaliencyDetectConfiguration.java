/*
 * Stand-in for the HiAI vision kit's SaliencyDetectConfiguration
 * (com.huawei.hiai.vision.image.detector, the maker's SDK): the settings of saliency detection.
 */

package com.huawei.hiai.vision.image.detector;


import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Settings of the saliency detector.
 */
public class SaliencyDetectConfiguration extends VisionConfiguration {
    public SaliencyDetectConfiguration(Builder builder) {
        super(builder);
    }

    /**
     * Builder of the settings.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        public SaliencyDetectConfiguration build() {
            return new SaliencyDetectConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
