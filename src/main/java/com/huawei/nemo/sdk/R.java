package com.huawei.nemo.sdk;

public final class R {
    private R() {
    }
}
