package com.huawei.hiai.vision.visionkit.text.config;

public class VisionTextConfiguration {
}
