/*
 * Stand-in for the distributed data SDK's UserType (com.huawei.distributed.data.kvstore.common):
 * which users' devices a key-value store manager reaches.
 */

package com.huawei.distributed.data.kvstore.common;

/**
 * User types of a store manager.
 */
public enum UserType {
    SAME_USER_ID
}
