package com.huawei.hvi.ability.component.hsf;

/**
 * Result of an install through the device service framework.
 */
public interface HsfInstallCallback {
    /**
     * The framework service could not be bound.
     */
    void onServiceBindFail();

    void onInstallSuccess();

    void onInstallFailed();
}
