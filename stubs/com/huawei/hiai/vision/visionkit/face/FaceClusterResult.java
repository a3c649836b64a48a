/*
 * Stand-in for the HiAI vision kit's FaceClusterResult (com.huawei.hiai.vision.visionkit.face, the maker's SDK):
 * the group the older face clustering gives one face.
 */

package com.huawei.hiai.vision.visionkit.face;

/**
 * A face's group and how close it is to it.
 */
public class FaceClusterResult {
    private String faceId;

    private String groupId;

    private float similarity;

    public String getFaceId() {
        return faceId;
    }

    public String getGroupId() {
        return groupId;
    }

    public float getSimilarity() {
        return similarity;
    }
}
