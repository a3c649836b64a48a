/*
 * Stand-in for the HiAI vision kit's LabelConfiguration
 * (com.huawei.hiai.vision.visionkit.image.detector, the maker's SDK): the detect types of the
 * older label detection.
 */

package com.huawei.hiai.vision.visionkit.image.detector;

import java.util.ArrayList;
import java.util.List;

/**
 * The detect types the older label detection asks for.
 */
public class LabelConfiguration {
    private List<Integer> detectTypes = new ArrayList<>();

    public List<Integer> getDetectTypes() {
        return detectTypes;
    }

    public void setDetectTypes(List<Integer> detectTypes) {
        this.detectTypes = detectTypes;
    }
}
