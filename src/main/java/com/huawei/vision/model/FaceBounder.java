package com.huawei.vision.model;

public class FaceBounder {
}
