package com.huawei.hiai.pdk.dataupload;

public interface IDataUploadCallback {
}
