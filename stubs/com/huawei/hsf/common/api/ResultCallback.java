/*
 * Stand-in for the device service framework's result callback type
 * (com.huawei.hsf.common.api.ResultCallback).
 */

package com.huawei.hsf.common.api;

/**
 * Receives the result of an asynchronous framework call.
 *
 * @param <R> the result
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
