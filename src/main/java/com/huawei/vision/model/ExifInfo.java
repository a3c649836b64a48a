/*
 * Holds per-image capture metadata in which the default values mean not set: -1 for capture mode
 * and front camera, 0 for shot time, and null for city name and scene labels.
 */
package com.huawei.vision.model;

/**
 * ExifInfo
 * Description: ExifInfo
 */
public class ExifInfo {
    public static final int DEFAULT_CAPTURE_MODE = -1;
    public static final String DEFAULT_CITY_NAME = null;
    public static final int DEFAULT_FRONT_CAMERA = -1;
    public static final int DEFAULT_SHOT_TIME = 0;

    public static final int EXIF_VERSION_INVALID = 0;
    public static final int EXIF_VERSION_VALID = 1;

    /**
     * Stored and returned by reference without copying, so the caller and this object share the
     * array.
     */
    private int[] mSceneLabelContent = null;
    private int mCaptureMode = DEFAULT_CAPTURE_MODE;
    private int mFrontCamera = DEFAULT_FRONT_CAMERA;
    private int mShotTime = DEFAULT_SHOT_TIME;
    private String mCityName = DEFAULT_CITY_NAME;


    public int[] getSceneLabelContent() {
        return mSceneLabelContent;
    }

    public void setSceneLabelContent(int[] sceneLabelContent) {
        mSceneLabelContent = sceneLabelContent;
    }

    /**
     * These accessors are package-private, so only classes in this package, such as ImageFile, can
     * read or set these fields.
     */
    int getCaptureMode() {
        return mCaptureMode;
    }

    void setCaptureMode(int captureMode) {
        mCaptureMode = captureMode;
    }

    int getFrontCamera() {
        return mFrontCamera;
    }

    void setFrontCamera(int frontCamera) {
        mFrontCamera = frontCamera;
    }

    int getShotTime() {
        return mShotTime;
    }

    void setShotTime(int shotTime) {
        mShotTime = shotTime;
    }

    String getCityName() {
        return mCityName;
    }

    void setCityName(String cityName) {
        mCityName = cityName;
    }
}
