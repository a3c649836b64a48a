package com.huawei.hiai.vision.visionkit.bigscreen;

/* synthetic */ class GestureConfiguration$1 {
}
