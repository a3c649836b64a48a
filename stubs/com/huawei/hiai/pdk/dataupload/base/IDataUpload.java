package com.huawei.hiai.pdk.dataupload.base;

public interface IDataUpload {
}
