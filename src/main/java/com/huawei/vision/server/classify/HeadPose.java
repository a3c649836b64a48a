package com.huawei.vision.server.classify;

public class HeadPose {
}
