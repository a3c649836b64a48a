/*
 * Runs video analysis through the plugin vision service and turns its Bundle replies into a
 * VideoAnalyzeResult keyed by detect type. detect validates the input, prepares the engine and
 * builds a request Bundle from the configuration. It then calls getResult with a lock and
 * condition that the service callback signals when the AnalyzerCallback is not asynchronous. Two
 * fields are shared state: a present mCvCallback makes a second detect fail with -7, and
 * currentType records whether a detect or continue run is active, so stopDetect and decreaseDetect
 * can refuse with 101 when neither is. setVideoConfiguration must be called before any other call,
 * because every method reads the configuration directly.
 */
package com.huawei.hiai.vision.video;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.SparseArray;

import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.video.VideoAnalysisConfiguration;
import com.huawei.hiai.vision.visionkit.video.VideoAnalyzeResult;
import com.huawei.hiai.vision.visionkit.video.VideoParsing;
import com.huawei.hiai.vision.visionkit.video.VideoSemantic;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Video Analysis API
 */
public class VideoAnalyzer extends VisionBase {
    private static final String TAG = "VideoAnalyzer";

    /**
     * currentType is 0 when idle, DETECT_TYPE for a plain detect and CONTINUE_TYPE for a continue
     * run. The service callback sets it back to 0 on a result or an error.
     */
    private static final int CONTINUE_TYPE = 2;

    private static final int DETECT_TYPE = 1;

    /**
     * The wait limit, in minutes, that a synchronous detect passes in VisionParam.
     */
    private static final int VIDEO_MAX_TIME = 20;

    /**
     * The progress value reported when an onInfo bundle has no "progress_callback" entry.
     */
    private static final float DEFAULT_PROCESS = 1.0F;

    /**
     * These bounds go to Video.checkVideoValid. Every entry point accepts only the return value
     * 210.
     */
    private static final int VIDEO_LENGTH_LIMIT_MAX = 3600000;

    private static final int VIDEO_LENGTH_LIMIT_MIN = 0;

    private static final int PLUGIN_ID = 662533;

    private VideoAnalysisConfiguration mVisionConfiguration;

    /**
     * Written both by the public calls and by the service callback in getCallback.
     */
    int currentType = 0;

    /**
     * Present while a detect request is outstanding. getCheckCode refuses a new detect while it is
     * set, and clearMemberCallback empties it.
     */
    private Optional<IHiAIVisionCallback> mCvCallback = Optional.empty();

    public VideoAnalyzer(Context context) {
        super(context);
    }

    /**
     * detect
     *
     * @param video video
     * @param callback callback
     * @param <T> Generic
     * @return int
     */
    public <T> int detect(Video video, AnalyzerCallback<T> callback) {
        HiAILog.e(TAG, "VideoAnalyzer detect");
        // On any failure getCheckCode has already called callback.onError, so the code is only
        // returned here.
        int checkCode = getCheckCode(video, callback);
        if (checkCode != 0) {
            return checkCode;
        }
        VideoAnalyzeResult result = new VideoAnalyzeResult();
        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();
        // getCallback always builds a new stub, so the mCvCallback.get() call below cannot find it
        // empty.
        this.mCvCallback = Optional.ofNullable(getCallback(result, callback, lock, condition));

        Bundle param = mVisionConfiguration.getParam();
        param.putBoolean("video_decrease_type", video.isDecrease());
        // true means a continue request came in while another continue run was active;
        // onError(101) has already been sent. The slot is cleared so that a later detect is not
        // rejected as busy.
        if (getInputBundle(video, callback, param)) {
            HiAILog.e(TAG, "getInputBundle == true");
            clearMemberCallback();
            return 101;
        }

        // The lock and condition created above are the ones the service callback signals on a
        // result or an error when the callback is not asynchronous.
        VisionParam visionParam = new VisionParam(lock, condition, VIDEO_MAX_TIME, TimeUnit.MINUTES);
        int detectResult = getResult(callback.getAsync(), param,
            mVisionConfiguration.getProcessMode(),
            mCvCallback.get(), visionParam);
        int[] resultCode = callback.getResultCode();
        // A 0 from getResult together with a nonzero resultCode[0] means the service reported the
        // error through the callback, so that stored code is returned.
        if (detectResult == 0 && resultCode[0] != 0) {
            HiAILog.e(TAG, "final result");
            clearMemberCallback();
            callback.onError(resultCode[0]);
            return resultCode[0];
        }
        // Any other nonzero code except 700 clears the slot and is reported. 700 is returned as it
        // is, with the slot left set.
        if (detectResult != 0 && detectResult != 700) {
            clearMemberCallback();
            HiAILog.e(TAG, "onResultCode final result");
            callback.onError(detectResult);
        }
        return detectResult;
    }

