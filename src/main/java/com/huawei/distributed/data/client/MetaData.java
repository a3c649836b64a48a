package com.huawei.distributed.data.client;

/**
 * the metadata class 
 */
public class MetaData {
    /**
     * this is the key string for KV data
     */
    public static final String KEY = "key";
}
