/*
 * Maps result keys to the detector classes that handle them, filling four fixed entries as soon as
 * the map is sized; three keys come from BundleKey and aestheticsScore is a literal.
 */
package com.huawei.hiai.vision.common;

import com.huawei.hiai.vision.face.FaceDetector;
import com.huawei.hiai.vision.image.detector.AestheticsScoreDetector;
import com.huawei.hiai.vision.image.detector.LabelDetector;
import com.huawei.hiai.vision.text.TextDetector;

import java.util.HashMap;

final class ApiClassMap extends HashMap<String, Class<?>> {
    ApiClassMap(int size) {
        super(size);

        this.put(BundleKey.LABEL, LabelDetector.class);
        this.put(BundleKey.FACES, FaceDetector.class);
        this.put("aestheticsScore", AestheticsScoreDetector.class);
        this.put(BundleKey.COMMON_TEXT, TextDetector.class);
    }
}
