package com.huawei.hiai.vision.image.detector;

import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel.AestheticsScorePlus;

import java.util.List;

/**
 * Captures List<AestheticsScorePlus> as a full generic type for Gson, which cannot see element
 * types from a plain List.
 */
class AestheticsScoreDetector$1$1 extends TypeToken<List<AestheticsScorePlus>> {
    final /* synthetic */ AestheticsScoreDetector$1 this$1;

    AestheticsScoreDetector$1$1(AestheticsScoreDetector$1 this$1) {
        this.this$1 = this$1;
    }
}
