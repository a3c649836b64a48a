package com.huawei.hvi.ability.component.log;

/**
 * Accepted by HVIAbilitySDK.initCrashLog for compatibility; it is not used.
 */
public interface ICrashIsDebugListener {
}
