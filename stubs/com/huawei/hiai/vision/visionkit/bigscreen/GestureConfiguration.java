/*
 * Stand-in for the HiAI vision kit's GestureConfiguration
 * (com.huawei.hiai.vision.visionkit.bigscreen, the maker's SDK): the settings of gesture detection
 * on a big screen.
 */

package com.huawei.hiai.vision.visionkit.bigscreen;


import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Settings of the gesture detector.
 */
public class GestureConfiguration extends VisionConfiguration {
    public GestureConfiguration(Builder builder) {
        super(builder);
    }

    /**
     * Builder of the settings.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        public Builder() {
            mProcessMode = 1;
        }

        public GestureConfiguration build() {
            return new GestureConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
