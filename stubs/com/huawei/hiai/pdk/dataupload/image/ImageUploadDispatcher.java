package com.huawei.hiai.pdk.dataupload.image;

public class ImageUploadDispatcher {
}
