/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package com.huawei.distributed.data.client;

class BaseProxy$1 {}
