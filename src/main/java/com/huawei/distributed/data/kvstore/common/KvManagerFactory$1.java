package com.huawei.distributed.data.kvstore.common;

/**
 * KvManagerFactory
 *
 */
class KvManagerFactory$1 {
}
