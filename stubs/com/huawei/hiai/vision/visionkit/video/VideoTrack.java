package com.huawei.hiai.vision.visionkit.video;

public class VideoTrack {
}
