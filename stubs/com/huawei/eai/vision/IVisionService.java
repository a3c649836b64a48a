package com.huawei.eai.vision;

public interface IVisionService {
}
