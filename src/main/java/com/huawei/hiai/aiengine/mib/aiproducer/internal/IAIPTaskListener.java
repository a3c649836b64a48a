/*
 * Callback taking a processed object, its parameters and an error code.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.internal;

public interface IAIPTaskListener {
    void onProcessDone(Object object, Object params, int errorCode);
}
