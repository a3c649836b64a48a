package com.huawei.hiai.vision.visionkit.bigscreen;

/* synthetic */ class PortraitTrackingConfiguration$1 {
}
