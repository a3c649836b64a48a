package com.huawei.hitouch;

public class AnimationButton {
}
