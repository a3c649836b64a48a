package com.huawei.hiai.pdk.dataupload;

public class DataCacheManager {
}
