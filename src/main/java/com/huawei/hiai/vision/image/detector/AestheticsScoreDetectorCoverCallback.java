package com.huawei.hiai.vision.image.detector;

import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.visionkit.image.detector.AEVideoResult;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * Cover callback. Its result code lives in asyncAeResult rather than a detector field, so each
 * cover call keeps its own code.
 */
class AestheticsScoreDetector$3 extends IHiAIVisionCallback.Stub {
    final /* synthetic */ AEVideoResult val$asyncAeResult;

    final /* synthetic */ Condition val$condition;

    final /* synthetic */ Lock val$callbackLock;

    final /* synthetic */ VisionCallback val$scoreVisionCallback;

    final /* synthetic */ AestheticsScoreDetector this$0;

    AestheticsScoreDetector$3(AestheticsScoreDetector this$0, AEVideoResult val$asyncAeResult, VisionCallback val$scoreVisionCallback, Lock val$callbackLock, Condition val$condition) {
        this.this$0 = this$0;
        this.val$asyncAeResult = val$asyncAeResult;
        this.val$scoreVisionCallback = val$scoreVisionCallback;
        this.val$callbackLock = val$callbackLock;
        this.val$condition = val$condition;
    }

    @Override
    public void onResult(Bundle outputData) throws RemoteException {
        HiAILog.d("AestheticsScoreDetector", "getCover: onResult cover");
        // A missing payload becomes error 101 through onError.
        if (outputData == null || outputData.getString("ae_result") == null) {
            HiAILog.d("AestheticsScoreDetector", "getCover: BundleKey.AE_RESULT string is null!!");
            onError(101);
            return;
        }
        this.val$asyncAeResult.setResultCode(0);
        this.this$0.onSuccess(outputData, this.val$asyncAeResult, this.val$scoreVisionCallback, this.val$callbackLock, this.val$condition);
    }

    @Override
    public void onError(int resultCode) throws RemoteException {
        HiAILog.d("AestheticsScoreDetector", "getCover: onError resultCode is " + resultCode);
        // Stored before onFail, so a sync caller sees the code once it is woken.
        this.val$asyncAeResult.setResultCode(resultCode);
        this.this$0.onFail(this.val$asyncAeResult, this.val$scoreVisionCallback, this.val$callbackLock, this.val$condition, resultCode);
    }

    @Override
    public void onInfo(Bundle outputData) throws RemoteException {
        HiAILog.d("AestheticsScoreDetector", "getCover: onInfo");
    }
}
