/*
 * Gives Gson a generic list type for parsing the video-score callback's result JSON; the callback
 * reference is stored but not read here.
 */
package com.huawei.hiai.vision.image.detector;

import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel.AestheticsScorePlus;

import java.util.List;

class AestheticsScoreDetectorScoreListType extends TypeToken<List<AestheticsScorePlus>> {
    final AestheticsScoreDetectorVideoScoreCallback callback;

    AestheticsScoreDetectorScoreListType(AestheticsScoreDetectorVideoScoreCallback callback) {
        this.callback = callback;
    }
}
