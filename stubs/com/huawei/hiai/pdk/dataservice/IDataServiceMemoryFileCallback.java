package com.huawei.hiai.pdk.dataservice;

public interface IDataServiceMemoryFileCallback {
}
