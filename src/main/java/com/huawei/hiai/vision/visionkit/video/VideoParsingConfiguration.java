package com.huawei.hiai.vision.visionkit.video;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * This class is used to manage configurable items when calling video parsing algorithm.
 *
 */
public class VideoParsingConfiguration extends VisionConfiguration {
    /**
     * The intermediate result object, copied from the builder when this configuration is built.
     */
    private VideoParsing intermediateResults;

    /**
     * The video type, copied from the builder when this configuration is built.
     */
    private int videoType;

    /**
     * VideoParsingConfiguration construction function.
     *
     * @param builder @see VisionConfiguration.Builder encapsulate the necessary params to build this class.
     */
    public VideoParsingConfiguration(Builder builder) {
        // The base fields and the two fields of this class come from the builder.
        super(builder);
        intermediateResults = builder.intermediateResults;
        videoType = builder.videoType;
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
        private VideoParsing intermediateResults;

        private int videoType;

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
            // Stored in this builder and copied when build() is called.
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
            this.videoType = videoType;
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
