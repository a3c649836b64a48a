package com.huawei.vision.server.classify;

/**
 * The head pose of a detected face: yaw, pitch and roll in degrees, as stored in the face table.
 */
public class HeadPose {
    public final float yaw;

    public final float pitch;

    public final float roll;

    public HeadPose(float yaw, float pitch, float roll) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }
}
