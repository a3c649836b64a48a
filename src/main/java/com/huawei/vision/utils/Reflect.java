package com.huawei.vision.utils;

public class Reflect {
}
