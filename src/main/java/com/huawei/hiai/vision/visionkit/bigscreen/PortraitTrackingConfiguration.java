/*
 * Configuration for portrait tracking, created only through its Builder. build() copies the
 * builder's two detection flags into the instance, and getParam adds them as booleans to the
 * bundle produced by the base VisionConfiguration.
 */
package com.huawei.hiai.vision.visionkit.bigscreen;

import android.os.Bundle;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

public class PortraitTrackingConfiguration extends VisionConfiguration {

    /**
     * 是否开启人脸检测
     */
    private boolean isFaceDetectionOn;

    /**
     * 是否开启人体检测
     */
    private boolean isHumanDetectionOn;

    private PortraitTrackingConfiguration(Builder builder) {
        super(builder);
        isFaceDetectionOn = builder.isFaceDetectionOn;
        isHumanDetectionOn = builder.isHumanDetectionOn;
    }

    @Override
    public Bundle getParam() {
        Bundle bundle = super.getParam();
        // These key strings must match what the receiving side reads. Both flags are always
        // written and default to true.
        bundle.putBoolean("is_facedetection_on", isFaceDetectionOn);
        bundle.putBoolean("is_humandetection_on", isHumanDetectionOn);
        return bundle;
    }

    public static class Builder extends VisionConfiguration.Builder<Builder> {

        private boolean isFaceDetectionOn;

        private boolean isHumanDetectionOn;

        public Builder() {
            // mProcessMode is inherited from VisionConfiguration.Builder; this builder starts it
            // at 1 and starts both flags at true.
            mProcessMode = 1;
            isFaceDetectionOn = true;
            isHumanDetectionOn = true;
        }

        public PortraitTrackingConfiguration build() {
            return new PortraitTrackingConfiguration(this);
        }

        /**
         * Returns this typed as the subclass, matching the type argument given to
         * VisionConfiguration.Builder, so chained calls keep the Builder type.
         */
        @Override
        protected Builder self() {
            return this;
        }

        /**
         * 设置是否需要输出人脸坐标
         */
        public Builder setIsFaceDetectionOn(boolean isFaceDetectionOn) {
            this.isFaceDetectionOn = isFaceDetectionOn;
            return self();
        }

        /**
         * 设置是否需要输出人体坐标
         */
        public Builder setIsHumanDetectionOn(boolean isHumanDetectionOn) {
            this.isHumanDetectionOn = isHumanDetectionOn;
            return self();
        }
    }
}
