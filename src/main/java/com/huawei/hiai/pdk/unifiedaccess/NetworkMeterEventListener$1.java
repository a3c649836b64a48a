/*
 * Declares an empty package-private class; it holds no fields or methods.
 */
package com.huawei.hiai.pdk.unifiedaccess;

class NetworkMeterEventListener$1 {}
