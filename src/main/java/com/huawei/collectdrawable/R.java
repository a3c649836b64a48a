package com.huawei.collectdrawable;

/**
 * R
 *
 */
public final class R {
    private R() {
    }
}
