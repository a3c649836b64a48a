/*
 * Turns vision-service detection callbacks for one video file into progress updates and handler
 * messages. Info results carry a JSON progress percentage that is scaled and pushed into the
 * shared SingleVideoDetectProcessControl singleton. Annotate results are parsed as JSON and
 * forwarded to the handler given at construction, with the message type chosen by which key the
 * object holds. Errors cancel the simulated progress and post a status code.
 */
package com.huawei.vision.server.classify.processor.singlevideodetect;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.hiai.vision.visionkit.common.VisionCallback;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.ErrorResult;
import com.huawei.hiai.vision.visionkit.internal.InfoResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleVideoDetectCallback extends VisionCallback {
    private static final String TAG = LogTags.getAppTag("SingleVideoDetectCallback");
    /**
     * Receives every message this callback posts; it must not be null, because each path that
     * posts uses it without a check.
     */
    private Handler mSingleVideoDetectHandler;
    private Context mContext;
    /**
     * Path passed to the progress control so its updates name this video.
     */
    private String mFilePath;

    public SingleVideoDetectCallback(Context context, String path, Handler resultHandler) {
        mContext = context;
        mFilePath = path;
        mSingleVideoDetectHandler = resultHandler;
    }

    @Override
    public void onDetectedError(ErrorResult errorResult) {
        // A null result posts 13 without cancelling the simulated progress, unlike the non-null
        // path below.
        if (errorResult == null) {
            mSingleVideoDetectHandler.sendEmptyMessage(13);
            return;
        }
        int errorCode = errorResult.getResultCode();
        GalleryLog.d(TAG, "onDetectedError info:" + errorCode);
        // Stops the simulated progress ticks before any code is posted, so no further progress is
        // shown once detection has failed.
        SingleVideoDetectProcessControl.getInstance(mContext).cancelProcess();
        // 3000 and 3001 get their own message codes (6 and 7); every other code falls through to
        // 13.
        if (errorCode == 3000) {
            GalleryLog.d(TAG, "Stop Initiative");
            mSingleVideoDetectHandler.sendEmptyMessage(6);
        } else if (errorCode == 3001) {
            GalleryLog.d(TAG, "Stop Passively");
            mSingleVideoDetectHandler.sendEmptyMessage(7);
        } else {
            mSingleVideoDetectHandler.sendEmptyMessage(13);
        }
    }

    @Override
    public void onDetectedInfo(InfoResult infoResult) {
        printCurrentThread("onDetectedInfo");
        if (infoResult == null) {
            GalleryLog.d(TAG, "onDetectedInfo failed infoResult is null");
            return;
        }
        String result = infoResult.getInfoResult();
        if (result == null) {
            GalleryLog.d(TAG, "onDetectedInfo failed getInfoResult return null.");
            return;
        }
        // parseProcessState yields 0 for text that is not JSON or that lacks processPercent, so
        // such info results report 0.
        int progress = parseProcessState(result);
        // Face detection covers the first 72 percent of the overall progress
        int changeProgress = (int) (progress * 0.72);
        GalleryLog.d(TAG, " progressPercent:" + changeProgress + "%");
        // Example: a raw 50 becomes (int) (50 * 0.72) = 36, and a finished 100 becomes 72, the
        // value startAestProcess in the control waits for.
        SingleVideoDetectProcessControl.getInstance(mContext).
                updateProcessData(mFilePath, changeProgress);
    }

    @Override
    public void onDetectedResult(AnnotateResult annotateResult) {
        printCurrentThread("onDetectedResult");
        if (annotateResult == null) {
            GalleryLog.d(TAG, "onDetectedResult failed, annotateResult is null");
            return;
        }
        String result = "onDetectedResult: " + annotateResult.getResult();
        GalleryLog.d(TAG, result);
        JSONObject object = toJsonObject(annotateResult);
        if (object == null) {
            GalleryLog.d(TAG, "onDetectedResult failed, object is null");
            return;
        }
        Message message;
        // Keys are tested in this order, so an object holding both aestheticsScoreList and
        // faceCluster is sent only as message 2; the parsed JSONObject itself travels as
        // message.obj.
        if (object.has("aestheticsScoreList")) {
            GalleryLog.d(TAG, "onDetectedResult aestheticScore");
            message = Message.obtain();
            message.what = 2;
            message.obj = object;
            mSingleVideoDetectHandler.sendMessage(message);
        } else if (object.has("faceCluster")) {
            GalleryLog.d(TAG, "onDetectedResult face cluster ");
            message = Message.obtain();
            message.what = 4;
            message.obj = object;
            mSingleVideoDetectHandler.sendMessage(message);
        } else if (object.has("resultCode")) {
            GalleryLog.d(TAG, "result_code:" + object);
        }
    }

    @Override
    public String getRequestID() {
        // The same fixed ID is returned for every request, whatever the file.
        return "videoResustId";
    }

    /**
     * Returns null when the result text is not valid JSON, which makes onDetectedResult log and
     * stop.
     */
    private JSONObject toJsonObject(AnnotateResult annotateResult) {
        JSONObject json = null;
        try {
            json = new JSONObject(annotateResult.getResult());
        } catch (JSONException ex) {
            GalleryLog.w(TAG, "toJsonObject failed " + ex);
        }
        return json;
    }

    private JSONObject toJsonObject(String message) {
        JSONObject json = null;
        try {
            json = new JSONObject(message);
        } catch (JSONException ex) {
            GalleryLog.d(TAG, "toJsonObject failed " + ex);
        }
        return json;
    }

    private void printCurrentThread(String methodName) {
        GalleryLog.d(TAG, methodName + "currentThread:" + Thread.currentThread().toString());

    }

    /**
     * Example: {"processPercent":50} gives 50; a value that is not an integer logs the
     * JSONException and gives 0.
     */
    private int parseProcessState(String message) {
        JSONObject object = toJsonObject(message);
        if (object == null || !object.has("processPercent")) {
            return 0;
        }
        int process = 0;
        try {
            process = object.getInt("processPercent");
        } catch (JSONException e) {
            GalleryLog.d(TAG, "json exception: " + e.getMessage());
        }
        return process;
    }

}
