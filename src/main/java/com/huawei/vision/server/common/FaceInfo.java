package com.huawei.vision.server.common;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

/**
 * Face information
 */
public class FaceInfo {
    /**
     * Holds the posture angles and feature vectors of one face.
     */
    private static final String TAG = LogTags.getAppTag("FaceInfo");

    private String mHash;

    private String mFaceId;

    // Face posture factor
    private float mYaw;

    private float mPitch;

    private float mRoll;

    private float mFeatPoss;

    // Face feature
    private float[] mFeatures;

    // Total face number
    private int mTotalFace;

    // Body feature
    private float[] mBodyFeatures;

    /**
     * Get hash
     *
     * @return return hash value
     */
    public String getHash() {
        return mHash;
    }

    /**
     * Set hash
     *
     * @param hash hash value
     */
    public void setHash(String hash) {
        mHash = hash;
    }

    /**
     * Get face id
     *
     * @return return the id value of face
     */
    public String getFaceId() {
        return mFaceId;
    }

    /**
     * Set face id
     *
     * @param id id value
     */
    public void setFaceId(String id) {
        mFaceId = id;
    }

    /**
     * Get Features
     *
     * @return return the Features array
     */
    public float[] getFeatures() {
        // Returns an empty array instead of null when unset. Otherwise it returns a copy, so
        // callers cannot change the stored vector.
        if (mFeatures == null) {
            GalleryLog.debug(TAG, "getFeatures mFeatures is null");
            return new float[0];
        }
        return mFeatures.clone();
    }

    /**
     * Set features
     *
     * @param features feature array
     */
    public void setFeatures(float[] features) {
        // A null or empty array is ignored and the previous value kept. The copy keeps later
        // changes by the caller out of this object.
        if (features == null || features.length <= 0) {
            GalleryLog.debug(TAG, "setFeatures features error");
            return;
        }
        mFeatures = new float[features.length];
        System.arraycopy(features, 0, mFeatures, 0, features.length);
    }

    /**
     * Get feature possibility
     *
     * @return return feature possibility
     */
    public float getFeatPoss() {
        return mFeatPoss;
    }

    /**
     * Set feature possibility
     *
     * @param featPoss feature possibility
     */
    public void setFeatPoss(float featPoss) {
        mFeatPoss = featPoss;
    }

    /**
     * Get yaw value
     *
     * @return return the yaw value
     */
    public float getYaw() {
        return mYaw;
    }

    /**
     * Set yaw value
     *
     * @param yaw used yaw value
     */
    public void setYaw(float yaw) {
        mYaw = yaw;
    }

    /**
     * Get pitch value
     *
     * @return return the pitch value
     */
    public float getPitch() {
        return mPitch;
    }

    /**
     * Set pitch value
     *
     * @param pitch used pitch value
     */
    public void setPitch(float pitch) {
        mPitch = pitch;
    }

    /**
     * Get roll value
     *
     * @return return the roll value
     */
    public float getRoll() {
        return mRoll;
    }

    /**
     * Set roll value
     *
     * @param roll used roll value
     */
    public void setRoll(float roll) {
        mRoll = roll;
    }

    /**
     * Set body feature
     *
     * @param bodyFeatures body features value
     */
    public void setBodyFeatures(float[] bodyFeatures) {
        // Same rules as setFeatures: null or empty input is ignored and the array is copied.
        if (bodyFeatures == null || bodyFeatures.length <= 0) {
            GalleryLog.debug(TAG, "setBodyFeatures features error");
            return;
        }
        mBodyFeatures = new float[bodyFeatures.length];
        System.arraycopy(bodyFeatures, 0, mBodyFeatures, 0, bodyFeatures.length);
    }

    /**
     * Get the total number of face
     *
     * @return return the total number of face
     */
    public int getTotalFace() {
        return mTotalFace;
    }

    /**
     * Set total number of face
     *
     * @param totalFace total number of face
     */
    public void setTotalFace(int totalFace) {
        mTotalFace = totalFace;
    }
}
