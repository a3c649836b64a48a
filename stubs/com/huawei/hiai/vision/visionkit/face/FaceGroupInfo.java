/*
 * Stand-in for the HiAI vision kit's FaceGroupInfo (com.huawei.hiai.vision.visionkit.face, the maker's SDK):
 * a person's group of faces in the 256-dimension face clustering.
 */

package com.huawei.hiai.vision.visionkit.face;

import java.util.ArrayList;

/**
 * A group: its id, how many faces it holds and the mean of their features.
 */
public class FaceGroupInfo {
    private int groupId;

    private int faceNum;

    private ArrayList<Float> centerFeature;

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setFaceNum(int faceNum) {
        this.faceNum = faceNum;
    }

    public int getFaceNum() {
        return faceNum;
    }

    public void setCenterFeature(ArrayList<Float> centerFeature) {
        this.centerFeature = centerFeature;
    }

    public ArrayList<Float> getCenterFeature() {
        return centerFeature;
    }
}
