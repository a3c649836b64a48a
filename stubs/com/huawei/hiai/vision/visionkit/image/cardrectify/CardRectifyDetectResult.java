package com.huawei.hiai.vision.visionkit.image.cardrectify;

public class CardRectifyDetectResult {
}
