/*
 * Stand-in for the HiAI vision kit's VideoSemanticConfiguration
 * (com.huawei.hiai.vision.visionkit.video, the maker's SDK): the settings of video semantic
 * analysis.
 */

package com.huawei.hiai.vision.visionkit.video;


import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Settings of the video semantic detector.
 */
public class VideoSemanticConfiguration extends VisionConfiguration {
    public VideoSemanticConfiguration(Builder builder) {
        super(builder);
    }

    /**
     * Builder of the settings.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        public VideoSemanticConfiguration build() {
            return new VideoSemanticConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
