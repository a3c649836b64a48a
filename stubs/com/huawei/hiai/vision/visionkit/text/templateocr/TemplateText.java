package com.huawei.hiai.vision.visionkit.text.templateocr;

public class TemplateText {
}
