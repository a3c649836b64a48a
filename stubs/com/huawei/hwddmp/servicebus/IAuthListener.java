/*
 * Stand-in for the data bus SDK's IAuthListener (com.huawei.hwddmp.servicebus), the callback that
 * BlockChainAuthManager registers with the data bus service; with no such service it is never
 * called.
 */

package com.huawei.hwddmp.servicebus;

import android.os.IInterface;

/**
 * Callback of the data bus service for auth data.
 */
public interface IAuthListener extends IInterface {
}
