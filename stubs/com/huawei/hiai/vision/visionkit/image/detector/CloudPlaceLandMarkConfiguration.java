/*
 * Stand-in for the HiAI vision kit's CloudPlaceLandMarkConfiguration
 * (com.huawei.hiai.vision.visionkit.image.detector, the maker's SDK): the settings of the landmark
 * recognition.
 */

package com.huawei.hiai.vision.visionkit.image.detector;


import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Settings of the landmark recognizer.
 */
public class CloudPlaceLandMarkConfiguration extends VisionConfiguration {
    public CloudPlaceLandMarkConfiguration(Builder builder) {
        super(builder);
    }

    /**
     * Builder of the settings.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        public CloudPlaceLandMarkConfiguration build() {
            return new CloudPlaceLandMarkConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
