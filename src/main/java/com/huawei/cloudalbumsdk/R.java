package com.huawei.cloudalbumsdk;

/**
 * R
 *
 */
public final class R {
    private R() {
    }
}
