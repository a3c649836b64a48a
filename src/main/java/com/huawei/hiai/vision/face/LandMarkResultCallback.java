/*
 * Receives plugin results over binder for one detection and passes them back to the
 * FaceLandMarkDetector that started it. On a result, it parses the "land_mark" JSON into
 * landmarks, appends them to the shared list, rescales them in place and sets the shared code to
 * 0. It then either passes the list to the user callback or signals the waiting synchronous
 * caller. Errors and empty results go through the detector's onFail with the same lock, condition
 * and callback. The code array and list are shared by reference, so values written here are what
 * the caller reads after its wait.
 */
package com.huawei.hiai.vision.face;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.visionkit.face.FaceLandmark;

import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import org.json.JSONException;
import org.json.JSONObject;

class LandMarkResultCallback extends IHiAIVisionCallback.Stub {
    private static final String TAG = "FaceLandMarkDetector";

    final FaceLandMarkDetector detector;
    /**
     * A one-element array, so a code written here can be seen by the caller that holds the same
     * array.
     */
    final int[] resultCodeArr;
    final List faceLandmarks;
    final boolean isAsync;
    final VisionCallback callback;
    final Lock callbackLock;
    final Condition condition;

    LandMarkResultCallback(FaceLandMarkDetector detector, int[] resultCodeArr, List faceLandmarks, boolean isAsync,
                           VisionCallback visionCallback, Lock lock, Condition condition) {
        this.detector = detector;
        this.resultCodeArr = resultCodeArr;
        this.faceLandmarks = faceLandmarks;
        this.isAsync = isAsync;
        this.callback = visionCallback;
        this.callbackLock = lock;
        this.condition = condition;
    }

    @Override
    public void onResult(Bundle inputPlugin) throws RemoteException {
        HiAILog.d(TAG, "FaceLandMarkDetector onResult");
        // A null bundle or empty "land_mark" sets 101 and reports it the same way as onError.
        if (inputPlugin != null && !TextUtils.isEmpty(inputPlugin.getString("land_mark"))) {
            String faceDetectResult = inputPlugin.getString("land_mark");
            try {
                List<FaceLandmark> convertResult = detector.convertResult(new JSONObject(
                        faceDetectResult));
                for (FaceLandmark faceLandmark : convertResult) {
                    faceLandmarks.add(faceLandmark);
                }
                // Rescaling runs once, after all landmarks have been appended.
                detector.resizeResultNew(faceLandmarks);
                resultCodeArr[0] = 0;
                // In asynchronous mode the condition is not signalled, because no caller is
                // waiting on it.
                if (isAsync) {
                    callback.onResult(faceLandmarks);
                } else {
                    detector.signal(callbackLock, condition);
                    HiAILog.d(TAG,
                            "FaceLandMarkDetector nofity All end");
                }
            } catch (JSONException e) {
                HiAILog.e(TAG,
                        "FaceLandMarkDetector convert json result failed!");
            }
        } else {
            resultCodeArr[0] = 101;
            detector.onFail(resultCodeArr, 101, condition, callbackLock, callback);
        }
    }

    @Override
    public void onError(int i) throws RemoteException {
        // Codes from the service are passed to onFail unchanged.
        detector.onFail(resultCodeArr, i, condition, callbackLock, callback);
    }

    @Override
    public void onInfo(Bundle bundle) throws RemoteException {
        HiAILog.d(TAG, "FaceLandMarkDetector onInfo");
    }
}
