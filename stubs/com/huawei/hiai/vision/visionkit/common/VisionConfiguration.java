/*
 * Stand-in for the HiAI vision kit's VisionConfiguration (com.huawei.hiai.vision.visionkit.common,
 * the maker's SDK): the settings every detector sends to the engine, built by a Builder that the
 * detectors' own configurations extend.
 */

package com.huawei.hiai.vision.visionkit.common;

import android.os.Bundle;

/**
 * Common detector settings: the process mode (0 in the caller's process, 1 in the engine's), the
 * kind of app and the client's package, state and version.
 */
public class VisionConfiguration {
    private final int mProcessMode;

    private final int mAppType;

    private final String mClientPkgName;

    private final int mClientState;

    private final String mClientVersion;

    public VisionConfiguration(Builder<?> builder) {
        mProcessMode = builder.mProcessMode;
        mAppType = builder.mAppType;
        mClientPkgName = builder.mClientPkgName;
        mClientState = builder.mClientState;
        mClientVersion = builder.mClientVersion;
    }

    public int getProcessMode() {
        return mProcessMode;
    }

    public int getAppType() {
        return mAppType;
    }

    /**
     * The settings as the engine reads them.
     */
    public Bundle getParam() {
        Bundle bundle = new Bundle();
        bundle.putInt("process_mode", mProcessMode);
        bundle.putInt("app_type", mAppType);
        bundle.putString("client_pkg_name", mClientPkgName);
        bundle.putInt("client_state", mClientState);
        bundle.putString("client_version", mClientVersion);
        return bundle;
    }

    /**
     * Builder of a configuration; T is the concrete builder, which self() returns.
     */
    public abstract static class Builder<T extends Builder<T>> {
        protected int mProcessMode;

        protected int mAppType;

        protected String mClientPkgName;

        protected int mClientState;

        protected String mClientVersion;

        public T setProcessMode(int processMode) {
            mProcessMode = processMode;
            return self();
        }

        public T setAppType(int appType) {
            mAppType = appType;
            return self();
        }

        public T setClientPkgName(String clientPkgName) {
            mClientPkgName = clientPkgName;
            return self();
        }

        public T setClientState(int clientState) {
            mClientState = clientState;
            return self();
        }

        public T setClientVersion(String clientVersion) {
            mClientVersion = clientVersion;
            return self();
        }

        protected abstract T self();
    }
}
