/*
 * Stand-in for the analytics SDK's HiAnalyticsConfig (com.huawei.hianalytics.process): the
 * collection settings of an analytics instance. The SDK's upload service is not part of this build.
 */

package com.huawei.hianalytics.process;

/**
 * Collection settings (report URL, whether the device id is sent) built by {@link Builder}.
 */
public class HiAnalyticsConfig {
    private final String mCollectUrl;
    private final boolean mIsEnableUdid;

    private HiAnalyticsConfig(Builder builder) {
        mCollectUrl = builder.mCollectUrl;
        mIsEnableUdid = builder.mIsEnableUdid;
    }

    public String getCollectUrl() {
        return mCollectUrl;
    }

    public boolean isEnableUdid() {
        return mIsEnableUdid;
    }

    /**
     * Builds a {@link HiAnalyticsConfig}.
     */
    public static class Builder {
        private String mCollectUrl;
        private boolean mIsEnableUdid;

        public Builder setCollectURL(String url) {
            mCollectUrl = url;
            return this;
        }

        public Builder setEnableUDID(boolean isEnable) {
            mIsEnableUdid = isEnable;
            return this;
        }

        public HiAnalyticsConfig build() {
            return new HiAnalyticsConfig(this);
        }
    }
}
