/*
 * Stand-in for the HiAI vision kit's VisionFaceClusterConfiguration
 * (com.huawei.hiai.vision.visionkit.face, the maker's SDK): the settings of face clustering.
 */

package com.huawei.hiai.vision.visionkit.face;


import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Settings of face clustering.
 */
public class VisionFaceClusterConfiguration extends VisionConfiguration {
    public VisionFaceClusterConfiguration(Builder builder) {
        super(builder);
    }

    /**
     * Builder of the settings.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        public VisionFaceClusterConfiguration build() {
            return new VisionFaceClusterConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
