/*
 * Stand-in for the HiAI vision kit's FaceClusterConfiguration (com.huawei.hiai.vision.visionkit.face, the maker's SDK):
 * the face groups handed to the older face clustering.
 */

package com.huawei.hiai.vision.visionkit.face;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups of faces to cluster.
 */
public class FaceClusterConfiguration {
    private final List<FaceInfoGroup> faceGroups = new ArrayList<>();

    public void addFaceInfoGroup(FaceInfoGroup group) {
        if (group != null) {
            faceGroups.add(group);
        }
    }

    public List<FaceInfoGroup> getFaceGroups() {
        return faceGroups;
    }

    public void clearGroups() {
        faceGroups.clear();
    }

    /** Whether there is a face to cluster. */
    public boolean isValid() {
        for (FaceInfoGroup group : faceGroups) {
            if (group.getFaceInfoSize() > 0) {
                return true;
            }
        }
        return false;
    }
}
