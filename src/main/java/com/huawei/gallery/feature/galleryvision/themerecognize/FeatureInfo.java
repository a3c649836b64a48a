package com.huawei.gallery.feature.galleryvision.themerecognize;

public class FeatureInfo {
}
