package com.huawei.hiai.pdk.dataservice.kv;

public class EntitiesExtensionBaseBuilder {
}
