/*
 * Receives the service's answer to an image scoring request. On success it parses the JSON under
 * "ae_result" into an AestheticsScore and copies its score, frame time stamp, HF score and OSP
 * scores into the shared result object. It then either hands that object to the user callback
 * (async) or signals the condition through the detector (sync). Errors store their code in the
 * detector and end in the same two ways.
 */
package com.huawei.hiai.vision.image.detector;

import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.visionkit.image.detector.AestheticsScore;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * Callback for plugin image scoring. It follows the same async-or-signal rule as the video
 * callback.
 */
class AestheticsScoreDetectorImageScoreCallback extends IHiAIVisionCallback.Stub {
    final AestheticsScore asyncAeResult;

    final Condition condition;

    final Lock callbackLock;

    /**
     * Fixed when the callback is built, so every outcome of one request takes the same path: the
     * user callback when true, detector.signal when false.
     */
    final boolean isAsync;

    final VisionCallback scoreVisionCallback;

    final AestheticsScoreDetector detector;

    AestheticsScoreDetectorImageScoreCallback(AestheticsScoreDetector detector, AestheticsScore asyncAeResult, boolean isAsync, VisionCallback scoreVisionCallback, Lock callbackLock, Condition condition) {
        this.detector = detector;
        this.asyncAeResult = asyncAeResult;
        this.isAsync = isAsync;
        this.scoreVisionCallback = scoreVisionCallback;
        this.callbackLock = callbackLock;
        this.condition = condition;
    }

    @Override
    public void onResult(Bundle outputData) throws RemoteException {
        HiAILog.d("AestheticsScoreDetector", "detectImage: onResult image");
        // A missing payload goes through onError(101), so the code is recorded and the waiter is
        // released.
        if (outputData == null || outputData.getString("ae_result") == null) {
            HiAILog.d("AestheticsScoreDetector", "detectImage: BundleKey.AE_RESULT string is null!!");
            onError(101);
            return;
        }
        // This code lives on the detector, not on the result object, so it is shared by every
        // image request on the same detector.
        this.detector.mImageScoreResultCode = 0;
        String gsonStr = outputData.getString("ae_result");
        // Fields are copied into the shared object rather than replacing it, because
        // getImageScoreCode holds that object and reads it after the wait.
        AestheticsScore aestheticsScore = GsonUtil.getGson().fromJson(gsonStr, AestheticsScore.class);
        this.asyncAeResult.setScore(aestheticsScore.getScore());
        this.asyncAeResult.setFrameTimeStamp(aestheticsScore.getFrameTimeStamp());
        this.asyncAeResult.setHFSCore(aestheticsScore.getHFSCore());
        this.asyncAeResult.setOSPScores(aestheticsScore.getOSPScores());
        if (this.isAsync) {
            this.scoreVisionCallback.onResult(this.asyncAeResult);
        } else {
            this.detector.signal(this.callbackLock, this.condition);
        }
    }

    @Override
    public void onError(int resultCode) throws RemoteException {
        HiAILog.d("AestheticsScoreDetector", "detectImage: onError");
        // The code is stored before the user callback or the signal, so either one sees the final
        // value.
        this.detector.mImageScoreResultCode = resultCode;
        if (this.isAsync) {
            this.scoreVisionCallback.onError(resultCode);
        } else {
            this.detector.signal(this.callbackLock, this.condition);
        }
    }

    @Override
    public void onInfo(Bundle outputData) throws RemoteException {
        // Progress info is only logged and neither calls the user callback nor signals.
        HiAILog.d("AestheticsScoreDetector", "detectImage: onInfo");
    }
}
