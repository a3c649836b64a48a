package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

public class IdsOperator {
}
