/*
 * Stand-in for the HiAI vision kit's FaceClusterResult (com.huawei.hiai.vision.visionkit.face, the maker's SDK):
 * the group the older face clustering gives one face.
 */

package com.huawei.hiai.vision.visionkit.face;

/**
 * A face's group and how close it is to it.
 */
public class FaceClusterResult {
    private int faceId;

    private int groupId;

    private float similarity;

    public int getFaceId() {
        return faceId;
    }

    public int getGroupId() {
        return groupId;
    }

    public float getSimilarity() {
        return similarity;
    }
}
