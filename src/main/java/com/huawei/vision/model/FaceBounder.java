package com.huawei.vision.model;

/**
 * The box of a face in a photo, as fractions of the photo's width and height: left (scaleX), top
 * (scaleY), width and height. Stored in the face table's scale_* columns.
 */
public class FaceBounder {
    private int mFaceId;

    private float mScaleX;

    private float mScaleY;

    private float mScaleWidth;

    private float mScaleHeight;

    public int getFaceId() {
        return mFaceId;
    }

    public void setFaceId(int faceId) {
        mFaceId = faceId;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public void setScaleX(float scaleX) {
        mScaleX = scaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public void setScaleY(float scaleY) {
        mScaleY = scaleY;
    }

    public float getScaleWidth() {
        return mScaleWidth;
    }

    public void setScaleWidth(float scaleWidth) {
        mScaleWidth = scaleWidth;
    }

    public float getScaleHeight() {
        return mScaleHeight;
    }

    public void setScaleHeight(float scaleHeight) {
        mScaleHeight = scaleHeight;
    }
}
