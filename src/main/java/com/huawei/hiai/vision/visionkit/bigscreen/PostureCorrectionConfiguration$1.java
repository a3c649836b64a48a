package com.huawei.hiai.vision.visionkit.bigscreen;

/* synthetic */ class PostureCorrectionConfiguration$1 {
}
