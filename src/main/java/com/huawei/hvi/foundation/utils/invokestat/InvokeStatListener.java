package com.huawei.hvi.foundation.utils.invokestat;

/**
 * Told when an interface is called more often than its config allows.
 */
public interface InvokeStatListener {
    void reportInvokeStackTrace(String interfaceName, String reportInfo);
}
