package com.huawei.eai.vision;

public class Feature {
}
