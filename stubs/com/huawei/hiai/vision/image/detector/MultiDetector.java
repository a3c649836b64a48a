package com.huawei.hiai.vision.image.detector;

public class MultiDetector {
}
