/*
 * Stand-in for the HiAI vision kit's LabelContent
 * (com.huawei.hiai.vision.visionkit.image.detector, the maker's SDK): one label the engine gives
 * an image.
 */

package com.huawei.hiai.vision.visionkit.image.detector;

/**
 * A label id and its probability.
 */
public class LabelContent {
    private int labelId;

    private float probability;

    public int getLabelId() {
        return labelId;
    }

    public float getProbability() {
        return probability;
    }
}
