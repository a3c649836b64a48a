/*
 * Receives the service's answer to a cover request. It writes the outcome's code into the shared
 * AEVideoResult, then passes the bundle or the failure to the detector's onSuccess or onFail,
 * along with the user callback, lock and condition it was built with. It holds no async flag and
 * never calls the user callback or signals by itself, so how the caller is woken depends on the
 * detector's two methods.
 */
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
class AestheticsScoreDetectorCoverCallback extends IHiAIVisionCallback.Stub {
    final AEVideoResult asyncAeResult;

    final Condition condition;

    final Lock callbackLock;

    final VisionCallback scoreVisionCallback;

    final AestheticsScoreDetector detector;

    /**
     * The lock and condition are those of the request that created this callback, so onSuccess and
     * onFail release the same waiter that started that request.
     */
    AestheticsScoreDetectorCoverCallback(AestheticsScoreDetector detector, AEVideoResult asyncAeResult, VisionCallback scoreVisionCallback, Lock callbackLock, Condition condition) {
        this.detector = detector;
        this.asyncAeResult = asyncAeResult;
        this.scoreVisionCallback = scoreVisionCallback;
        this.callbackLock = callbackLock;
        this.condition = condition;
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
        // The success code 0 is stored before the detector gets the bundle, so whatever onSuccess
        // builds from asyncAeResult already carries it.
        this.asyncAeResult.setResultCode(0);
        this.detector.onSuccess(outputData, this.asyncAeResult, this.scoreVisionCallback, this.callbackLock, this.condition);
    }

    @Override
    public void onError(int resultCode) throws RemoteException {
        HiAILog.d("AestheticsScoreDetector", "getCover: onError resultCode is " + resultCode);
        // Stored before onFail, so a sync caller sees the code once it is woken.
        this.asyncAeResult.setResultCode(resultCode);
        this.detector.onFail(this.asyncAeResult, this.scoreVisionCallback, this.callbackLock, this.condition, resultCode);
    }

    @Override
    public void onInfo(Bundle outputData) throws RemoteException {
        // Progress info is only logged and changes neither the code nor the waiter.
        HiAILog.d("AestheticsScoreDetector", "getCover: onInfo");
    }
}
