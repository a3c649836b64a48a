/*
 * Stand-in for the HiAI vision kit's EngineInfo (com.huawei.hiai.vision.visionkit.common, the
 * maker's SDK): the version of a connected vision engine.
 */

package com.huawei.hiai.vision.visionkit.common;

/**
 * Version of a vision engine.
 */
public class EngineInfo {
    private final int mVersion;

    public EngineInfo(int version) {
        mVersion = version;
    }

    public int getVersion() {
        return mVersion;
    }
}
