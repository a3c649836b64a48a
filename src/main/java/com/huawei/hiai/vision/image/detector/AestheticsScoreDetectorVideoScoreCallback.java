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

/**
 * Callback for plugin video scoring. Each outcome either calls the user callback (async) or
 * signals the lock the sync caller waits on, never both.
 */
class AestheticsScoreDetector$1 extends IHiAIVisionCallback.Stub {
    final /* synthetic */ List val$asyncAeResult;

    final /* synthetic */ Condition val$condition;

    final /* synthetic */ Lock val$callbackLock;

    final /* synthetic */ boolean val$isAsync;

    final /* synthetic */ VisionCallback val$scoreVisionCallback;

    final /* synthetic */ AestheticsScoreDetector this$0;

    AestheticsScoreDetector$1(AestheticsScoreDetector this$0, List val$asyncAeResult, boolean val$isAsync, VisionCallback val$scoreVisionCallback, Lock val$callbackLock, Condition val$condition) {
        this.this$0 = this$0;
        this.val$asyncAeResult = val$asyncAeResult;
        this.val$isAsync = val$isAsync;
        this.val$scoreVisionCallback = val$scoreVisionCallback;
        this.val$callbackLock = val$callbackLock;
        this.val$condition = val$condition;
    }

    @Override
    public void onResult(Bundle outputData) throws RemoteException {
        HiAILog.d("AestheticsScoreDetector", "detectVideo: onResult video");
        // A missing payload is routed through onError(101), so the code is stored and the waiter
        // is still released.
        if (outputData == null || outputData.getString("ae_result") == null) {
            HiAILog.d("AestheticsScoreDetector", "detectVideo: BundleKey.AE_RESULT string is null!!");
            onError(101);
            return;
        }
        // The success code is stored before the list is filled, and the sync caller reads both
        // only after the signal.
        this.this$0.mVideoScoreResultCode = 0;
        String gsonStr = outputData.getString("ae_result");
        List<AestheticsScore> list = (List<AestheticsScore>) GsonUtil.getGson().fromJson(gsonStr, new AestheticsScoreDetector$1$1(this).getType());
        for (AestheticsScore aestheticsScore : list) {
            this.val$asyncAeResult.add(aestheticsScore);
        }
        if (this.val$isAsync) {
            this.val$scoreVisionCallback.onResult(this.val$asyncAeResult);
        } else {
            this.this$0.signal(this.val$callbackLock, this.val$condition);
        }
    }

    @Override
    public void onError(int resultCode) throws RemoteException {
        HiAILog.d("AestheticsScoreDetector", "detectVideo: onError");
        this.this$0.mVideoScoreResultCode = resultCode;
        if (this.val$isAsync) {
            this.val$scoreVisionCallback.onError(resultCode);
        } else {
            this.this$0.signal(this.val$callbackLock, this.val$condition);
        }
    }

    /**
     * Progress info is only logged.
     */
    @Override
    public void onInfo(Bundle outputData) throws RemoteException {
        HiAILog.d("AestheticsScoreDetector", "detectVideo: onInfo");
    }
}
