package com.huawei.vision.server;

public class VisionManager {
}
