/*
 * Stand-in for the HiAI vision kit's InfoResult (com.huawei.hiai.vision.visionkit.internal, the
 * maker's SDK): progress text a vision engine reports while it works.
 */

package com.huawei.hiai.vision.visionkit.internal;

/**
 * Progress information of a detection as JSON text.
 */
public class InfoResult {
    private final String mInfoResult;

    public InfoResult(String infoResult) {
        mInfoResult = infoResult;
    }

    public String getInfoResult() {
        return mInfoResult;
    }
}
