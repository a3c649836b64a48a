package com.huawei.vision.model.ets;

public class EtsInfo {
}
