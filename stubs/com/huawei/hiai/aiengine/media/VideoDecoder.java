package com.huawei.hiai.aiengine.media;

public class VideoDecoder {
}