    /**
     * Returns true only to reject a request, and it updates currentType on the way. Example: a
     * continue call moves currentType from 1 to 2. A second continue call before onResult or
     * onError resets it returns true and reports 101. A plain detect always overwrites currentType
     * with 1.
     */
    private <T> boolean getInputBundle(Video video, AnalyzerCallback<T> callback, Bundle param) {
        if (callback.getOnContinue()) {
            param.putBundle("video_analyze", callback.getVideoParameter());
            HiAILog.i(TAG, "continue begin currentType:" + currentType);
            if (currentType == CONTINUE_TYPE) {
                callback.onError(101);
                return true;
            }
            currentType = CONTINUE_TYPE;
        } else {
            currentType = DETECT_TYPE;
        }
        param.putBoolean("video_continue_type", callback.getOnContinue());
        param.putString("video_input", video.getPath());
        param.putInt("video_parsing_type", callback.getVideoType());
        return false;
    }

    /**
     * Checks run in a fixed order: first the input (200), then whether a request is already
     * outstanding (-7), and only then prepare(), whose nonzero code is passed through unchanged.
     */
    private <T> int getCheckCode(Video video, AnalyzerCallback<T> callback) {
        HiAILog.e(TAG, "getCheckCode");
        if (video == null
            || video.checkVideoValid(getContext(), VIDEO_LENGTH_LIMIT_MAX, VIDEO_LENGTH_LIMIT_MIN) != 210
            || mVisionConfiguration.getDetectTypeList() == null
            || mVisionConfiguration.getDetectTypeList().isEmpty()) {
            HiAILog.e(TAG, "input error!");
            callback.onError(200);
            return 200;
        }

        if (mCvCallback.isPresent()) {
            HiAILog.e(TAG, "isPresent error!");
            callback.onError(-7);
            return -7;
        } else {
            int prepare = prepare();
            if (prepare != 0) {
                HiAILog.e(TAG, "prepare error!");
                callback.onError(prepare);
                return prepare;
            }
        }
        return 0;
    }

    /**
     * stop detect
     *
     * @param video video
     * @param callback callback
     * @param <T> Generic
     * @return int
     */
    public <T> int stopDetect(Video video, AnalyzerCallback<T> callback) {
        // Same validity rule as detect. Stopping is allowed only while currentType is 1 or 2.
        int videValid = video.checkVideoValid(getContext(), VIDEO_LENGTH_LIMIT_MAX, VIDEO_LENGTH_LIMIT_MIN);
        if (videValid != 210 || mVisionConfiguration.getDetectTypeList() == null
            || mVisionConfiguration.getDetectTypeList().isEmpty()) {
            callback.onError(200);
            return 200;
        }
        HiAILog.i(TAG, "stopDetect currentType:" + currentType);
        if (currentType != DETECT_TYPE && currentType != CONTINUE_TYPE) {
            callback.onError(101);
            return 101;
        }
        Bundle param = mVisionConfiguration.getParam();
        param.putString("video_input", video.getPath());
        // stop_type is DETECT_TYPE for both detect and continue runs. "video_decrease" set to
        // false is what tells this request apart from decreaseDetect.
        param.putInt("stop_type", DETECT_TYPE);
        param.putBoolean("video_decrease", false);
        VideoAnalyzeResult result = new VideoAnalyzeResult();
        int[] resultCode = callback.getResultCode();
        // Replaces mCvCallback with a callback that has no lock or condition. Its onResult or
        // onError resets currentType to 0 and clears the slot.
        this.mCvCallback = Optional.ofNullable(getCallback(result, callback, null, null));
        int stopDetect = super.stop(param, mCvCallback.get());
        // The outcome comes from resultCode[0] as the callback left it when stop returned. The
        // value stop itself returns is only logged.
        if (resultCode[0] != 0) {
            HiAILog.i(TAG, "stopDetect error:" + stopDetect + " resultCode:" + resultCode[0]);
            callback.onError(resultCode[0]);
        }
        return resultCode[0];
    }

