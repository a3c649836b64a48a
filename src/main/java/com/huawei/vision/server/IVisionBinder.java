package com.huawei.vision.server;

public interface IVisionBinder {
}
