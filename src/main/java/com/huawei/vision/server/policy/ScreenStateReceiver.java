package com.huawei.vision.server.policy;

public class ScreenStateReceiver {
}
