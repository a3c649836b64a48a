/*
 * Stand-in for the HiAI vision kit's HeadPoseResult (com.huawei.hiai.vision.visionkit.face, the maker's SDK):
 * the head pose the engine finds.
 */

package com.huawei.hiai.vision.visionkit.face;

/**
 * A head pose class and its confidence.
 */
public class HeadPoseResult {
    private int headpose;

    private float confidence;

    public int getHeadpose() {
        return headpose;
    }

    public void setHeadpose(int headpose) {
        this.headpose = headpose;
    }

    public float getConfidence() {
        return confidence;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }
}
