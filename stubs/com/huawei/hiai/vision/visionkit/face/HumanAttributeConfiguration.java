/*
 * Stand-in for the HiAI vision kit's HumanAttributeConfiguration
 * (com.huawei.hiai.vision.visionkit.face, the maker's SDK): the settings of human attribute
 * detection.
 */

package com.huawei.hiai.vision.visionkit.face;


import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Settings of the human attribute detector: distance and age detection switches and the most
 * faces.
 */
public class HumanAttributeConfiguration extends VisionConfiguration {
    private boolean mDisSwitchStatus;

    private boolean mAgeSwitchStatus;

    private int mMaxFaceNum;

    public HumanAttributeConfiguration(Builder builder) {
        super(builder);
        mDisSwitchStatus = builder.mDisSwitchStatus;
        mAgeSwitchStatus = builder.mAgeSwitchStatus;
        mMaxFaceNum = builder.mMaxFaceNum;
    }

    public boolean getDisSwitchStatus() {
        return mDisSwitchStatus;
    }

    public boolean getAgeSwitchStatus() {
        return mAgeSwitchStatus;
    }

    public int getMaxFaceNum() {
        return mMaxFaceNum;
    }

    /**
     * Builder of the settings.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        private boolean mDisSwitchStatus = true;

        private boolean mAgeSwitchStatus = true;

        private int mMaxFaceNum = 1;

        public HumanAttributeConfiguration build() {
            return new HumanAttributeConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
