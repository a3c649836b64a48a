package com.huawei.hiai.vision.visionkit.image.segmentation;

public class SegmentationConfiguration {
}
