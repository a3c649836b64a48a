package com.huawei.hiai.aiengine.utils;

public class FileUtils {
}
