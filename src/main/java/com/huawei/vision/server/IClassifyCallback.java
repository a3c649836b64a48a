package com.huawei.vision.server;

public interface IClassifyCallback {
}
