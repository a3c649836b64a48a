/*
 * Stand-in for the HiAI vision kit's FaceParsingConfiguration
 * (com.huawei.hiai.vision.visionkit.face, the maker's SDK): the settings of face parsing.
 */

package com.huawei.hiai.vision.visionkit.face;


import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Settings of face parsing.
 */
public class FaceParsingConfiguration extends VisionConfiguration {
    public FaceParsingConfiguration(Builder builder) {
        super(builder);
    }

    /**
     * Builder of the settings.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        public FaceParsingConfiguration build() {
            return new FaceParsingConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
