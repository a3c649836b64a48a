/*
 * Stand-in for the HiAI vision kit's Feature (com.huawei.hiai.vision.visionkit.internal, the
 * maker's SDK): which detections a request to the vision engine asks for, with their parameters.
 */

package com.huawei.hiai.vision.visionkit.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * The detect types of one engine request and its parameters as JSON text.
 */
public class Feature {
    private final List<Integer> mDetectTypes = new ArrayList<>();

    private String mParameters;

    public void addDetectType(int detectType) {
        mDetectTypes.add(detectType);
    }

    public List<Integer> getDetectTypes() {
        return mDetectTypes;
    }

    public void setParameters(String parameters) {
        mParameters = parameters;
    }

    public String getParameters() {
        return mParameters;
    }
}
