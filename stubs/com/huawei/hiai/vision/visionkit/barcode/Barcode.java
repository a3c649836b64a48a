package com.huawei.hiai.vision.visionkit.barcode;

public class Barcode {
}
