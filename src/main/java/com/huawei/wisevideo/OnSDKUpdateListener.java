package com.huawei.wisevideo;

/**
 * Told about updates of the dynamically loaded player libraries.
 */
public interface OnSDKUpdateListener {
}
