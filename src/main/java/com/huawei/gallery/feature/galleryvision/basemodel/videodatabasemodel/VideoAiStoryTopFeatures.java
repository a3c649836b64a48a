package com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel;

public class VideoAiStoryTopFeatures {
}
