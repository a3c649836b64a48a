/*
 * Stand-in for the HiAI vision kit's FaceFeatureConfiguration (com.huawei.hiai.vision.visionkit.face, the maker's SDK):
 * the faces whose features the older feature extraction is to take.
 */

package com.huawei.hiai.vision.visionkit.face;

import java.util.List;

/**
 * The faces to extract features of.
 */
public class FaceFeatureConfiguration {
    private List<Face> faces;

    public List<Face> getFaces() {
        return faces;
    }

    public void setFaces(List<Face> faces) {
        this.faces = faces;
    }
}
