/*
 * Stand-in for the HiAI vision kit's ChannelConfiguration
 * (com.huawei.hiai.vision.visionkit.image.detector, the maker's SDK): the settings of the channel
 * detection.
 */

package com.huawei.hiai.vision.visionkit.image.detector;


import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Settings of the channel detector.
 */
public class ChannelConfiguration extends VisionConfiguration {
    public ChannelConfiguration(Builder builder) {
        super(builder);
    }

    /**
     * Builder of the settings.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        public ChannelConfiguration build() {
            return new ChannelConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
