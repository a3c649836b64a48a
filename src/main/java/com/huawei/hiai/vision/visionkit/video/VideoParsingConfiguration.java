package com.huawei.hiai.vision.visionkit.video;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * This class is used to manage configurable items when calling video parsing algorithm.
 *
 */
public class VideoParsingConfiguration extends VisionConfiguration {
    /**
     * This field is static, so one value is shared by every instance and builder. Calling
     * setIntermidate on any builder changes what getIntermediate returns for configurations that
     * were already built.
     */
    private static VideoParsing intermediateResults;

    /**
     * This field is also static and shared in the same way, through setVideoType.
     */
    private static int videoType;

    /**
     * VideoParsingConfiguration construction function.
     *
     * @param builder @see VisionConfiguration.Builder encapsulate the necessary params to build this class.
     */
    public VideoParsingConfiguration(Builder builder) {
        // Only the base fields come from the builder. The two getters read the static fields.
        super(builder);
    }

    /**
     * Get intermediateResults
     */
    public VideoParsing getIntermediate() {
        return intermediateResults;
    }

    /**
     * Get videoType
     */
    public int getVideoType() {
        return videoType;
    }


    /**
     * The video parsing configurable parameter builder.
     * You can get a VideoParsingConfiguration instance by invoking build method.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        /**
         * Constructor
         */
        public Builder() {
            // This builder uses process mode 0; VideoAnalysisConfiguration.Builder uses 1.
            mProcessMode = 0;
        }

        /**
         * set the intermediate result object
         *
         * @return VideoParsingConfiguration.Builder
         */
        public Builder setIntermidate(VideoParsing intermidate) {
            // Writes the static field right away, before build() is called.
            intermediateResults = intermidate;
            return this;
        }

        /**
         * Set videoType
         *
         * @param videoType video type
         * @return VideoParsingConfiguration.Builder
         */
        public Builder setVideoType(int videoType) {
            VideoParsingConfiguration.videoType = videoType;
            return this;
        }

        /**
         * Generate VideoParsingConfiguration instance
         *
         * @return VideoParsingConfiguration instance
         */
        public VideoParsingConfiguration build() {
            return new VideoParsingConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
