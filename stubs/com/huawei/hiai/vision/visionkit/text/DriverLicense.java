package com.huawei.hiai.vision.visionkit.text;

public class DriverLicense {
}
