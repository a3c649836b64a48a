/*
 * Runs image label detection and video theme detection on a vision engine through one of two
 * routes, chosen by the static sPluginServiceFlag from VisionBase. With the flag set, requests go
 * to getResult as a Bundle, together with an IHiAIVisionCallback stub. The stub fills a shared
 * Label and then either forwards it to the caller's VisionCallback or signals a lock condition for
 * a synchronous caller. Without the flag, a Feature carrying the JSON of a LabelConfiguration goes
 * to the service, which answers with a JSON string. The integer-returning methods and the
 * deprecated JSON-returning methods bridge to each other, so either API works on either route.
 * Every detect call runs prepare first, and the last video path is kept so stopDetect can cancel
 * it.
 */
package com.huawei.hiai.vision.image.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.EngineInfo;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.image.detector.Label;
import com.huawei.hiai.vision.visionkit.image.detector.LabelConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.VisionLabelConfiguration;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelDetector extends VisionBase {
    /**
     * Detect type of the vision configuration that selects the video theme API ID in getAPIID.
     */
    private static final int DETECT_VIDEO_THEME = 2;

    /**
     * checkImage refuses bitmaps smaller than 12 pixels in either dimension before any engine
     * call.
     */
    private static final int IMAGE_MIN_HEIGHT = 12;

    private static final int IMAGE_MIN_WIDTH = 12;

    private static final int ENGINE_VERSION = 1000006200;

    /**
     * Wait limit for synchronous video theme detection. getWaitResultCodeVideo reads it in
     * seconds, so it allows up to five minutes, against 5000 ms for images.
     */
    private static final int VIDEO_THEME_MAX_DETECT_TIME = 300;

    private static final String TAG = "LabelDetector";

    private static final int DETECT_LABEL_280_CLASS = 0;

    private static final int DETECT_LABEL_OBJECT = 1;

    /**
     * Configuration for the plugin route, supplying the request Bundle, the process mode and the
     * detect type that picks the API ID. setVisionConfiguration can replace it and stores even
     * null.
     */
    private VisionLabelConfiguration mVisionConfiguration;

    /**
     * Configuration for the service route, serialized to JSON into each Feature. The constructors
     * create it only when the plugin flag is off, and setLabelConfiguration never stores null, so
     * on that route it stays non-null.
     */
    private LabelConfiguration mLabelConfiguration;

    /**
     * Path of the most recently started video detection, set by both video routes and read by the
     * no-argument stopDetect. It stays null until a video is detected.
     */
    private String mPath = null;

    /**
     * Create a  Label detect, Use default configuration
     *
     * @param context Application's context object
     */
    public LabelDetector(Context context) {
        super(context);
        mVisionConfiguration = new VisionLabelConfiguration.Builder().build();
        // A LabelConfiguration is made only when the plugin service is off; otherwise it stays
        // null until setLabelConfiguration, which also changes how getAPIID and stopDetect behave.
        if (!sPluginServiceFlag) {
            mLabelConfiguration = new LabelConfiguration();
        }
    }

    /**
     * create Label Detector
     *
     * @param context Application's context object
     * @param configuration Engine configuration
     */
    public LabelDetector(Context context, VisionLabelConfiguration configuration) {
        super(context);
        // The configuration is stored as given; a null one makes detectVideoTheme return 200.
        mVisionConfiguration = configuration;
        if (!sPluginServiceFlag) {
            mLabelConfiguration = new LabelConfiguration();
        }
    }

    /**
     * Get Label engine type
     *
     * @return  Engine type
     */
    @Override
    public int getEngineType() {
        // Without a LabelConfiguration, as on the plugin route, the type is 200. Otherwise it is
        // the first configured detect type, falling back to 131073 when the list is null or empty.
        if (mLabelConfiguration == null) {
            return 200;
        }

        List<Integer> types = mLabelConfiguration.getDetectTypes();
        return types != null && types.size() > 0 ? mLabelConfiguration.getDetectTypes().get(0)
                : 131073;
    }

    /**
     * Asynchronous Image based detect
     *
     * @param image Image which will be detect
     * @param label The label object (out-mode)
     * @param visionCallback The call back object to return result
     */
    public int detect(VisionImage image, Label label, VisionCallback<Label> visionCallback) {
        // Validation runs in this order: null image, then checkVisionImage (which must answer
        // 210), then checkImage's size and recycle check. Each failure is both returned and
        // reported to the callback when one is given. Only after that does prepare start the
        // engine, and the plugin flag picks the route.
        HiAILog.i(TAG, "label unsing plugin interface");
        if (image == null) {
            HiAILog.e(TAG, "image is null");
            if (visionCallback != null) {
                visionCallback.onError(200);
            }
            return 200;
        }
        int checkRet = checkVisionImage(image, getAPIID() == 656425);
        HiAILog.i(TAG, "checkVisionImage retCode = " + checkRet);
        if (checkRet != 210) {
            if (visionCallback != null) {
                visionCallback.onError(checkRet);
            }
            return checkRet;
        }
        if (!checkImage(image)) {
            HiAILog.e(TAG, "checkImage fail");
            if (visionCallback != null) {
                visionCallback.onError(200);
            }
            return 200;
        } else if (label != null || visionCallback != null) {
            int retCode = prepare();
            HiAILog.i(TAG, "prepare result = " + retCode);
            if (retCode != 0) {
                if (visionCallback != null) {
                    visionCallback.onError(retCode);
                }
                return retCode;
            }
            // The service route goes through the deprecated JSON API via detectOld; the plugin
            // route sends the bitmap in a Bundle.
            if (!sPluginServiceFlag) {
                return detectOld(image, label, visionCallback);
            } else {
                return detectEngineStart(image, label, visionCallback);
            }
        }
        return 200;
    }

    public int detectEngineStart(VisionImage image, Label label, VisionCallback<Label> visionCallback) {
        // Builds the request from the vision configuration's param Bundle. The target bitmap,
        // converted to ARGB_8888, goes under bitmap_input. The width and height of the untouched
        // input bitmap, which may differ from the target's, go under originX and originY.
        Bundle param = mVisionConfiguration.getParam();
        Bitmap bitmap;
        HiAILog.d(TAG, "label out mode detect");
        bitmap = getTargetBitmap(image);
        HiAILog.d(TAG, "label target bitmap is " + bitmap.getWidth() + " * " + bitmap.getHeight());
        param.putParcelable("bitmap_input", bitmapConversion(bitmap));
        HiAILog.d(TAG, "label originX " + image.getBitmap().getWidth() + " originY " + image.getBitmap().getHeight());
        param.putInt("originX", image.getBitmap().getWidth());
        param.putInt("originY", image.getBitmap().getHeight());

        // A callback means asynchronous mode. Without one the call is synchronous, and the stub's
        // signal on the shared condition ends the wait.
        boolean isAsyncMode = false;
        if (visionCallback != null) {
            isAsyncMode = true;
        }

        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();
        Label callbackLabel = new Label();
        // Held in an array so the anonymous callback can overwrite it. It starts at 101 and keeps
        // that value unless onResult sets 0 or onError stores the engine's code.
        int[] resultCode = {101};
        IHiAIVisionCallback callback = createVisionCallback(lock, condition, callbackLabel, visionCallback, resultCode);
        int code = getWaitResultCodeLabel(isAsyncMode, lock, condition, callback, param);
        // A zero from getResult is not enough; the callback's code decides. For example, getResult
        // 0 with onError(12) gives 12, and getResult 0 with no callback run yet gives 101. Only
        // getResult 0 after onResult copies callbackLabel into the caller's label.
        if (code == 0 && resultCode[0] != 0) {
            code = resultCode[0];
        } else if (code == 0) {
            detectEngineStartResult(label, callbackLabel);
        }
        return code;
    }

    private int getWaitResultCodeLabel(boolean isAsyncMode, Lock lock, Condition condition,
                                  IHiAIVisionCallback callback, Bundle param) {
        // Hands getResult the same lock and condition that the callback stub signals, with a 5000
        // ms limit.
        VisionParam visionParam = new VisionParam(lock, condition, 5000, TimeUnit.MILLISECONDS);
        return getResult(isAsyncMode, param, mVisionConfiguration.getProcessMode(), callback, visionParam);
    }

    private int getWaitResultCodeVideo(boolean isAsyncMode, Lock lock, Condition condition,
                                       IHiAIVisionCallback callback, Bundle param) {
        // Same as the image variant, but the 300 is read with TimeUnit.SECONDS, giving a 300
        // second limit.
        VisionParam visionParam = new VisionParam(lock, condition, VIDEO_THEME_MAX_DETECT_TIME, TimeUnit.SECONDS);
        return getResult(isAsyncMode, param, mVisionConfiguration.getProcessMode(), callback, visionParam);
    }

    /**
     * Copies the four result fields from object into label, so both must be non-null. The callback
     * stub uses it to fill the shared label, and the detect methods use it again to hand that
     * label to the caller's out parameter.
     */
    final void detectEngineStartResult(Label label, Label object) {
        label.setCategory(object.getCategory());
        label.setCategoryProbability(object.getCategoryProbability());
        label.setObjectRects(object.getObjectRects());
        label.setLabelContent(object.getLabelContent());
    }

    private Bitmap bitmapConversion(Bitmap bitmap) {
        // A bitmap not in ARGB_8888, including one whose getConfig returns null, is replaced by a
        // mutable ARGB_8888 copy. Otherwise the same instance is returned, so callers must not
        // assume a new object.
        if (!Bitmap.Config.ARGB_8888.equals(bitmap.getConfig())) {
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        return bitmap;
    }

    @Deprecated
    public JSONObject detect(Frame frame, IVisionCallback iVisionCallback) {
        HiAILog.d(TAG, "label detect");
        Bitmap bitmap;
        // A checkFrame answer of 211 selects frame.getTargetBitmap and 210 selects
        // frame.getBitmap. Any other code is returned as a JSON error without touching the engine.
        int checkFrameResult = checkFrame(frame);
        if (checkFrameResult == 211) {
            bitmap = frame.getTargetBitmap();
        } else if (checkFrameResult == 210) {
            bitmap = frame.getBitmap();
        } else {
            return assemblerResultCode(checkFrameResult);
        }

        bitmap = bitmapConversion(bitmap);

        int retCode = prepare();
        if (retCode != 0) {
            HiAILog.e(TAG,
                "label can't start engine, try restart app, status " + retCode);
            // When prepare fails, and on the service route, the bitmap is passed to recyclerBitmap
            // before returning.
            recyclerBitmap(frame, bitmap);
            return assemblerResultCode(retCode);
        }
        if (sPluginServiceFlag) {
            // detectNew builds its VisionImage from frame.getBitmap, not from the bitmap chosen
            // above.
            return detectNew(frame);
        } else {
            try {
                Feature feature = new Feature();
                // The detect type is the first configured LabelConfiguration type, 131073 by
                // default, and the whole configuration goes along as JSON parameters.
                feature.addDetectType(getEngineType());
                feature.setParameters(getGson().toJson(mLabelConfiguration));
                AnnotateResult result = service.visionDetectImage(bitmap, feature, iVisionCallback);
                recyclerBitmap(frame, bitmap);
                if (result == null || result.getResult() == null) {
                    HiAILog.e(TAG, "label get null result from service");
                    return assemblerResultCode(101);
                } else {
                    // Results from a scaled frame are mapped back by the inverse factor. A frame
                    // scale of 0.5 gives a factor of 2, so a rect left of 40 becomes 80. A scale
                    // of 1, zero or a negative one leaves the JSON as returned.
                    float scale = frame.getScale();
                    if (scale != 1 && scale > 0) {
                        JSONObject jsonObject = new JSONObject(result.getResult());
                        return scaleResult(jsonObject, 1 / scale);
                    }
                    return new JSONObject(result.getResult());
                }
            } catch (RemoteException e) {
                HiAILog.e(TAG, "label detect error: " + e.getMessage());
            } catch (JSONException | JsonSyntaxException e) { //NOSONAR
                HiAILog.e(TAG, "label convert json error: " + e.getMessage());
            }
            // Both a RemoteException from the service and malformed JSON end here as 101, after
            // the bitmap is recycled.
            recyclerBitmap(frame, bitmap);
            return assemblerResultCode(101);
        }
    }

    /**
     * Asynchronous camera video detect
     *
     * @param video Video which will be detect
     * @param iVisionCallback The call back object to return result
     * @return frame object with result
     * @deprecated using {@link #detectVideoTheme(Video, Label, VisionCallback)}, instead of
     */
    @Deprecated
    public JSONObject detectVideoTheme(Video video, IVisionCallback iVisionCallback) {
        HiAILog.i(TAG, "label detect video theme, old api");
        // This JSON API needs a LabelConfiguration even on the plugin route. A detector built with
        // the plugin flag set therefore returns 200 here until setLabelConfiguration is called.
        if (mLabelConfiguration == null) {
            HiAILog.e(TAG, "label configuration null");
            return assemblerResultCode(200);
        }
        int checkVideoResult = checkVideo(video);
        if (checkVideoResult != 210) {
            HiAILog.e(TAG, "label video invalid");
            return assemblerResultCode(checkVideoResult);
        }
        int retCode = prepare();
        if (retCode != 0) {
            HiAILog.e(TAG,
                "label can't start engine, try restart app, status " + retCode);
            return assemblerResultCode(retCode);
        }
        // The plugin route delegates to the integer API through detectVideoThemeNew, which wraps
        // the result back into JSON.
        if (sPluginServiceFlag) {
            return detectVideoThemeNew(video);
        } else {
            try {
                Feature feature = new Feature();
                // 327692 is the type this class treats as video theme; getAPIID and
                // detectVideoTheme compare against it.
                feature.addDetectType(327692);
                feature.setParameters(getGson().toJson(mLabelConfiguration));
                // Recorded before the service call so the no-argument stopDetect can target this
                // path.
                mPath = video.getPath();
                AnnotateResult result = service.visionDetectVideo(video.getPath(), feature, iVisionCallback);
                if (result == null || result.getResult() == null) {
                    HiAILog.e(TAG, "label get null result from service");
                    return assemblerResultCode(101);
                }
                return new JSONObject(result.getResult());
            } catch (RemoteException e) {
                HiAILog.e(TAG, "label detect error: " + e.getMessage());
            } catch (JSONException | JsonSyntaxException e) { //NOSONAR
                HiAILog.e(TAG, "label convert json error: " + e.getMessage());
            }
            return assemblerResultCode(101);
        }
    }

    /**
     * Asynchronous camera video detect
     *
     * @param video Video which will be detect
     * @param label The label object (out-mode)
     * @param visionCallback The call back object to return result
     */
    public int detectVideoTheme(Video video, Label label, VisionCallback<Label> visionCallback) {
        HiAILog.i(TAG, "label detect video theme using plugin interface");
        int resultCode;

        if (mVisionConfiguration == null) {
            HiAILog.e(TAG, "label configuration null");
            return 200;
        }

        //Parameter check
        int checkVideoResult = checkVideo(video);
        if (checkVideoResult != 210) {
            HiAILog.e(TAG, "label video invalid");
            return checkVideoResult;
        }

        // On the service route the LabelConfiguration is switched to the single video theme type
        // 327692. mIsPrepared is cleared so prepare runs again with that type. The change
        // persists: later image detects on that route also send 327692 until the configuration is
        // replaced.
        if (!sPluginServiceFlag && getEngineType() != 327692) {
            mIsPrepared = false;
            List<Integer> iList = new ArrayList<>();
            iList.add(327692);
            mLabelConfiguration.setDetectTypes(iList);
        }

        //prepare engine
        int prepareResult = prepare();
        if (prepareResult != 0) {
            HiAILog.e(TAG, "label can't start engine, try restart app, status " + prepareResult);
            return prepareResult;
        }

        // The service route reuses the deprecated JSON API; the plugin route passes the path to
        // engineStart.
        if (!sPluginServiceFlag) {
            resultCode = detectVideoThemeOld(video, label, visionCallback);
        } else {
            resultCode = engineStart(video, label, visionCallback);
        }

        return resultCode;
    }

    public int engineStart(Video video, Label label, VisionCallback<Label> visionCallback) {
        // Mirrors detectEngineStart, but sends the video path under video_input and allows up to
        // 300 seconds; the result code rules are the same.
        boolean isAsyncMode = false;
        if (visionCallback != null) {
            isAsyncMode = true;
        }
        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();
        Label callbackLabel = new Label();
        int[] resultCode = {101};
        IHiAIVisionCallback callback = createVisionCallback(lock, condition, callbackLabel, visionCallback, resultCode);
        Bundle param = mVisionConfiguration.getParam();
        HiAILog.d(TAG, "label in/out mode detect");
        // Stored before the request so stopDetect can cancel this video.
        mPath = video.getPath();
        param.putString("video_input", mPath);
        int code = getWaitResultCodeVideo(isAsyncMode, lock, condition, callback, param);
        if (code == 0 && resultCode[0] != 0) {
            code = resultCode[0];
        } else if (code == 0) {
            detectEngineStartResult(label, callbackLabel);
        }
        return code;
    }

    private IHiAIVisionCallback createVisionCallback(
        final Lock lock, final Condition condition, final Label label,
        final VisionCallback<Label> visionCallback, final int[] resultCode) {
        // The stub shares the lock, condition, label and one-element code array with the calling
        // method. It signals the condition only in synchronous mode, with no VisionCallback; with
        // a VisionCallback, results and errors go straight to it instead.
        return new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle result) throws RemoteException {
                HiAILog.d(TAG, "label onResult");
                // The engine's answer is a JSON string under label. It is parsed with the base
                // class Gson and copied into the shared label so the calling method can read it.
                Label callbackLabel = getGson().fromJson(result.getString("label"), Label.class);
                detectEngineStartResult(label, callbackLabel);
                resultCode[0] = 0;
                if (visionCallback != null) {
                    visionCallback.onResult(label);
                } else {
                    signal(lock, condition);
                }
            }

            @Override
            public void onError(int i) throws RemoteException {
                HiAILog.d(TAG, "label onError");
                resultCode[0] = i;
                if (visionCallback != null) {
                    visionCallback.onError(i);
                } else {
                    signal(lock, condition);
                }
            }

            @Override
            public void onInfo(Bundle bundle) throws RemoteException {
                // Progress information is only logged.
                HiAILog.d(TAG, "label onInfo");
            }
        };
    }

    /**
     * stop the last video detect
     *
     * @return true false
     */
    public boolean stopDetect() {
        // Cancels only the last video started by this detector. With none recorded it returns
        // false without calling the service.
        HiAILog.i(TAG, "label stopDetect");
        String[] videoPath;
        if (null == mPath) {
            HiAILog.e(TAG, "label video path is null, no video detected now");
            return false;
        }
        videoPath = new String[]{mPath};
        return stopDetect(videoPath);
    }

    /**
     * stop the video detect by video path
     *
     * @param videoPath Video path which will be stop to detect
     * @return true false
     */
    public boolean stopDetect(String[] videoPath) {
        // Returns false when the service, the paths or the LabelConfiguration is missing. Because
        // of the last check, a detector built on the plugin route cannot stop a video unless
        // setLabelConfiguration was called.
        if (service == null) {
            HiAILog.e(TAG, "label service null");
            return false;
        }
        if (videoPath == null) {
            HiAILog.e(TAG, "label video path is null, no video detected now");
            return false;
        }
        if (mLabelConfiguration == null) {
            HiAILog.e(TAG, "label configuration null");
            return false;
        }
        try {
            Feature feature = new Feature();
            // The stop request carries the first configured detect type, which is 327692 after
            // detectVideoTheme on the service route.
            feature.addDetectType(mLabelConfiguration.getDetectTypes().get(0));
            return service.visionStopDetectVideo(videoPath, feature);
        } catch (RemoteException e) {
            HiAILog.e(TAG, "label stop detect error: " + e.getMessage());
        }
        return false;
    }

    /**
     * set Label configuration
     *
     * @param labelConfiguration LabelConfiguration
     */
    public void setLabelConfiguration(LabelConfiguration labelConfiguration) {
        // Null is replaced by a default configuration, so once set this field is never null again.
        if (labelConfiguration == null) {
            HiAILog.d(TAG, "setLabelConfiguration labelConfiguration is null ");
            mLabelConfiguration = new LabelConfiguration();
        } else {
            mLabelConfiguration = labelConfiguration;
        }
    }

    /**
     * set business configuration
     *
     * @param labelConfiguration VisionLabelConfiguration
     */
    public void setVisionConfiguration(VisionLabelConfiguration labelConfiguration) {
        // Stored without a null check; detectVideoTheme reports 200 when it is null.
        mVisionConfiguration = labelConfiguration;
    }

    @Override
    public List<PluginRequest> getPluginRequest() {
        // One request for the API ID derived from the current configurations, so changing them
        // changes the plugin requested.
        PluginRequest request = new PluginRequest(getAPIID());
        List<PluginRequest> list = new ArrayList<PluginRequest>(1);
        list.add(request);
        return list;
    }

    @Override
    protected int getAPIID() {
        // A LabelConfiguration on the plugin route means the old API is in use, so its engine type
        // decides: 327692 selects 656417 and anything else 656415. Otherwise the vision
        // configuration's detect type decides, with DETECT_VIDEO_THEME (2) selecting 656417.
        if (sPluginServiceFlag && mLabelConfiguration != null) {
            HiAILog.d(TAG, "label plugin with old interface is detected !");
            if (getEngineType() != 327692) {
                return 656415;
            } else {
                return 656417;
            }
        } else {
            HiAILog.d(TAG, "label plugin with new interface is detected !");
            if (mVisionConfiguration.getDetectType() != DETECT_VIDEO_THEME) {
                return 656415;
            } else {
                return 656417;
            }
        }
    }

    public int getVersion() {
        // Returns the engine's version, or 101, the same code used for failed detections, when
        // getEngineInfo gives null.
        EngineInfo info = getEngineInfo();
        if (info != null) {
            HiAILog.d(TAG, "Labeldetector getversion");
            return info.getVersion();
        }
        return 101;
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        HiAILog.d(TAG, "label getConfiguration");
        // The base class is given the plugin-route configuration, never the LabelConfiguration.
        return mVisionConfiguration;
    }

    private boolean checkImage(VisionImage image) {
        // A 12 by 12 bitmap passes, while one 11 pixels high fails whatever its width.
        if (image == null || image.getBitmap() == null || image.getBitmap().isRecycled()
                || image.getBitmap().getHeight() < IMAGE_MIN_HEIGHT
                || image.getBitmap().getWidth() < IMAGE_MIN_WIDTH) {
            return false;
        }
        return true;
    }

    /**
     * Get label detect result
     *
     * @return label detect result
     */
    public Label convertResult(JSONObject result) {
        // Expects the shape produced by the engine and by detectNew: a label key holding a JSON
        // string of a Label. Returns null for a null object, a missing key or a string Gson cannot
        // parse, so callers must check.
        if (result == null) {
            HiAILog.e(TAG, "label JSONObject is null");
            return null;
        }

        if (!result.has("label")) {
            HiAILog.e(TAG, "convertResult no label result ");
            return null;
        }

        try {
            String labelString = result.getString("label");
            if (null != labelString) {
                return getGson().fromJson(labelString, Label.class);
            } else {
                HiAILog.d(TAG, "There is no label in the object(result)");
            }
        } catch (JSONException | JsonSyntaxException e) { //NOSONAR
            HiAILog.e(TAG, "label get json string error: " + e.getMessage());
        }
        return null;
    }

    private JSONObject scaleResult(JSONObject JSONObject, float scale) {
        JSONObject ob;

        // Rects are scaled on a parsed copy, so every early return hands back the input object
        // unchanged.
        Label label = convertResult(JSONObject);
        if (label == null) {
            HiAILog.e(TAG, "label is null, return original result");
            return JSONObject;
        }
        // Each edge is multiplied and truncated toward zero: with factor 1.5, a left of 15 becomes
        // 22.
        for (Rect rect : label.getObjectRects()) {
            rect.top = (int) (rect.top * scale);
            rect.left = (int) (rect.left * scale);
            rect.right = (int) (rect.right * scale);
            rect.bottom = (int) (rect.bottom * scale);
        }
        int errorCode;
        try {
            errorCode = JSONObject.getInt("resultCode");
        } catch (JSONException | JsonSyntaxException e) { //NOSONAR
            HiAILog.e(TAG, "resizeResult label result error: " + e.getMessage());
            return JSONObject;
        }
        // A nonzero resultCode returns the engine's JSON as is, and the scaled copy is discarded.
        if (errorCode != 0) {
            return JSONObject;
        } else {
            HiAILog.d(TAG, "label scale result: " + scale);
            // The rebuilt object holds only resultCode 0 and the re-serialized label; any other
            // keys in the engine's JSON are dropped.
            ob = new JSONObject();
            try {
                ob.put("resultCode", 0);
                ob.put("label", getGson().toJson(label));
            } catch (JSONException | JsonSyntaxException e) { //NOSONAR
                HiAILog.e(TAG, "resizeResult label result error: " + e.getMessage());
                return JSONObject;
            }
        }
        return ob;
    }


    private int detectOld(VisionImage image, Label label, VisionCallback<Label> visionCallback) {
        // Wraps the image in a Frame and runs the deprecated JSON API with no callback. With the
        // flag off that call takes the service route, so the two APIs do not call back into each
        // other.
        Frame frame = new Frame();
        frame.setBitmap(image.getBitmap());
        JSONObject result = detect(frame, null);
        int resultCode = getResultCode(result);
        Label labelNew = new Label();
        if (resultCode != 0) {
            HiAILog.e(TAG, "label detect from non-plugin interface failed. result: " + resultCode);
            if (visionCallback != null) {
                visionCallback.onError(resultCode);
            }
            return resultCode;
        }

        HiAILog.i(TAG, "label detect from non-plugin interface successfully");
        // Synchronous callers get the fields copied into their label, which detect ensures is
        // non-null here. Existing label content is kept when the result has none, and a parse
        // failure leaves the label untouched but still returns 0.
        if (visionCallback == null) {
            Label labelTemp = convertResult(result);
            if (labelTemp != null) {
                if (labelTemp.getLabelContent() != null) {
                    label.setLabelContent(labelTemp.getLabelContent());
                }
                label.setObjectRects(labelTemp.getObjectRects());
                label.setCategoryProbability(labelTemp.getCategoryProbability());
                label.setCategory(labelTemp.getCategory());
            }
            return resultCode;
        } else {
            // Asynchronous callers receive the parsed label, which is null if convertResult fails,
            // and the method returns 0.
            labelNew = convertResult(result);
            visionCallback.onResult(labelNew);
            return 0;
        }

    }

    private JSONObject detectNew(Frame frame) {
        // Runs the plugin image path synchronously into a fresh Label. It then rebuilds the JSON
        // shape the deprecated API returns: resultCode plus the label as a JSON string that
        // convertResult can read.
        Label label = new Label();
        JSONObject ob;
        int retCode = detect(VisionImage.fromBitmap(frame.getBitmap()), label, null);
        if (retCode == 0) {
            ob = new JSONObject();
            try {
                Gson gson = getGson();
                ob.put("resultCode", retCode);
                ob.put("label", gson.toJson(label).toString());
            } catch (JSONException | JsonSyntaxException e) { //NOSONAR
                HiAILog.e(TAG, "label convert json error");
                ob = assemblerResultCode(101);
            }
        } else {
            ob = assemblerResultCode(retCode);
        }
        return ob;
    }

    private int detectVideoThemeOld(Video video, Label label, VisionCallback<Label> visionCallback) {
        // Same bridging as detectOld, for video: the JSON video API runs with no callback, then
        // the parsed label is copied or delivered.
        JSONObject result = detectVideoTheme(video, null);
        int resultCode = getResultCode(result);
        Label labelNew = new Label();
        if (resultCode != 0) {
            HiAILog.e(TAG, "label detect from non-plugin interface failed. result: " + resultCode);
            if (visionCallback != null) {
                visionCallback.onError(resultCode);
            }
            return resultCode;
        }

        HiAILog.i(TAG, "label detect from non-plugin interface successfully");
        if (visionCallback == null) {
            Label labelTemp = convertResult(result);

            if (labelTemp != null) {
                if (labelTemp.getLabelContent() != null) {
                    label.setLabelContent(labelTemp.getLabelContent());
                }
                label.setObjectRects(labelTemp.getObjectRects());
                label.setCategoryProbability(labelTemp.getCategoryProbability());
                label.setCategory(labelTemp.getCategory());
            }

            return resultCode;
        } else {
            labelNew = convertResult(result);
            visionCallback.onResult(labelNew);
            return 0;
        }
    }

    private JSONObject detectVideoThemeNew(Video video) {
        // Counterpart of detectNew for video. Because the flag is set here, detectVideoTheme goes
        // to engineStart and runs synchronously, with no callback.
        Label label = new Label();
        JSONObject ob;
        int retCode = detectVideoTheme(video, label, null);
        if (retCode == 0) {
            ob = new JSONObject();
            try {
                Gson gson = getGson();
                ob.put("resultCode", retCode);
                ob.put("label", gson.toJson(label).toString());
            } catch (JSONException | JsonSyntaxException e) { //NOSONAR
                HiAILog.e(TAG, "label convert json error");
                ob = assemblerResultCode(101);
            }
        } else {
            ob = assemblerResultCode(retCode);
        }
        return ob;
    }
}
