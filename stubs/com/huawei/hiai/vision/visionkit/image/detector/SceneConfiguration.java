/*
 * Stand-in for the HiAI vision kit's SceneConfiguration
 * (com.huawei.hiai.vision.visionkit.image.detector, the maker's SDK): the settings of scene
 * detection.
 */

package com.huawei.hiai.vision.visionkit.image.detector;


import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Settings of the scene detector.
 */
public class SceneConfiguration extends VisionConfiguration {
    public SceneConfiguration(Builder builder) {
        super(builder);
    }

    /**
     * Builder of the settings.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        public SceneConfiguration build() {
            return new SceneConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
