package com.huawei.hiai.vision.visionkit.barcode;

/* synthetic */ class ZxingBarcodeConfiguration$1 {
}
