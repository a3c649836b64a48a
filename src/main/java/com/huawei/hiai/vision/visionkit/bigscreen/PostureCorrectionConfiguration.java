/*
 * Configuration for posture correction, created only through its Builder. The three switches are
 * copied from the builder at build time, and getParam adds them as booleans on top of the base
 * VisionConfiguration bundle.
 */
package com.huawei.hiai.vision.visionkit.bigscreen;

import android.os.Bundle;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

public class PostureCorrectionConfiguration extends VisionConfiguration {

    /**
     * Set only from the builder and not changed after construction; sent under the key
     * posture_correction_ischildrenonly.
     */
    private boolean isChildrenOnly;
    private boolean isDistanceOpen;   //打开站／坐姿时的距离检测；
    private boolean isPostureOpen;    //打开站／坐姿；

    private PostureCorrectionConfiguration(Builder builder) {
        super(builder);
        isChildrenOnly = builder.isChildrenOnly;
        isDistanceOpen = builder.isDistanceOpen;
        isPostureOpen = builder.isPostureOpen;
    }

    @Override
    public Bundle getParam() {
        Bundle bundle = super.getParam();
        // Every flag is always written, so the receiver sees the builder default of true for any
        // switch that was not set.
        bundle.putBoolean("posture_correction_ischildrenonly", isChildrenOnly);
        bundle.putBoolean("posture_correction_isdistanceopen", isDistanceOpen);
        bundle.putBoolean("posture_correction_ispostureopen", isPostureOpen);
        return bundle;
    }

    public static class Builder extends VisionConfiguration.Builder<Builder> {

        private boolean isChildrenOnly;
        private boolean isDistanceOpen;
        private boolean isPostureOpen;

        public Builder() {
            // mProcessMode comes from VisionConfiguration.Builder and starts at 1 here. Each of
            // the three switches starts true and changes only through its setter.
            mProcessMode = 1;
            isChildrenOnly = true;
            isDistanceOpen = true;
            isPostureOpen = true;
        }

        public PostureCorrectionConfiguration build() {
            return new PostureCorrectionConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }

        public Builder setIsChildrenOnly(boolean isChildrenOnly) {
            this.isChildrenOnly = isChildrenOnly;
            return self();
        }

        public Builder setIsDistanceOpen(boolean isDistanceOpen) {
            this.isDistanceOpen = isDistanceOpen;
            return self();
        }

        public Builder setIsPostureOpen(boolean isPostureOpen) {
            this.isPostureOpen = isPostureOpen;
            return self();
        }
    }
}
