package com.huawei.hvi.ability.component.log;

/**
 * Registered with the crash handler through HVIAbilitySDK.
 */
public interface ICrashListener {
}
