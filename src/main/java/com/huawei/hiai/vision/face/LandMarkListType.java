/*
 * Subclassing TypeToken keeps the generic List of FaceLandmark type at runtime, so convertResult
 * can have Gson build landmark lists.
 */
package com.huawei.hiai.vision.face;

import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.vision.visionkit.face.FaceLandmark;

import java.util.List;

class LandMarkListType extends TypeToken<List<FaceLandmark>> {
    final FaceLandMarkDetector detector;

    LandMarkListType(FaceLandMarkDetector detector) {
        this.detector = detector;
    }
}
