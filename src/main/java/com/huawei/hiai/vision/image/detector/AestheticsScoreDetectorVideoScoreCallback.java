/*
 * Receives the binder callbacks of a plugin video-score run started by
 * AestheticsScoreDetector.detectVideo. It hands the outcome to the caller's VisionCallback or, in
 * synchronous mode, signals the thread waiting on the shared lock and condition. On a result it
 * records 0 in the detector's mVideoScoreResultCode and fills asyncAeResult; on an error it
 * records that code instead, which the detector reads after getResult returns.
 */
package com.huawei.hiai.vision.image.detector;

import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.visionkit.image.detector.AestheticsScore;

import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

class AestheticsScoreDetectorVideoScoreCallback extends IHiAIVisionCallback.Stub {
    final List asyncAeResult;

    final Condition condition;

    final Lock callbackLock;

    final boolean isAsync;

    final VisionCallback scoreVisionCallback;

    final AestheticsScoreDetector detector;

    AestheticsScoreDetectorVideoScoreCallback(AestheticsScoreDetector detector, List asyncAeResult, boolean isAsync, VisionCallback scoreVisionCallback, Lock callbackLock, Condition condition) {
        this.detector = detector;
        this.asyncAeResult = asyncAeResult;
        this.isAsync = isAsync;
        this.scoreVisionCallback = scoreVisionCallback;
        this.callbackLock = callbackLock;
        this.condition = condition;
    }

    @Override
    public void onResult(Bundle outputData) throws RemoteException {
        HiAILog.d("AestheticsScoreDetector", "detectVideo: onResult video");
        if (outputData == null || outputData.getString("ae_result") == null) {
            HiAILog.d("AestheticsScoreDetector", "detectVideo: BundleKey.AE_RESULT string is null!!");
            // A missing result is routed through onError as 101, so the code is still recorded and
            // the waiter signalled or the callback told.
            onError(101);
            return;
        }
        this.detector.mVideoScoreResultCode = 0;
        String gsonStr = outputData.getString("ae_result");
        // Parsed with the list type from AestheticsScoreDetectorScoreListType; the scores are
        // appended to the shared list rather than replacing it.
        List<AestheticsScore> list = (List<AestheticsScore>) GsonUtil.getGson().fromJson(gsonStr, new AestheticsScoreDetectorScoreListType(this).getType());
        for (AestheticsScore aestheticsScore : list) {
            this.asyncAeResult.add(aestheticsScore);
        }
        if (this.isAsync) {
            this.scoreVisionCallback.onResult(this.asyncAeResult);
        } else {
            this.detector.signal(this.callbackLock, this.condition);
        }
    }

    @Override
    public void onError(int resultCode) throws RemoteException {
        HiAILog.d("AestheticsScoreDetector", "detectVideo: onError");
        this.detector.mVideoScoreResultCode = resultCode;
        if (this.isAsync) {
            this.scoreVisionCallback.onError(resultCode);
        } else {
            this.detector.signal(this.callbackLock, this.condition);
        }
    }

    @Override
    public void onInfo(Bundle outputData) throws RemoteException {
        HiAILog.d("AestheticsScoreDetector", "detectVideo: onInfo");
    }
}
