package com.huawei.hiai.aiengine.mib.aiproducer.result;

public class HorizonAdjustResult {
}
