package com.huawei.vision.server.common;

public interface Callback {
}