    /**
     * decrease detect
     *
     * @param video video
     * @param callback callback
     * @param <T> Generic
     * @return int
     */
    public <T> int decreaseDetect(Video video, AnalyzerCallback<T> callback) {
        int videValid = video.checkVideoValid(getContext(), VIDEO_LENGTH_LIMIT_MAX, VIDEO_LENGTH_LIMIT_MIN);
        if (videValid != 210 || mVisionConfiguration.getDetectTypeList() == null
            || mVisionConfiguration.getDetectTypeList().isEmpty()) {
            callback.onError(200);
            return 200;
        }
        HiAILog.i(TAG, "decreaseDetect currentType:" + currentType);
        if (currentType != DETECT_TYPE && currentType != CONTINUE_TYPE) {
            callback.onError(101);
            return 101;
        }
        Bundle param = mVisionConfiguration.getParam();
        param.putString("video_input", video.getPath());
        param.putInt("stop_type", DETECT_TYPE);
        param.putBoolean("video_decrease", true);
        param.putBoolean("video_decrease_type", video.isDecrease());
        // Starts at -1, so if stop returns before either callback has run, the call counts as
        // failed and -1 is reported and returned.
        final int[] resultCode = new int[] {-1};
        // This one-off stub leaves currentType and mCvCallback alone, so the state of the running
        // analysis is unchanged.
        int stopDetect = super.stop(param, new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                resultCode[0] = 0;
                // The user callback receives null here rather than an analysis result.
                callback.onResult(null);
                HiAILog.i(TAG, "decreaseDetect:onResult");
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                resultCode[0] = errorCode;
                HiAILog.i(TAG, "decreaseDetect:onError");
            }

            @Override
            public void onInfo(Bundle bundle) throws RemoteException {
            }
        });
        if (resultCode[0] != 0) {
            HiAILog.i(TAG, "decreaseDetect error:" + stopDetect + " resultCode:" + resultCode[0]);
            callback.onError(resultCode[0]);
        }
        return resultCode[0];
    }

    /**
     * A null argument is replaced by the builder's default, so mVisionConfiguration is not null
     * after this call.
     */
    public void setVideoConfiguration(VideoAnalysisConfiguration configuration) {
        if (configuration == null) {
            HiAILog.d(TAG, "setVideoConfiguration configuration is null ");
            this.mVisionConfiguration = new VideoAnalysisConfiguration.Builder().build();
        } else {
            this.mVisionConfiguration = configuration;
        }
    }

    /**
     * lock and condition may be null, as stopDetect passes them. They are signalled only when the
     * callback is not asynchronous.
     */
    private <T> IHiAIVisionCallback getCallback(VideoAnalyzeResult result,
        AnalyzerCallback<T> callback, Lock lock, Condition condition) {
        return new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                // Resetting currentType first makes stop and decrease calls refuse afterwards, and
                // lets a new continue run start.
                currentType = 0;
                HiAILog.i(TAG, "onResult currentType: 0");
                SparseArray<Object> objectSparseArray = getObjectSparseArray(bundle);
                result.setResultMap(objectSparseArray);
                // Clears the error slot so that detect's check of resultCode[0] after the wait
                // sees success.
                callback.getResultCode()[0] = 0;
                callback.onResult(new VideoAnalyzeResult(objectSparseArray));
                // The slot is cleared before signalling, so a detect started by the woken thread
                // passes the busy check.
                clearMemberCallback();
                if (!callback.getAsync()) {
                    signal(lock, condition);
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                currentType = 0;
                HiAILog.e(TAG, "videoAnalyser: onError,currentType: 0");
                // callback.onError stores the code in resultCode[0], which detect reads and
                // returns once it is woken.
                callback.onError(errorCode);
                clearMemberCallback();
                if (!callback.getAsync()) {
                    signal(lock, condition);
                }
            }

            @Override
            public void onInfo(Bundle bundle) throws RemoteException {
                HiAILog.d(TAG, "videoAnalyser: onInfo");
                // Progress is a float taken from "progress_callback" and defaults to 1.0.
                callback.onProcessing(bundle.getFloat("progress_callback", DEFAULT_PROCESS));
            }
        };
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return this.mVisionConfiguration;
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        PluginRequest analyzerRequest = new PluginRequest(getAPIID());
        List<PluginRequest> requests = new ArrayList<>(1);
        requests.add(analyzerRequest);
        return requests;
    }

    @Override
    protected int getAPIID() {
        return PLUGIN_ID;
    }

    @Override
    protected int getEngineType() {
        return -2;
    }

    final void clearMemberCallback() {
        if (mCvCallback.isPresent()) {
            HiAILog.d(TAG, "mCvCallback set null now!");
            mCvCallback = Optional.empty();
        }
    }

    /**
     * Builds the result map from the configured detect types. Type 2 maps to VideoParsing from
     * "video_parsing" and type 1 to VideoSemantic from "video_semantic". A missing sub-bundle is
     * stored as null, and other types are logged and skipped. Example: with types [1, 2] and only
     * "video_semantic" present, the map is {1: VideoSemantic, 2: null}.
     */
    final SparseArray<Object> getObjectSparseArray(Bundle bundle) {
        SparseArray<Object> objectSparseArray = new SparseArray();
        List<Integer> detectTypeList = mVisionConfiguration.getDetectTypeList();
        HiAILog.d(TAG, "detectTypeList-" + detectTypeList.toString());
        for (int type : detectTypeList) {
            switch (type) {
                case 2:
                    HiAILog.d(TAG, "mCvCallback set null now!VideoAnalysisConstraint.VIDEO_PARSING:"
                        + (bundle.getBundle("video_parsing") == null));
                    if (bundle.getBundle("video_parsing") == null) {
                        objectSparseArray.put(2, null);
                    } else {
                        objectSparseArray.put(2,
                            VideoParsing.fromBundle(bundle.getBundle("video_parsing")));
                    }
                    break;
                case 1:
                    HiAILog.d(TAG, "mCvCallback set null now!VideoAnalysisConstraint.VIDEO_SEMANTIC:"
                        + (bundle.getBundle("video_semantic") == null));
                    if (bundle.getBundle("video_semantic") == null) {
                        objectSparseArray.put(1, null);
                    } else {
                        objectSparseArray.put(1,
                            VideoSemantic.fromBundle(bundle.getBundle("video_semantic")));
                    }
                    break;
                default:
                    HiAILog.e(TAG, "getObjectSparseArray error:" + type);
                    break;
            }
        }
        return objectSparseArray;
    }

    /**
     * Logs each configured detect type whose entry in the map is null. It changes nothing.
     */
    private void checkResult(SparseArray<Object> objectSparseArray) {
        mVisionConfiguration.getDetectTypeList().forEach(e -> {
            if (objectSparseArray.get(e) == null) {
                HiAILog.e(TAG, "do not get " + e.toString() + "result");
            }
        });
    }
}
