/*
 * Stand-in for the HiAI vision kit's VisionFaceFeatureConfiguration
 * (com.huawei.hiai.vision.visionkit.face, the maker's SDK): the settings of face feature
 * extraction.
 */

package com.huawei.hiai.vision.visionkit.face;


import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

import java.util.List;

/**
 * Settings of the face feature extractor: the faces to take features of.
 */
public class VisionFaceFeatureConfiguration extends VisionConfiguration {
    private List<Face> mFaces;

    public VisionFaceFeatureConfiguration(Builder builder) {
        super(builder);
        mFaces = builder.mFaces;
    }

    public List<Face> getFaces() {
        return mFaces;
    }

    public void setFaces(List<Face> faces) {
        mFaces = faces;
    }

    /**
     * The settings of the older interface in this form.
     */
    public static VisionFaceFeatureConfiguration fromFaceFeatureConfiguration(FaceFeatureConfiguration configuration) {
        Builder builder = new Builder();
        if (configuration != null) {
            builder.setFaces(configuration.getFaces());
        }
        return builder.build();
    }

    /**
     * These settings in the form of the older interface.
     */
    public static FaceFeatureConfiguration toFaceFeatureConfiguration(VisionFaceFeatureConfiguration configuration) {
        FaceFeatureConfiguration result = new FaceFeatureConfiguration();
        if (configuration != null) {
            result.setFaces(configuration.getFaces());
        }
        return result;
    }

    /**
     * Builder of the settings.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        private List<Face> mFaces;

        public Builder setFaces(List<Face> faces) {
            mFaces = faces;
            return self();
        }

        public VisionFaceFeatureConfiguration build() {
            return new VisionFaceFeatureConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
