/*
 * Stand-in for the HiAI vision kit's HeadPoseConfiguration (com.huawei.hiai.vision.visionkit.face,
 * the maker's SDK): the settings of head pose detection.
 */

package com.huawei.hiai.vision.visionkit.face;


import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Settings of the head pose detector.
 */
public class HeadPoseConfiguration extends VisionConfiguration {
    public HeadPoseConfiguration(Builder builder) {
        super(builder);
    }

    /**
     * Builder of the settings.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        public HeadPoseConfiguration build() {
            return new HeadPoseConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
