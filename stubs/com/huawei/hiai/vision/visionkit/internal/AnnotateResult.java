/*
 * Stand-in for the HiAI vision kit's AnnotateResult (com.huawei.hiai.vision.visionkit.internal, the
 * maker's SDK): the JSON text a vision engine answers a detection with.
 */

package com.huawei.hiai.vision.visionkit.internal;

/**
 * A detection result as JSON text.
 */
public class AnnotateResult {
    private String mResult;

    public AnnotateResult() {
    }

    public AnnotateResult(String result) {
        mResult = result;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }
}
