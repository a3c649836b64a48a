/*
 * Stand-in for the HiAI vision kit's SegmentationConfiguration
 * (com.huawei.hiai.vision.visionkit.image.segmentation, the maker's SDK): the settings of the
 * older image segmentation.
 */

package com.huawei.hiai.vision.visionkit.image.segmentation;

/**
 * The segmentation type (0, 1 or 2) of the older interface.
 */
public class SegmentationConfiguration {
    private int segmentationType;

    public int getSegmentationType() {
        return segmentationType;
    }

    public void setSegmentationType(int segmentationType) {
        this.segmentationType = segmentationType;
    }
}
