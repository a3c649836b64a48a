/*
 * Stand-in for the HiAI vision kit's SaliencyResult
 * (com.huawei.hiai.vision.visionkit.image.detector, the maker's SDK): the salient objects found in
 * an image.
 */

package com.huawei.hiai.vision.visionkit.image.detector;

/**
 * The boxes of the salient objects (four values each) and their masks.
 */
public class SaliencyResult {
    private float[] objectRects;

    private float[] objectMasks;

    public float[] getObjectRects() {
        return objectRects;
    }

    public void setObjectRects(float[] objectRects) {
        this.objectRects = objectRects;
    }

    public float[] getObjectMasks() {
        return objectMasks;
    }

    public void setObjectMasks(float[] objectMasks) {
        this.objectMasks = objectMasks;
    }
}
