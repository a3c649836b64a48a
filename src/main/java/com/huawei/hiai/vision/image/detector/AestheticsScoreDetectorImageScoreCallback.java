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
class AestheticsScoreDetector$2 extends IHiAIVisionCallback.Stub {
    final /* synthetic */ AestheticsScore val$asyncAeResult;

    final /* synthetic */ Condition val$condition;

    final /* synthetic */ Lock val$callbackLock;

    final /* synthetic */ boolean val$isAsync;

    final /* synthetic */ VisionCallback val$scoreVisionCallback;

    final /* synthetic */ AestheticsScoreDetector this$0;

    AestheticsScoreDetector$2(AestheticsScoreDetector this$0, AestheticsScore val$asyncAeResult, boolean val$isAsync, VisionCallback val$scoreVisionCallback, Lock val$callbackLock, Condition val$condition) {
        this.this$0 = this$0;
        this.val$asyncAeResult = val$asyncAeResult;
        this.val$isAsync = val$isAsync;
        this.val$scoreVisionCallback = val$scoreVisionCallback;
        this.val$callbackLock = val$callbackLock;
        this.val$condition = val$condition;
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
        this.this$0.mImageScoreResultCode = 0;
        String gsonStr = outputData.getString("ae_result");
        // Fields are copied into the shared object rather than replacing it, because
        // getImageScoreCode holds that object and reads it after the wait.
        AestheticsScore aestheticsScore = (AestheticsScore)GsonUtil.getGson().fromJson(gsonStr, AestheticsScore.class);
        this.val$asyncAeResult.setScore(aestheticsScore.getScore());
        this.val$asyncAeResult.setFrameTimeStamp(aestheticsScore.getFrameTimeStamp());
        this.val$asyncAeResult.setHFSCore(aestheticsScore.getHFSCore());
        this.val$asyncAeResult.setOSPScores(aestheticsScore.getOSPScores());
        if (this.val$isAsync) {
            this.val$scoreVisionCallback.onResult(this.val$asyncAeResult);
        } else {
            this.this$0.signal(this.val$callbackLock, this.val$condition);
        }
    }

    @Override
    public void onError(int resultCode) throws RemoteException {
        HiAILog.d("AestheticsScoreDetector", "detectImage: onError");
        this.this$0.mImageScoreResultCode = resultCode;
        if (this.val$isAsync) {
            this.val$scoreVisionCallback.onError(resultCode);
        } else {
            this.this$0.signal(this.val$callbackLock, this.val$condition);
        }
    }

    @Override
    public void onInfo(Bundle outputData) throws RemoteException {
        HiAILog.d("AestheticsScoreDetector", "detectImage: onInfo");
    }
}
