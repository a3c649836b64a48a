package com.huawei.hiai.pdk.dataupload.bean;

public class DataUploadConfig {
}
