package com.huawei.hiai.pdk.dataservice.orm.bean;

public class IdsSelect {
}
