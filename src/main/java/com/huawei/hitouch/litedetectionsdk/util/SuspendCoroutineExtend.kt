/*
 * Runs a callback-style suspension but gives up after timeMillis and returns null instead of
 * throwing.
 */
package com.huawei.hitouch.litedetectionsdk.util

import android.util.Log
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

const val TAG = "suspendCoroutineWithTimeout"

suspend inline fun <T> suspendCoroutineWithTimeout(
    timeMillis: Long,
    crossinline block: (CancellableContinuation<T>) -> Unit
): T? {
    var finalValue: T? = null
    try {
        withTimeout(timeMillis) {
            // block receives the continuation and must resume it for a value to be returned.
            finalValue = suspendCancellableCoroutine(block = block)
        }
    } catch (ex: TimeoutCancellationException) {
        Log.i(TAG, "suspendCoroutineWithTimeout: ")
    }
    return finalValue
}
