package com.huawei.hvi.ability.component.install;

/**
 * Outcome of an app install.
 */
public interface InstallListener {
    void onInstallSuccess(String packageName);

    /**
     * errorCode names the step that failed, for example 20000002 for a failed install.
     */
    void onInstallFailed(int errorCode);
}
