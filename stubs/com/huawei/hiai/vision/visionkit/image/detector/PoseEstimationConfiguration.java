/*
 * Stand-in for the HiAI vision kit's PoseEstimationConfiguration
 * (com.huawei.hiai.vision.visionkit.image.detector, the maker's SDK): the input size of the older
 * pose estimation.
 */

package com.huawei.hiai.vision.visionkit.image.detector;

/**
 * The width and height of the image given to pose estimation.
 */
public class PoseEstimationConfiguration {
    private int width;

    private int height;

    public PoseEstimationConfiguration(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
