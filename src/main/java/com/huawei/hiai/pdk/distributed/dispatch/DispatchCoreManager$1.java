/*
 * Declares an empty package-private class with no declared fields or methods.
 */
package com.huawei.hiai.pdk.distributed.dispatch;

class DispatchCoreManager$1 {
}
