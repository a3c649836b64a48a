/*
 * Stand-in for the HiAI vision kit's VisionTextConfiguration
 * (com.huawei.hiai.vision.visionkit.text.config, the maker's SDK): the settings of text detection.
 */

package com.huawei.hiai.vision.visionkit.text.config;

import android.os.Bundle;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Settings of the text detector: the detect type (196609 screenshots, 196610 general text, 196611
 * and 196612 documents), the language and, for documents, whether the cloud model is used (2).
 */
public class VisionTextConfiguration extends VisionConfiguration {
    private int mDetectType;

    private int mLanguage;

    private int mDetectEndCloudModel;

    public VisionTextConfiguration(Builder builder) {
        super(builder);
        mDetectType = builder.mDetectType;
        mLanguage = builder.mLanguage;
        mDetectEndCloudModel = builder.mDetectEndCloudModel;
    }

    public int getDetectType() {
        return mDetectType;
    }

    public int getLanguage() {
        return mLanguage;
    }

    public int getDetectEndCloudModel() {
        return mDetectEndCloudModel;
    }

    @Override
    public Bundle getParam() {
        Bundle bundle = super.getParam();
        bundle.putInt("detect_type", mDetectType);
        bundle.putInt("language", mLanguage);
        bundle.putInt("detect_end_cloud_model", mDetectEndCloudModel);
        return bundle;
    }

    /**
     * The settings of the older interface in this form; null stays null.
     */
    public static VisionTextConfiguration fromTextConfiguration(TextConfiguration configuration) {
        if (configuration == null) {
            return null;
        }
        return new Builder().setDetectType(configuration.getEngineType()).build();
    }

    /**
     * These settings in the form of the older interface; null stays null.
     */
    public static TextConfiguration toTextConfiguration(VisionTextConfiguration configuration) {
        if (configuration == null) {
            return null;
        }
        TextConfiguration result = new TextConfiguration();
        result.setEngineType(configuration.getDetectType());
        return result;
    }

    /**
     * Builder of the settings.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        private int mDetectType = 196610;

        private int mLanguage = 1;

        private int mDetectEndCloudModel;

        public Builder setDetectType(int detectType) {
            mDetectType = detectType;
            return self();
        }

        public Builder setLanguage(int language) {
            mLanguage = language;
            return self();
        }

        public VisionTextConfiguration build() {
            return new VisionTextConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
