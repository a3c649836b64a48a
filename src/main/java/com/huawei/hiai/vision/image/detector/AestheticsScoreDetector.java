/*
 * Scores images and videos for aesthetics and derives video static covers, live-cover ranges and
 * summaries over two routes: binder calls that return JSON in the deprecated methods, and plugin
 * calls through getResult with callbacks. When service is null but sPluginServiceFlag is set, the
 * JSON methods delegate to the plugin ones; when the flag is clear, the plugin methods delegate to
 * the JSON ones. mImageDetectType is shared state that selects the engine type, API ID and plugin
 * request, so it is set before prepare(). Converter methods move results between JSON and the
 * score and video-result types.
 */
package com.huawei.hiai.vision.image.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Pair;

import com.google.gson.Gson;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.image.detector.AEDetectVideoStatus;
import com.huawei.hiai.vision.visionkit.image.detector.AEModelConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.AEVideoResult;
import com.huawei.hiai.vision.visionkit.image.detector.AeVisionConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.AestheticsScore;
import com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel.AestheticVideoCover;
import com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel.AestheticVideoLiveCover;
import com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel.AestheticVideoSummerization;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;
import com.huawei.hiai.vision.visionkit.video.VideoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class AestheticsScoreDetector extends VisionBase {
    /**
     * Most videos accepted in one request; checkVideos rejects 11 or more with 200.
     */
    private static final int LENGTH_TEN = 10;

    /**
     * Duration bounds in milliseconds, compared with the retriever's duration: 5000 to 600000
     * inclusive pass, so a 4999 ms clip fails.
     */
    private static final int VIDEO_LENGTH_LIMIT_MAX = 600000;

    private static final int VIDEO_LENGTH_LIMIT_MIN = 5000;

    /**
     * These bounds apply to the shorter side of a video, not to its width alone; a 3840x2160 clip
     * passes because its short side is 2160.
     */
    private static final int VIDEO_WIDTH_MAX = 2160;

    private static final int VIDEO_WIDTH_MIN = 144;

    /**
     * Result code of the last plugin video-score run, written by
     * AestheticsScoreDetectorVideoScoreCallback and read by detectVideo once getResult returns 0;
     * package-private so that callback can set it.
     */
    int mVideoScoreResultCode = -1;

    /**
     * Image-score counterpart of mVideoScoreResultCode, read by getImageScoreCode after getResult
     * returns 0.
     */
    int mImageScoreResultCode = -1;

    /**
     * Current detect type; getEngineType, getAPIID and getPluginRequest read it, while
     * setPrepareState, getCover and getCoverNew change it.
     */
    private int mImageDetectType = 131074;

    private AeVisionConfiguration mVisionConfiguration;

    /**
     * Never null, because the setter swaps null for a new default; requests serialize it with Gson
     * as Feature parameters or as the "ae_config" bundle entry.
     */
    private AEModelConfiguration mAeModelConfiguration = new AEModelConfiguration();

    private static final String TAG = "AestheticsScoreDetector";

    public AestheticsScoreDetector(Context context) {
        super(context);
        // Configuration from an empty builder; its process mode decides whether the plugin methods
        // run at all, since mode 0 makes them return -2.
        mVisionConfiguration = new AeVisionConfiguration.Builder().build();
    }

    public AestheticsScoreDetector(Context context, AeVisionConfiguration configuration) {
        super(context);
        mVisionConfiguration = configuration;
    }

    public void setAeModelConfiguration(AEModelConfiguration aEModelConfiguration) {
        if (aEModelConfiguration != null) {
            mAeModelConfiguration = aEModelConfiguration;
        } else {
            mAeModelConfiguration = new AEModelConfiguration();
            HiAILog.w(TAG, "setAeModelConfiguration: configuration is null, using default value");
        }
    }

    @Override
    public int getEngineType() {
        return mImageDetectType;
    }

    /**
     * Picks the bitmap from checkFrame's code: 210 uses the frame's own bitmap, 211 its target
     * bitmap, and any other code is passed to onDetectedError and returned as a JSON result code.
     */
    private JSONObject detectInner(Frame frame, IVisionCallback callback, int detectType) {
        HiAILog.d(TAG, "detectInner");
        int bitmapFlag = checkFrame(frame);
        Bitmap inputBitmap;
        switch (bitmapFlag) {
            case 210:
                inputBitmap = frame.getBitmap();
                break;
            case 211:
                inputBitmap = frame.getTargetBitmap();
                break;
            default:
                onDetectedError(bitmapFlag, callback);
                return assemblerResultCode(bitmapFlag);
        }
        return getJsonObject(frame, callback, detectType, inputBitmap);
    }

    /**
     * Prepares the engine, then sends the bitmap to the binder service with a Feature carrying
     * detectType and the model configuration. With no service it either fails with 500 or, when
     * the plugin flag is set, reruns the request through detectNew; RemoteException or
     * JSONException ends in code 101 with the callback told.
     */
    private JSONObject getJsonObject(Frame frame, IVisionCallback callback, int detectType, Bitmap inputBitmap) {
        int status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "detectInner Can't start engine, try restart app, aesthetic status " + status);
            onDetectedError(status, callback);
            recyclerBitmap(frame, inputBitmap);
            return assemblerResultCode(status);
        }
        if (service == null) {
            if (!sPluginServiceFlag) {
                HiAILog.e(TAG, "detectInner null == service");
                recyclerBitmap(frame, inputBitmap);
                return assemblerResultCode(500);
            } else {
                return detectNew(frame);
            }
        }
        Gson gson = getGson();
        try {
            Feature feature = new Feature();
            feature.addDetectType(detectType);
            feature.setParameters(gson.toJson(mAeModelConfiguration));
            AnnotateResult data = service.visionDetectImage(inputBitmap, feature, callback);
            recyclerBitmap(frame, inputBitmap);
            // A null reply or null result string comes back as 101 without calling
            // onDetectedError, unlike the exception path below.
            if (data != null && data.getResult() != null) {
                return new JSONObject(data.getResult());
            }
            HiAILog.e(TAG, "detectInner detect error: result is null");
            return assemblerResultCode(101);
        } catch (RemoteException e) {
            HiAILog.e(TAG, "detectInner detect error has RemoteException");
        } catch (JSONException e) {
            HiAILog.e(TAG, "detectInner convert json error has JSONException");
        }
        recyclerBitmap(frame, inputBitmap);
        onDetectedError(101, callback);
        return assemblerResultCode(101);
    }

    @Deprecated
    public JSONObject detect(Frame frame, IVisionCallback iVisionCallback) {
        HiAILog.d(TAG, "detect");
        // Switches to the image type before prepare() so the engine type and API ID match this
        // request.
        setPrepareState(131074);
        return detectInner(frame, iVisionCallback, this.mImageDetectType);
    }

    /**
     * Reads "aestheticsScoreList" when present, otherwise "aestheticsScore", and parses that
     * string as one AestheticsScore. convertAeScoreResult stores the same single-score JSON under
     * both keys, so either key round-trips. Returns null when the input, both keys or valid JSON
     * are missing.
     */
    public AestheticsScore convertResult(JSONObject jSONObject) {
        if (jSONObject == null) {
            HiAILog.e(TAG, "convertResult: Input JSONObject is null");
            return null;
        } else if (jSONObject.has("aestheticsScoreList") || jSONObject.has("aestheticsScore")) {
            Gson gson = getGson();
            String fromObj = "aestheticsScoreList";
            if (!jSONObject.has(fromObj)) {
                fromObj = "aestheticsScore";
            }
            try {
                String data = jSONObject.getString(fromObj);
                if (data != null) {
                    return gson.fromJson(data, AestheticsScore.class);
                }
                HiAILog.d(TAG, "There is no value in the object(result)");
                return null;
            } catch (JSONException e) {
                HiAILog.e(TAG, "convertResult get json string error has JSONException");
                return null;
            }
        } else {
            HiAILog.e(TAG, "convertResult no aesthetics score result ");
            return null;
        }
    }

    /**
     * Both "processingStatus" and "processPercent" must be present as ints; if either is missing
     * or not numeric, getInt throws and null is returned.
     */
    public AEDetectVideoStatus convertDetectVideoStatusResult(JSONObject jSONObject) {
        int processingStatus;
        int processPercent;
        if (jSONObject == null) {
            HiAILog.e(TAG, "convertDetectVideoStatusResult: Input JSONObject is null");
            return null;
        }
        try {
            processingStatus = jSONObject.getInt("processingStatus");
            processPercent = jSONObject.getInt("processPercent");
            return new AEDetectVideoStatus(processingStatus, processPercent);
        } catch (JSONException e) {
            HiAILog.e(TAG, "convertDetectVideoStatusResult get json string error has JSONException");
            return null;
        }
    }

    /**
     * Parses "aestheticsScoreList" as an array of scores. The failure cases return an empty list
     * from Arrays.asList, which is fixed-size, so callers must copy it before adding.
     */
    public List<AestheticsScore> convertVideoScoreResult(JSONObject jSONObject) {
        if (jSONObject == null) {
            HiAILog.e(TAG, "Input JSONObject is null");
            return Arrays.asList(new AestheticsScore[0]);
        } else if (!jSONObject.has("aestheticsScoreList")) {
            HiAILog.e(TAG, "convertResult no AestheticsScore[] result ");
            return Arrays.asList(new AestheticsScore[0]);
        } else {
            Gson gson = getGson();
            try {
                String data = jSONObject.getString("aestheticsScoreList");
                if (data != null) {
                    return Arrays.asList(gson.fromJson(data, AestheticsScore[].class));
                }
                HiAILog.d(TAG, "There is no value in the object(result)");
                return Arrays.asList(new AestheticsScore[0]);
            } catch (JSONException e) {
                HiAILog.e(TAG, "convertVideoScoreResult: get json string error has JSONException");
                return Arrays.asList(new AestheticsScore[0]);
            }
        }
    }

    private boolean checkVideosNotNull(Video[] videoList) {
        if (videoList != null && videoList.length != 0) {
            return true;
        }
        HiAILog.e(TAG, "getVideoCover no videos");
        return false;
    }

    /**
     * A Video without a path counts as missing, so filterVideo rejects it with 200.
     */
    private boolean checkVideoNotNull(Video video) {
        if (video == null || video.getPath() == null) {
            HiAILog.e(TAG, "Input frame or bitmap is null");
            return false;
        }
        return true;
    }

    /**
     * Wraps each path in a Video so string and Video inputs share one check. pathList must not be
     * null, because its length is read first; getCover therefore tests for null before calling
     * this.
     */
    private int checkVideos(String[] pathList) {
        List<Video> videoList = new ArrayList<>();
        for (int i = 0; i < pathList.length; i++) {
            Video video = new Video();
            video.setPath(pathList[i]);
            videoList.add(video);
        }
        return checkVideos(videoList.toArray(new Video[videoList.size()]));
    }

    /**
     * Returns 210 only when there are 1 to 10 videos and filterVideo accepts each one; otherwise
     * it returns 200. Example: an empty array or 11 videos fail before any file is opened.
     */
    private int checkVideos(Video[] videoList) {
        if (!checkVideosNotNull(videoList)) {
            return 200;
        }
        if (videoList.length > LENGTH_TEN) {
            HiAILog.e(TAG, "getVideoCover too many videos, larger than 10");
            return 200;
        }
        return filterVideo(videoList);
    }

    /**
     * Opens each video with MediaMetadataRetriever and stops at the first one that fails; returns
     * 210 when all pass, else 200.
     */
    public int filterVideo(Video[] videoList) {
        for (Video video : videoList) {
            if (!checkVideoNotNull(video)) {
                return 200;
            }
            String videoPath = video.getPath();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                try {
                    MediaMetadataRetriever mediaMetadataRetriever = retriever;
                    mediaMetadataRetriever.setDataSource(VideoUtils.getFileDescriptor(videoPath, getContext()));
                    // Metadata values come back as strings, or null when absent; a null makes the
                    // parse below throw NumberFormatException, which returns 200.
                    String timeStr = mediaMetadataRetriever.extractMetadata(9);
                    String height = mediaMetadataRetriever.extractMetadata(19);
                    String width = mediaMetadataRetriever.extractMetadata(18);
                    HiAILog.v(TAG, "duration of the video selected, onActivityResult: " + timeStr);
                    // Example: a 3000 ms clip fails the 5000 ms minimum, and a 700000 ms clip
                    // exceeds the 600000 ms maximum.
                    long interval = 0 + Long.parseLong(timeStr);
                    if (interval < VIDEO_LENGTH_LIMIT_MIN || interval > ((long) VIDEO_LENGTH_LIMIT_MAX)) {
                        HiAILog.e(TAG, "Invalid video length, less than 5s or larger than 10min");
                        return 200;
                    }
                    // the shorter side of the video must lie within the supported range
                    int shortSide = Integer.parseInt(height) > Integer.parseInt(width)
                            ? Integer.parseInt(width) : Integer.parseInt(height);
                    // Example: 1920 high and 1080 wide gives a short side of 1080, inside 144 to
                    // 2160; a clip only 100 wide fails.
                    if (shortSide < VIDEO_WIDTH_MIN || shortSide > VIDEO_WIDTH_MAX) {
                        HiAILog.e(TAG, "Video is smaller than 144 or larger than 2160");
                        return 200;
                    }
                } catch (NumberFormatException e) {
                    HiAILog.e(TAG, "filterVideo: NumberFormatException");
                    return 200;
                } catch (IllegalArgumentException e) {
                    HiAILog.e(TAG, "filterVideo: IllegalArgumentException");
                    return 200;
                } catch (IllegalStateException e) {
                    HiAILog.e(TAG, "filterVideo: IllegalStateException");
                    return 200;
                }
            } finally {
                // Runs on every exit, including the early returns above, so the retriever is
                // released for each file checked.
                VideoUtils.close();
                try {
                    retriever.release();
                } catch (IOException e) {
                    HiAILog.e(TAG, "filterVideo: release failed");
                }
            }
        }
        return 210;
    }

    @Deprecated
    public JSONObject detectVideo(Video video, IVisionCallback iVisionCallback) {
        HiAILog.d(TAG, "detectVideo");
        int resultCode = checkVideos(new Video[] {video});
        if (resultCode != 210) {
            onDetectedError(resultCode, iVisionCallback);
            return assemblerResultCode(resultCode);
        }
        // Only the plugin route changes the detect type here; otherwise mImageDetectType keeps its
        // previous value.
        if (sPluginServiceFlag) {
            setPrepareState(131092);
        }
        int status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "detectVideo Can't start engine, try restart app, status " + status);
            onDetectedError(status, iVisionCallback);
            return assemblerResultCode(status);
        }
        if (service == null) {
            if (!sPluginServiceFlag) {
                HiAILog.e(TAG, "detectVideo null == service");
                return assemblerResultCode(500);
            } else {
                return detectVideoNew(video);
            }
        }
        Gson gson = getGson();
        try {
            Feature feature = new Feature();
            feature.setParameters(gson.toJson(mAeModelConfiguration));
            feature.addDetectType(131092);
            AnnotateResult data = service.visionDetectVideoScore(video.getPath(), feature, iVisionCallback);
            if (data == null || data.getResult() == null) {
                HiAILog.e(TAG, "detectVideo detect error: result is null");
                return assemblerResultCode(101);
            }
            return new JSONObject(data.getResult());
        } catch (RemoteException e) {
            HiAILog.e(TAG, "detect error has RemoteException");
        } catch (JSONException e) {
            HiAILog.e(TAG, "detectVideo: convert json error has JSONException");
        }
        onDetectedError(101, iVisionCallback);
        return assemblerResultCode(101);
    }

    /**
     * Plugin entry for video scoring. Process mode 0 returns -2, an invalid video returns 200, and
     * with the plugin flag clear it falls back to the JSON method through detectVideoOld. The call
     * is synchronous when callback is null, and list then receives the scores.
     */
    public int detectVideo(Video video, List<AestheticsScore> list, VisionCallback<List<AestheticsScore>> callback) {
        if (this.mVisionConfiguration.getProcessMode() == 0) {
            if (callback != null) {
                callback.onError(-2);
            }
            return -2;
        }
        setPrepareState(131092);
        HiAILog.i(TAG, "AestheticsScore detector detectVideo using plugin interface");
        // checkVideos also catches a null video, because filterVideo rejects a null element; the
        // callback then hears 200.
        if (checkVideos(new Video[] {video}) != 210) {
            if (callback != null) {
                callback.onError(200);
            }
            return 200;
        } else if (video == null || (list == null && callback == null)) {
            return 200;
        } else {
            if (!sPluginServiceFlag) {
                return detectVideoOld(video, list, callback);
            }
            int status = prepare();
            if (status != 0) {
                return status;
            }
            boolean isAsync = callback != null;
            // A fresh lock and condition for each call let the synchronous path wait until the
            // callback signals; the callback fills asyncAeResult, not list directly.
            Lock callbackLock = new ReentrantLock();
            Condition condition = callbackLock.newCondition();
            List<AestheticsScore> asyncAeResult = new ArrayList<>();
            IHiAIVisionCallback scoreVisionCallback = getDetectVideoCallback(isAsync, asyncAeResult, callback, callbackLock, condition);
            Bundle params = this.mVisionConfiguration.getParam();
            // The model configuration travels as a Gson string under "ae_config", as it does in
            // the image and cover requests.
            params.putString("ae_config", getGson().toJson(this.mAeModelConfiguration));
            String[] videoInput = {video.getPath()};
            params.putStringArray("video_input", videoInput);
            VisionParam param = new VisionParam(callbackLock, condition, 5000, TimeUnit.SECONDS);
            int ret = getResult(isAsync, params, this.mVisionConfiguration.getProcessMode(), scoreVisionCallback, param);
            HiAILog.d(TAG, "detectVideo resultCode is " + ret);
            // On success the returned value becomes the code the callback stored, and the
            // collected scores are appended to the caller's list.
            if (ret == 0) {
                ret = this.mVideoScoreResultCode;
                for (AestheticsScore score : asyncAeResult) {
                    list.add(score);
                }
            }
            return ret;
        }
    }

    /**
     * Shared JSON path for static cover, live cover and summarization. It checks for 1 to 10
     * videos, prepares, and asks the binder service for the result of detectType. The plugin type
     * is set to 131095 for all three kinds, which getAPIID maps to the same 656387 as 131093 and
     * 131094; with no service, getCoverNew sets the exact type.
     */
    private JSONObject getVideoCover(Video[] videoList, IVisionCallback callback, int detectType) {
        HiAILog.d(TAG, "getVideoCover");
        int resultCode = checkVideos(videoList);
        if (resultCode != 210) {
            onDetectedError(resultCode, callback);
            return assemblerResultCode(resultCode);
        }
        if (sPluginServiceFlag) {
            setPrepareState(131095);
        }
        String[] videoFiles = new String[videoList.length];
        for (int i = 0; i < videoList.length; i++) {
            videoFiles[i] = videoList[i].getPath();
        }
        int status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "getVideoCover Can't start engine, try restart app, status " + status);
            onDetectedError(status, callback);
            return assemblerResultCode(status);
        }
        if (service == null) {
            if (!sPluginServiceFlag) {
                HiAILog.e(TAG, "getVideoCover null == service");
                return assemblerResultCode(500);
            }
            return getCoverNew(videoFiles, detectType);
        }
        Gson gson = getGson();
        try {
            Feature feature = new Feature();
            feature.setParameters(gson.toJson(mAeModelConfiguration));
            feature.addDetectType(detectType);
            AnnotateResult data = service.visionGetVideoCover(videoFiles, feature, callback);
            if (data != null && data.getResult() != null) {
                return new JSONObject(data.getResult());
            }
            HiAILog.e(TAG, "getVideoCover detect error: result is null");
            return assemblerResultCode(101);
        } catch (RemoteException e) {
            HiAILog.e(TAG, "detect error has RemoteException");
        } catch (JSONException e) {
            HiAILog.e(TAG, "convert json error has JSONException");
        }
        onDetectedError(101, callback);
        return assemblerResultCode(101);
    }

    @Deprecated
    public JSONObject getVideoStaticCover(Video video, IVisionCallback iVisionCallback) {
        return getVideoCover(new Video[] {video}, iVisionCallback, 131093);
    }

    @Deprecated
    public JSONObject getVideoLiveCover(Video video, IVisionCallback iVisionCallback) {
        return getVideoCover(new Video[] {video}, iVisionCallback, 131094);
    }

    /**
     * Summarization is the only cover kind here that takes several videos, up to 10.
     */
    @Deprecated
    public JSONObject getVideoSummerization(Video[] videoList, IVisionCallback iVisionCallback) {
        return getVideoCover(videoList, iVisionCallback, 131095);
    }

    /**
     * Needs at least one of the three cover keys. The static cover is read as a long, the live
     * cover as a (start, end) timestamp pair, and the summarization as a list. A null
     * summarization array returns what was filled so far, while a JSON error discards everything
     * and returns null.
     */
    public AEVideoResult convertVideoSummaryResult(JSONObject jSONObject) {
        if (jSONObject == null) {
            HiAILog.e(TAG, "Input JSONObject is null");
            return null;
        } else if (!jSONObject.has("videoStaticCover") && !jSONObject.has("videoLiveCover") && !jSONObject.has("videoSummerization")) {
            HiAILog.e(TAG, "convertResult no AEVideoResult result ");
            return null;
        } else {
            Gson gson = getGson();
            AEVideoResult aeVideoSummary = new AEVideoResult();
            try {
                if (jSONObject.has("videoStaticCover")) {
                    aeVideoSummary.setVideoStaticCover(jSONObject.getLong("videoStaticCover"));
                }
                if (jSONObject.has("videoLiveCover")) {
                    AestheticVideoLiveCover liveInfo = gson.fromJson(jSONObject.getString("videoLiveCover"), AestheticVideoLiveCover.class);
                    if (liveInfo != null) {
                        aeVideoSummary.setVideoLiveCover(new Pair<>(liveInfo.getStartFrameTimeStamp(), liveInfo.getEndFrameTimeStamp()));
                    }
                }
                if (jSONObject.has("videoSummerization")) {
                    AestheticVideoSummerization[] videoSummaryList = gson.fromJson(jSONObject.getString("videoSummerization"), AestheticVideoSummerization[].class);
                    if (videoSummaryList == null) {
                        HiAILog.e(TAG, "videoSummary result is null ");
                        return aeVideoSummary;
                    }
                    aeVideoSummary.setVideoSummerization(Arrays.asList(videoSummaryList));
                }
                return aeVideoSummary;
            } catch (JSONException e) {
                HiAILog.e(TAG, "get json string error has JSONException");
                return null;
            }
        }
    }

    /**
     * Asks the binder service to stop a run on the given videos for detectType. The same 1-to-10
     * video check applies, and a failed check, a non-zero prepareService or a RemoteException all
     * yield false.
     */
    public boolean stopDetectVideo(Video[] videoList, int detectType) {
        if (checkVideos(videoList) != 210) {
            return false;
        }
        if (prepareService() != 0) {
            return false;
        }
        try {
            Feature feature = new Feature();
            feature.addDetectType(detectType);
            String[] videoInput = new String[videoList.length];
            for (int i = 0; i < videoList.length; i++) {
                videoInput[i] = videoList[i].getPath();
            }
            return service.visionStopDetectVideo(videoInput, feature);
        } catch (RemoteException e) {
            HiAILog.e(TAG, "stopDetectVideo error has RemoteException");
            HiAILog.e(TAG, "stopDetectVideo: does not supported now");
            return false;
        }
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        PluginRequest mPluginRequest;
        int i = this.mImageDetectType;
        if (i != 131074) {
            switch (i) {
                case 131092:
                    mPluginRequest = new PluginRequest(656386);
                    break;
                case 131093:
                case 131094:
                case 131095:
                    mPluginRequest = new PluginRequest(656387);
                    break;
                default:
                    mPluginRequest = new PluginRequest(656385);
                    break;
            }
        } else {
            mPluginRequest = new PluginRequest(656385);
        }
        List<PluginRequest> mPluginRequestList = new ArrayList<>(1);
        mPluginRequestList.add(mPluginRequest);
        return mPluginRequestList;
    }

    @Override
    public AeVisionConfiguration getConfiguration() {
        return this.mVisionConfiguration;
    }

    @Override
    protected int getAPIID() {
        int i = this.mImageDetectType;
        if (i != 131074) {
            switch (i) {
                case 131092:
                    HiAILog.d(TAG, "case2: getAPIID is 656386");
                    return 656386;
                case 131093:
                case 131094:
                case 131095:
                    HiAILog.d(TAG, "case3: getAPIID is 656387");
                    return 656387;
                default:
                    HiAILog.d(TAG, "case4: getAPIID is 656385");
                    return 656385;
            }
        } else {
            HiAILog.d(TAG, "case1: getAPIID is 656385");
            return 656385;
        }
    }

    /**
     * Plugin entry for image scoring. Process mode 0 gives -2, an image that fails
     * checkVisionImage gives 200, and with the plugin flag clear the request goes through
     * detectOld and the JSON detect. Otherwise it prepares under type 131074 and runs
     * getImageScoreCode.
     */
    public int detectImage(VisionImage image, AestheticsScore aeScore, VisionCallback<AestheticsScore> visionCallback) {
        HiAILog.d(TAG, "aesthetics detect image, mode = " + this.mVisionConfiguration.getProcessMode());
        if (this.mVisionConfiguration.getProcessMode() == 0) {
            if (visionCallback != null) {
                visionCallback.onError(-2);
            }
            return -2;
        }
        HiAILog.i(TAG, "process mode is later");
        setPrepareState(131074);
        boolean isImageIllegal = checkVisionImage(image, false) != 210;
        HiAILog.i(TAG, "AestheticsScore detector detectImage using plugin interface, isImageIllegal: " + isImageIllegal);
        if (isImageIllegal) {
            if (visionCallback != null) {
                visionCallback.onError(200);
            }
            return 200;
        } else if (!sPluginServiceFlag) {
            return detectOld(image, aeScore, visionCallback);
        } else {
            int status = prepare();
            if (status != 0) {
                return status;
            }
            return getImageScoreCode(image, aeScore, visionCallback);
        }
    }

    /**
     * Runs the plugin with the target bitmap and the model configuration in the parameter bundle,
     * synchronously when visionCallback is null. On success the four score fields are copied into
     * aeScore and mImageScoreResultCode is returned; a null aeScore turns success into 101.
     */
    private int getImageScoreCode(VisionImage image, AestheticsScore aeScore, VisionCallback<AestheticsScore> visionCallback) {
        Bitmap bitmap = getTargetBitmap(image);
        HiAILog.d(TAG, "target bitmap is " + bitmap.getWidth() + " * " + bitmap.getHeight());
        boolean isAsync = visionCallback != null;
        HiAILog.d(TAG, "detectImage, isAsync = " + isAsync);
        Lock callbackLock = new ReentrantLock();
        Condition condition = callbackLock.newCondition();
        AestheticsScore asyncAeResult = new AestheticsScore();
        IHiAIVisionCallback scoreVisionCallback = getDetectImageCallback(isAsync, asyncAeResult, visionCallback, callbackLock, condition);
        Bundle params = this.mVisionConfiguration.getParam();
        params.putString("ae_config", getGson().toJson(this.mAeModelConfiguration));
        params.putParcelable("bitmap_input", bitmap);
        VisionParam param = new VisionParam(callbackLock, condition, 5000, TimeUnit.MILLISECONDS);
        int ret = getResult(isAsync, params, this.mVisionConfiguration.getProcessMode(), scoreVisionCallback, param);
        HiAILog.d(TAG, "detectImage waitResultCode is " + ret);
        if (ret == 0) {
            if (aeScore != null) {
                ret = this.mImageScoreResultCode;
                aeScore.setScore(asyncAeResult.getScore());
                aeScore.setFrameTimeStamp(asyncAeResult.getFrameTimeStamp());
                aeScore.setHFSCore(asyncAeResult.getHFSCore());
                aeScore.setOSPScores(asyncAeResult.getOSPScores());
            } else {
                HiAILog.e(TAG, "detectImage: aestheticsScore is null");
                ret = 101;
            }
        }
        return ret;
    }

    /**
     * Plugin entry for covers and summaries of detectType. Process mode 0 gives -2, and a null
     * path array gives 200 before checkVideos can read its length. Without the plugin flag it
     * resets the type to 131074 and clears mIsPrepared, so the JSON route prepares from the
     * default state, and then it delegates to detectCoverOld.
     */
    public int getCover(String[] videos, AEVideoResult aeVideoResult, int detectType, VisionCallback<AEVideoResult> visionCallback) {
        if (this.mVisionConfiguration.getProcessMode() == 0) {
            if (visionCallback != null) {
                visionCallback.onError(-2);
            }
            return -2;
        } else if (videos == null) {
            return 200;
        } else {
            if (sPluginServiceFlag) {
                setPrepareState(detectType);
            } else {
                this.mIsPrepared = false;
                this.mImageDetectType = 131074;
                HiAILog.i(TAG, "old getCover set default mImageType!");
            }
            HiAILog.i(TAG, "AestheticsScore detector getCover using plugin interface: " + detectType);
            if (checkVideos(videos) != 210) {
                if (visionCallback != null) {
                    visionCallback.onError(200);
                }
                return 200;
            } else if (aeVideoResult == null && visionCallback == null) {
                return 200;
            } else {
                if (!sPluginServiceFlag) {
                    return detectCoverOld(videos, aeVideoResult, detectType, visionCallback);
                }
                int status = prepare();
                if (status != 0) {
                    return status;
                }
                return getVideoSummaryCode(videos, aeVideoResult, detectType, visionCallback);
            }
        }
    }

    /**
     * Puts detectType, the paths and the model configuration into the plugin bundle, then waits or
     * returns according to isAsync. On success the code stored in the callback's AEVideoResult
     * becomes the return value, and its three parts are copied into aeVideoResult when one was
     * given.
     */
    private int getVideoSummaryCode(String[] videos, AEVideoResult aeVideoResult, int detectType, VisionCallback<AEVideoResult> visionCallback) {
        boolean isAsync = visionCallback != null;
        HiAILog.i(TAG, "getVideoSummaryCode, isAsync = " + isAsync);
        Lock callbackLock = new ReentrantLock();
        Condition condition = callbackLock.newCondition();
        AEVideoResult asyncAeResult = new AEVideoResult();
        IHiAIVisionCallback coverCallback = getCoverCallback(isAsync, asyncAeResult, visionCallback, callbackLock, condition);
        Bundle params = this.mVisionConfiguration.getParam();
        params.putInt("ae_type", detectType);
        params.putStringArray("video_input", videos);
        params.putString("ae_config", getGson().toJson(this.mAeModelConfiguration));
        VisionParam param = new VisionParam(callbackLock, condition, 5000, TimeUnit.SECONDS);
        int ret = getResult(isAsync, params, this.mVisionConfiguration.getProcessMode(), coverCallback, param);
        if (ret == 0) {
            ret = asyncAeResult.getResultCode();
            if (aeVideoResult == null) {
                return ret;
            }
            if (asyncAeResult.getVideoStaticCover() != null) {
                aeVideoResult.setVideoStaticCover(asyncAeResult.getVideoStaticCover());
            } else {
                // Clears any static cover left from an earlier call instead of keeping it.
                aeVideoResult.setVideoStaticCover((Long) null);
            }
            aeVideoResult.setVideoLiveCover(asyncAeResult.getVideoLiveCover());
            aeVideoResult.setVideoSummerization(asyncAeResult.getVideoSummerization());
        }
        return ret;
    }

    /**
     * Adapts the deprecated Frame call to a synchronous detectImage, then rebuilds the JSON shape
     * convertResult expects through convertAeScoreResult. It wraps frame.getBitmap(), not the
     * target bitmap that detectInner may have chosen.
     */
    private JSONObject detectNew(Frame frame) {
        AestheticsScore aestheticsScore = new AestheticsScore();
        VisionImage visionImage = VisionImage.fromBitmap(frame.getBitmap());
        int ret = detectImage(visionImage, aestheticsScore, null);
        if (ret == 0) {
            AnnotateResult annotateResult = convertAeScoreResult(aestheticsScore);
            try {
                HiAILog.i(TAG, "detect from plugin interface successfully");
                return new JSONObject(annotateResult.getResult());
            } catch (JSONException e) {
                HiAILog.e(TAG, "detect from plugin interface failed. json error has JSONException");
                return assemblerResultCode(101);
            }
        } else {
            HiAILog.e(TAG, "detect from plugin interface failed. result: " + ret);
            return assemblerResultCode(ret);
        }
    }

    /**
     * Reverse adapter: wraps the image bitmap in a Frame, runs the JSON detect without a callback,
     * and turns its code and JSON into fields copied into aeScore or a callback call. A non-zero
     * code goes to onError when a callback is given.
     */
    private int detectOld(VisionImage image, AestheticsScore aeScore, VisionCallback<AestheticsScore> visionCallback) {
        Frame frame = new Frame();
        frame.setBitmap(image.getBitmap());
        JSONObject jsonObject = detect(frame, (IVisionCallback) null);
        int resultCode = getResultCode(jsonObject);
        if (resultCode != 0) {
            HiAILog.e(TAG, "detectOld: detect from non-plugin interface failed. result: " + resultCode);
            if (visionCallback == null) {
                return resultCode;
            }
            visionCallback.onError(resultCode);
            return resultCode;
        }
        HiAILog.i(TAG, "detectOld: detect from non-plugin interface successfully");
        if (visionCallback == null) {
            AestheticsScore result = convertResult(jsonObject);
            if (result != null) {
                aeScore.setScore(result.getScore());
                aeScore.setFrameTimeStamp(result.getFrameTimeStamp());
                aeScore.setHFSCore(result.getHFSCore());
                aeScore.setOSPScores(result.getOSPScores());
            }
            return resultCode;
        }
        // The callback receives whatever convertResult returns, which is null when the JSON holds
        // no score.
        visionCallback.onResult(convertResult(jsonObject));
        return 0;
    }

    /**
     * Stores the same Gson string of the score under both "aestheticsScore" and
     * "aestheticsScoreList" with resultCode 0, matching what convertResult reads. A JSON failure
     * leaves the result string null.
     */
    public AnnotateResult convertAeScoreResult(AestheticsScore aeScore) {
        AnnotateResult annotateResult = new AnnotateResult();
        Gson gson = GsonUtil.getGson();
        try {
            JSONObject objectResult = new JSONObject();
            objectResult.put("aestheticsScore", gson.toJson(aeScore));
            objectResult.put("aestheticsScoreList", gson.toJson(aeScore));
            objectResult.put("resultCode", 0);
            annotateResult.setResult(objectResult.toString());
        } catch (JSONException e) {
            HiAILog.e(TAG, "convert json error");
            annotateResult.setResult(null);
        }
        return annotateResult;
    }

    /**
     * Runs the plugin detectVideo synchronously into a fresh list and wraps that list with
     * convertAeScoreListResult, so deprecated callers get the same JSON keys as the binder route.
     */
    private JSONObject detectVideoNew(Video video) {
        List<AestheticsScore> list = new ArrayList<>();
        int ret = detectVideo(video, list, null);
        if (ret == 0) {
            AnnotateResult annotateResult = convertAeScoreListResult(list);
            try {
                HiAILog.i(TAG, "detectVideoNew from plugin interface successfully");
                return new JSONObject(annotateResult.getResult());
            } catch (JSONException e) {
                HiAILog.e(TAG, "detectVideoNew from plugin interface failed. json error has JSONException");
                return assemblerResultCode(101);
            }
        } else {
            HiAILog.e(TAG, "detectVideoNew from plugin interface failed. result: " + ret);
            return assemblerResultCode(ret);
        }
    }

    /**
     * Runs the JSON detectVideo without a callback and hands the parsed list to the caller's list
     * or callback; a non-zero result code is passed on unchanged.
     */
    private int detectVideoOld(Video video, List<AestheticsScore> asyncAeResult, VisionCallback<List<AestheticsScore>> visionCallback) {
        JSONObject jsonObject = detectVideo(video, (IVisionCallback) null);
        int resultCode = getResultCode(jsonObject);
        if (resultCode != 0) {
            HiAILog.e(TAG, "detectVideoOld: detect from non-plugin interface failed. result: " + resultCode);
            if (visionCallback == null) {
                return resultCode;
            }
            visionCallback.onError(resultCode);
            return resultCode;
        }
        HiAILog.i(TAG, "detectVideoOld: detect from non-plugin interface successfully");
        if (visionCallback == null) {
            for (AestheticsScore aestheticsScore : convertVideoScoreResult(jsonObject)) {
                asyncAeResult.add(aestheticsScore);
            }
            return resultCode;
        }
        visionCallback.onResult(convertVideoScoreResult(jsonObject));
        return 0;
    }

    /**
     * The type is assigned first, so the setPrepareState call inside getCover finds it unchanged
     * and leaves mIsPrepared as it is; getCover then runs synchronously, and convertAeResult turns
     * its output into JSON.
     */
    private JSONObject getCoverNew(String[] videos, int detectType) {
        this.mImageDetectType = detectType;
        AEVideoResult aeVideoResult = new AEVideoResult();
        int ret = getCover(videos, aeVideoResult, detectType, null);
        if (ret == 0) {
            AnnotateResult annotateResult = convertAeResult(aeVideoResult);
            try {
                HiAILog.d(TAG, "getCoverNew from plugin interface successfully");
                return new JSONObject(annotateResult.getResult());
            } catch (JSONException e) {
                HiAILog.e(TAG, "getCoverNew from plugin interface failed. json error has JSONException");
                return assemblerResultCode(101);
            }
        } else {
            HiAILog.e(TAG, "getCoverNew from plugin interface failed. result: " + ret);
            return assemblerResultCode(ret);
        }
    }

    /**
     * Turns the paths into Video objects for getVideoCover, then copies the parsed JSON into
     * aeVideoResult or passes it to the callback. When parsing yields null, only the static cover
     * is cleared.
     */
    private int detectCoverOld(String[] videos, AEVideoResult aeVideoResult, int detectType, VisionCallback<AEVideoResult> visionCallback) {
        List<Video> videoList = new ArrayList<>();
        for (String videoPath : videos) {
            Video video = new Video();
            video.setPath(videoPath);
            videoList.add(video);
        }
        JSONObject jsonObject = getVideoCover(videoList.toArray(new Video[videoList.size()]), null, detectType);
        int resultCode = getResultCode(jsonObject);
        if (resultCode != 0) {
            HiAILog.e(TAG, "detectCoverOld: detect from non-plugin interface failed. result: " + resultCode);
            if (visionCallback == null) {
                return resultCode;
            }
            visionCallback.onError(resultCode);
            return resultCode;
        }
        HiAILog.i(TAG, "detectCoverOld: detect from non-plugin interface successfully");
        if (visionCallback == null) {
            AEVideoResult result = convertVideoSummaryResult(jsonObject);
            if (result != null) {
                if (result.getVideoStaticCover() != null) {
                    aeVideoResult.setVideoStaticCover(result.getVideoStaticCover());
                } else {
                    aeVideoResult.setVideoStaticCover((Long) null);
                }
                aeVideoResult.setVideoLiveCover(result.getVideoLiveCover());
                aeVideoResult.setVideoSummerization(result.getVideoSummerization());
            } else {
                aeVideoResult.setVideoStaticCover((Long) null);
            }
            return resultCode;
        }
        visionCallback.onResult(convertVideoSummaryResult(jsonObject));
        return 0;
    }

    /**
     * Same layout as convertAeScoreResult, but the whole list is serialized, so
     * convertVideoScoreResult can parse "aestheticsScoreList" as an array.
     */
    public AnnotateResult convertAeScoreListResult(List<AestheticsScore> list) {
        AnnotateResult annotateResult = new AnnotateResult();
        Gson gson = GsonUtil.getGson();
        try {
            JSONObject objectResult = new JSONObject();
            objectResult.put("aestheticsScore", gson.toJson(list));
            objectResult.put("aestheticsScoreList", gson.toJson(list));
            objectResult.put("resultCode", 0);
            annotateResult.setResult(objectResult.toString());
        } catch (JSONException e) {
            HiAILog.e(TAG, "convertAeScoreListResult json error");
            annotateResult.setResult(null);
        }
        return annotateResult;
    }

    /**
     * Builds the JSON that convertVideoSummaryResult reads. Putting a null value with org.json
     * removes the key, so an absent static or live cover leaves that key out. The live pair's
     * first and second become the start and end timestamps.
     */
    public AnnotateResult convertAeResult(AEVideoResult aeVideoResult) {
        AnnotateResult annotateResult = new AnnotateResult();
        AestheticVideoCover videoCover = new AestheticVideoCover();
        Gson gson = GsonUtil.getGson();
        JSONObject objectResult = new JSONObject();
        try {
            if (aeVideoResult.getVideoStaticCover() != null) {
                objectResult.put("videoStaticCover", aeVideoResult.getVideoStaticCover());
            } else {
                objectResult.put("videoStaticCover", null);
            }
            if (aeVideoResult.getVideoLiveCover() != null) {
                AestheticVideoLiveCover videoLiveCover = new AestheticVideoLiveCover();
                videoLiveCover.setStartFrameTimeStamp(aeVideoResult.getVideoLiveCover().first);
                videoLiveCover.setEndFrameTimeStamp(aeVideoResult.getVideoLiveCover().second);
                videoCover.setVideoLiveCover(videoLiveCover);
                objectResult.put("videoLiveCover", gson.toJson(videoCover.getVideoLiveCover()));
            } else {
                objectResult.put("videoLiveCover", null);
            }
            videoCover.setVideoSummerization(aeVideoResult.getVideoSummerization());
            objectResult.put("videoSummerization", gson.toJson(videoCover.getVideoSummerizations()));
            objectResult.put("resultCode", 0);
            annotateResult.setResult(objectResult.toString());
        } catch (JSONException e) {
            HiAILog.e(TAG, "convert json error has JSONException");
            annotateResult.setResult(null);
        }
        return annotateResult;
    }

    /**
     * Stores a changed detect type; with the plugin flag set it also clears mIsPrepared for the
     * new type. An unchanged type leaves both fields as they are.
     */
    private void setPrepareState(int detectType) {
        if (this.mImageDetectType != detectType) {
            this.mImageDetectType = detectType;
            if (sPluginServiceFlag) {
                HiAILog.d(TAG, "prepare state changed! " + detectType);
                this.mIsPrepared = false;
                return;
            }
            HiAILog.i(TAG, "prepare state not changed! " + detectType);
            return;
        }
        HiAILog.i(TAG, "detectType not changed! " + detectType);
    }

    /**
     * Each request gets its own callback, bound to this detector, the result holder, and the lock
     * and condition used for the synchronous wait.
     */
    private IHiAIVisionCallback getDetectVideoCallback(boolean isAsync, List<AestheticsScore> asyncAeResult, VisionCallback<List<AestheticsScore>> scoreVisionCallback, Lock callbackLock, Condition condition) {
        return new AestheticsScoreDetectorVideoScoreCallback(this, asyncAeResult, isAsync, scoreVisionCallback, callbackLock, condition);
    }

    private IHiAIVisionCallback getDetectImageCallback(boolean isAsync, AestheticsScore asyncAeResult, VisionCallback<AestheticsScore> scoreVisionCallback, Lock callbackLock, Condition condition) {
        return new AestheticsScoreDetectorImageScoreCallback(this, asyncAeResult, isAsync, scoreVisionCallback, callbackLock, condition);
    }

    private IHiAIVisionCallback getCoverCallback(boolean isAsync, AEVideoResult asyncAeResult, VisionCallback<AEVideoResult> scoreVisionCallback, Lock callbackLock, Condition condition) {
        return new AestheticsScoreDetectorCoverCallback(this, asyncAeResult, scoreVisionCallback, callbackLock, condition);
    }

    /**
     * Fills asyncAeResult from the "ae_result" JSON with the same key handling as
     * convertVideoSummaryResult. A JSON error is logged, and the partly filled result is still
     * delivered. A non-null scoreVisionCallback receives it; otherwise the waiting thread is
     * signalled through the lock and condition.
     */
    final void onSuccess(Bundle outputData, AEVideoResult asyncAeResult, VisionCallback<AEVideoResult> scoreVisionCallback, Lock callbackLock, Condition condition) {
        String gsonStr = outputData.getString("ae_result");
        Gson gson = GsonUtil.getGson();
        try {
            JSONObject objectResult = new JSONObject(gsonStr);
            if (objectResult.has("videoStaticCover")) {
                asyncAeResult.setVideoStaticCover(objectResult.getLong("videoStaticCover"));
            }
            if (objectResult.has("videoLiveCover")) {
                AestheticVideoLiveCover liveInfo = gson.fromJson(objectResult.getString("videoLiveCover"), AestheticVideoLiveCover.class);
                if (liveInfo != null) {
                    asyncAeResult.setVideoLiveCover(new Pair<>(liveInfo.getStartFrameTimeStamp(), liveInfo.getEndFrameTimeStamp()));
                }
            }
            if (objectResult.has("videoSummerization")) {
                AestheticVideoSummerization[] videoSummaryList = gson.fromJson(objectResult.getString("videoSummerization"), AestheticVideoSummerization[].class);
                if (videoSummaryList != null) {
                    asyncAeResult.setVideoSummerization(Arrays.asList(videoSummaryList));
                }
            }
        } catch (JSONException e) {
            HiAILog.e(TAG, "get json string error has JSONException");
        }
        if (scoreVisionCallback != null) {
            scoreVisionCallback.onResult(asyncAeResult);
        } else {
            signal(callbackLock, condition);
        }
    }

    /**
     * Reports resultCode to the callback or, when there is none, only signals the waiter;
     * asyncAeResult is left unchanged.
     */
    public void onFail(AEVideoResult asyncAeResult, VisionCallback<AEVideoResult> scoreVisionCallback, Lock callbackLock, Condition condition, int resultCode) {
        HiAILog.d(TAG, "getCover: onError resultCode is " + resultCode);
        if (scoreVisionCallback != null) {
            scoreVisionCallback.onError(resultCode);
        } else {
            signal(callbackLock, condition);
        }
    }
}
