package com.huawei.hiai.pdk.dataservice.kv.impl;

public class EntitiesResPackagesOperation {
}
