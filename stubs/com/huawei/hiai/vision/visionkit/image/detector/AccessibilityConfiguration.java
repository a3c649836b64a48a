/*
 * Stand-in for the HiAI vision kit's AccessibilityConfiguration
 * (com.huawei.hiai.vision.visionkit.image.detector, the maker's SDK): the settings of the
 * accessibility detection.
 */

package com.huawei.hiai.vision.visionkit.image.detector;

import android.os.Bundle;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Settings of the accessibility detector: detect type 0 reads icons, other types text.
 */
public class AccessibilityConfiguration extends VisionConfiguration {
    private int mDetectType;

    public AccessibilityConfiguration(Builder builder) {
        super(builder);
        mDetectType = builder.mDetectType;
    }

    public int getDetectType() {
        return mDetectType;
    }

    @Override
    public Bundle getParam() {
        Bundle bundle = super.getParam();
        bundle.putInt("detect_type", mDetectType);
        return bundle;
    }

    /**
     * Builder of the settings.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        private int mDetectType;

        public AccessibilityConfiguration build() {
            return new AccessibilityConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
