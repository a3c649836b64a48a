/*
 * Stand-in for the HiAI vision kit's FaceFeature (com.huawei.hiai.vision.visionkit.face, the maker's SDK):
 * the feature vector the engine extracts from a face.
 */

package com.huawei.hiai.vision.visionkit.face;

import java.util.List;

/**
 * A face's feature vector, the positions it was taken at and the detection probability.
 */
public class FaceFeature {
    private List<Float> feature;

    private float featPoss;

    private float probability;

    public List<Float> getFeature() {
        return feature;
    }

    public float getFeatPoss() {
        return featPoss;
    }

    public float getProbability() {
        return probability;
    }
}
