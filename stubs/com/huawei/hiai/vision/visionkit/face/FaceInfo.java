/*
 * Stand-in for the HiAI vision kit's FaceInfo (com.huawei.hiai.vision.visionkit.face, the maker's SDK):
 * the features of one face handed to face clustering.
 */

package com.huawei.hiai.vision.visionkit.face;

import java.util.List;

/**
 * One face for clustering: id, head pose, feature positions and its feature vectors.
 */
public class FaceInfo {
    private int faceId;

    private float roll;

    private float pitch;

    private float yaw;

    private float featPoss;

    private List<Float> faceFeature;

    private List<Float> bodyFeature;

    public void setFaceId(int faceId) {
        this.faceId = faceId;
    }

    public int getFaceId() {
        return faceId;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public void setFeatPoss(float featPoss) {
        this.featPoss = featPoss;
    }

    public void setFaceFeature(List<Float> faceFeature) {
        this.faceFeature = faceFeature;
    }

    public List<Float> getFaceFeature() {
        return faceFeature;
    }

    public void setBodyFeature(List<Float> bodyFeature) {
        this.bodyFeature = bodyFeature;
    }
}
