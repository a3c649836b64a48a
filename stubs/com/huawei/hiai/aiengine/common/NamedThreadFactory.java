package com.huawei.hiai.aiengine.common;

public class NamedThreadFactory {
}
