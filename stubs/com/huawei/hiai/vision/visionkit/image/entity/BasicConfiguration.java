package com.huawei.hiai.vision.visionkit.image.entity;

public class BasicConfiguration {
}
