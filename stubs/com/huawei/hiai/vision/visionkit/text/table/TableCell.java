package com.huawei.hiai.vision.visionkit.text.table;

public class TableCell {
}
