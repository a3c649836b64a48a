package com.huawei.hiai.vision.visionkit.text;

public interface IDCard {
}
