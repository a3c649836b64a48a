/*
 * Stand-in for the analytics SDK's HiAnalyticsInstance (com.huawei.hianalytics.process). The
 * analytics upload service is not part of this build: an instance keeps its settings and counts
 * the reports asked of it, and sends nothing.
 */

package com.huawei.hianalytics.process;

import android.content.Context;

/**
 * An analytics instance under a tag; {@link #onReport(int)} asks it to send its collected events.
 */
public interface HiAnalyticsInstance {
    void onReport(int type);

    /**
     * Builds an instance for a context with its maintenance settings.
     */
    class Builder {
        private final Context mContext;
        private HiAnalyticsConfig mMaintConfig;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMaintConf(HiAnalyticsConfig config) {
            mMaintConfig = config;
            return this;
        }

        /**
         * Creates the instance for the tag; null without a context.
         */
        public HiAnalyticsInstance refresh(String tag) {
            if (mContext == null || tag == null) {
                return null;
            }
            return new LocalInstance(mMaintConfig);
        }
    }

    /**
     * The instance of this stand-in: it counts the reports, with no service to send them to.
     */
    class LocalInstance implements HiAnalyticsInstance {
        private final HiAnalyticsConfig mConfig;
        private int mReportCount;

        LocalInstance(HiAnalyticsConfig config) {
            mConfig = config;
        }

        @Override
        public synchronized void onReport(int type) {
            mReportCount++;
        }

        public synchronized int getReportCount() {
            return mReportCount;
        }

        public HiAnalyticsConfig getConfig() {
            return mConfig;
        }
    }
}
