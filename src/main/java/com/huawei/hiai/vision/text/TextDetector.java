/*
 * Wraps a text (OCR) capability behind two call paths: a legacy Frame/JSON path and a
 * VisionImage/Text path. Each path first validates the image size against limits that depend on
 * the configured engine or detect type. It then routes to either the old direct service call (V1)
 * or the plugin service (V2), chosen by the base class's sPluginServiceFlag, so each entry point
 * can delegate to the other. Two configuration objects, TextConfiguration and
 * VisionTextConfiguration, are kept in step by the setters. prepare() must succeed before
 * detection; it refreshes size limits and the supported-language list from the capability bundle.
 */
package com.huawei.hiai.vision.text;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.pdk.pluginservice.IPluginService;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;
import com.huawei.hiai.vision.visionkit.text.Text;
import com.huawei.hiai.vision.visionkit.text.config.TextConfiguration;
import com.huawei.hiai.vision.visionkit.text.config.VisionTextConfiguration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detector instances hold mutable configuration, size limits and a language list that prepare()
 * overwrites, so a single instance is reconfigured in place rather than per call.
 */
public class TextDetector extends VisionBase {
    private static final String TAG = "TextDetector";
    /**
     * Upper bound, in milliseconds, that a synchronous plugin call waits on the condition in
     * VisionParam before giving up.
     */
    private static final int MAX_DETECT_TIME = 20000;
    /**
     * Default width and height caps for engine type 196609; prepare() may replace them in the
     * per-instance fields below, but checkImage keeps using these constants directly.
     */
    private static final int DETECT_SCREEN_SHOT_MAXW = 2200;
    private static final int DETECT_SCREEN_SHOT_MAXH = 15210;
    /**
     * Height cap applied to engine type 196610 in checkFrame, and minimum width and height applied
     * to detect type 196610 in checkImage.
     */
    private static final int DETECT_SCREEN_SHOT_MAX_GENERAL_H = 2560;
    private static final int DETECT_SCREEN_SHOT_MIN_GENERAL_WH = 30;
    /**
     * Minimum plugin version requested for the main plugin when language 11 is configured (see
     * getPluginRequest).
     */
    private static final int ARABIC_MIN_VERSION = 1000012200;

    /**
     * Start at the constants; prepare() overwrites them only with non-zero values from the
     * capability bundle, e.g. max_width 0 keeps 2200 while max_width 3000 gives 3000.
     */
    private int maxScreenOcrWidth = DETECT_SCREEN_SHOT_MAXW;
    private int maxScreenOcrHeight = DETECT_SCREEN_SHOT_MAXH;
    private TextConfiguration mTextConfiguration;
    /**
     * Synchronized because prepare() may clear and refill it while getSupportLanguageList()
     * callers hold a reference to the same list.
     */
    private List<Integer> supportLanguageList;
    private Context mContext;
    private VisionTextConfiguration mVisionConfiguration;

    /**
     * Builds a default vision configuration and a blank TextConfiguration, so the two are not
     * derived from each other until a setter is called.
     */
    public TextDetector(Context context) {
        super(context);
        this.mContext = context;
        mVisionConfiguration = new VisionTextConfiguration.Builder().build();
        this.mTextConfiguration = new TextConfiguration();
        this.supportLanguageList = Collections.synchronizedList(new ArrayList<>());
        addDefaultLanguage();
    }

    /**
     * The given configuration is stored as is; if it is null, prepare() returns 200 and the
     * VisionImage detect path also rejects the call with 200.
     */
    public TextDetector(Context context, VisionTextConfiguration visionTextConfiguration) {
        super(context);
        this.mContext = context;
        this.mVisionConfiguration = visionTextConfiguration;
        this.mTextConfiguration = new TextConfiguration();
        this.supportLanguageList = Collections.synchronizedList(new ArrayList<>());
        addDefaultLanguage();
    }

    /**
     * Seeds languages 0 through 10 as supported until the capability bundle supplies its own list;
     * language 11 is therefore rejected by prepare() unless the bundle lists it.
     */
    private void addDefaultLanguage() {
        supportLanguageList.clear();
        supportLanguageList.add(0);
        supportLanguageList.add(1);
        supportLanguageList.add(2);
        supportLanguageList.add(3);
        supportLanguageList.add(4);
        supportLanguageList.add(5);
        supportLanguageList.add(6);
        supportLanguageList.add(7);
        supportLanguageList.add(8);
        supportLanguageList.add(9);
        supportLanguageList.add(10);
    }

    /**
     * Returns the base status unchanged if non-zero; otherwise 200 when no vision configuration is
     * set, -2 when its language is not in the supported list, else 0.
     */
    @Override
    public int prepare() {
        int status = super.prepare();
        if (status != 0) {
            return status;
        }

        if (mAbility != null) {
            int maxWidth = mAbility.getInt("max_width");
            int maxHeight = mAbility.getInt("max_height");
            maxScreenOcrWidth = maxWidth == 0 ? maxScreenOcrWidth : maxWidth;
            maxScreenOcrHeight = maxHeight == 0 ? maxScreenOcrHeight : maxHeight;
            // The bundle list replaces the defaults only if present and non-empty; an empty list
            // keeps whatever was there before.
            if (mAbility.getIntegerArrayList("support_language_list") != null
                    && mAbility.getIntegerArrayList("support_language_list").size() > 0) {
                supportLanguageList.clear();
                supportLanguageList.addAll(mAbility.getIntegerArrayList("support_language_list"));
            }
        }

        // Without a vision configuration nothing can be detected
        if (mVisionConfiguration == null) {
            return 200;
        }

        // The language check runs after the bundle refresh, so a newly advertised language is
        // accepted on the same call.
        if (supportLanguageList == null
                || !supportLanguageList.contains(mVisionConfiguration.getLanguage())) {
            return -2;
        }

        return status;
    }

    /**
     * Returns 200 as a rejection code and 210 as an accept-and-use-original-bitmap code; types
     * 196611 and 196612 fall through with the base status after recording the bitmap size.
     */
    @Override
    protected int checkFrame(Frame frame) {
        int status = super.checkFrame(frame);
        if (status == 200) {
            return status;
        }

        Bitmap bm = frame.getBitmap();
        if (bm == null) {
            HiAILog.e(TAG, "bitmap is null");
            return 200;
        }
        int bmW = bm.getWidth();
        int bmH = bm.getHeight();
        // Engine 196609 checks against both dynamic limits; engine 196610 uses the dynamic width
        // but the fixed general height, e.g. a 1080x2600 bitmap fails because 2600 > 2560.
        switch (mTextConfiguration.getEngineType()) {
            case 196609:
                if (bmW > maxScreenOcrWidth || bmH > maxScreenOcrHeight) {
                    HiAILog.e(TAG, "bmW(" + bmW + ")>DETECT_SCREEN_SHOT_MAXW || bmH(" + bmH + ")>DETECT_SCREEN_SHOT_MAXH");
                    return 200;
                }
                return 210;
            case 196610:
                if (bmW > maxScreenOcrWidth || bmH > DETECT_SCREEN_SHOT_MAX_GENERAL_H) {
                    HiAILog.e(TAG, "bmW(" + bmW + ")>DETECT_SCREEN_SHOT_MAXW || bmH(" + bmH + ")>DETECT_SCREEN_SHOT_MAX_GENERAL_H");
                    return 200;
                }
                return 210;
            case 196611:
            case 196612:
                // Original dimensions are stored in the configuration so they are serialized into
                // the feature parameters sent by the V1 detect.
                mTextConfiguration.setOriImageWidth(bmW);
                mTextConfiguration.setOriImageHeight(bmH);
                break;
            default:
                break;
        }
        return status;
    }

    @Override
    public int getEngineType() {
        return mTextConfiguration.getEngineType();
    }

    /**
     * Text line detection algorithm
     *
     * @param frame    Picture frame data
     * @param callback Algorithm result callback
     * @return The algorithm recognition results, described in JSON (JavaScript Object Notation) format
     * @deprecated This function is now deprecated in favor of {@link TextDetector#detect(VisionImage, Text, VisionCallback)}.
     */
    @Deprecated
    public JSONObject detect(Frame frame, IVisionCallback callback) {
        HiAILog.d(TAG, "Text detect");
        if (frame == null) {
            HiAILog.e(TAG, "Input frame is null");
            return assemblerResultCode(200);
        }
        Bitmap textBitmap;

        // 211 selects the frame's target bitmap and 210 the plain bitmap; any other code,
        // including 200 from a size rejection, is wrapped into a JSON result and returned.
        int checkResult = checkFrame(frame);
        if (checkResult == 211) {
            textBitmap = frame.getTargetBitmap();
        } else if (checkResult == 210) {
            textBitmap = frame.getBitmap();
        } else {
            // any other check result is returned directly
            return assemblerResultCode(checkResult);
        }
        // check whether capability is ready to be used
        int status = prepare();
        if (status != 0) {
            HiAILog.e(TAG, "Can't start engine, try restart app, status " + status);
            // Releases the chosen bitmap through the base helper before returning the error, since
            // no later step will use it.
            recyclerBitmap(frame, textBitmap);
            return assemblerResultCode(status);
        }

        // The plugin path rebuilds a VisionImage from the frame's bitmap, so the selected target
        // bitmap and the callback are not used there.
        if (sPluginServiceFlag) {
            // trigger interface V2
            return detectV2(frame);
        }
        if (service == null) {
            HiAILog.e(TAG, "srevice == null");
            recyclerBitmap(frame, textBitmap);
            return assemblerResultCode(500);
        }

        // trigger interface V1
        return detect(textBitmap, frame, callback);
    }

    /**
     * Serializes the current TextConfiguration as the feature parameters, calls the bound service,
     * and parses its result string into JSON; any failure or null result yields code 101.
     */
    private JSONObject detect(Bitmap bitmap, Frame frame, IVisionCallback callback) {
        try {
            Feature feature = new Feature();
            feature.addDetectType(mTextConfiguration.getEngineType());
            Rect roi = mTextConfiguration.getROI();
            int bmW = bitmap.getWidth();
            int bmH = bitmap.getHeight();
            // Only right and bottom are clipped, e.g. an 800x600 bitmap with ROI right 1000,
            // bottom 500 becomes right 800, bottom 500; left and top are passed through as given.
            if (roi != null) {
                // clip the region of interest to the bitmap bounds
                roi.right = roi.right <= bmW ? roi.right : bmW;
                roi.bottom = roi.bottom <= bmH ? roi.bottom : bmH;
                mTextConfiguration.setROI(roi);
            }
            feature.setParameters(getGson().toJson(mTextConfiguration));
            AnnotateResult result = service.visionDetectTexts(bitmap, feature, callback);
            if (result != null) {
                // When a target bitmap differing from the frame's own bitmap was used, it is
                // released after a successful call; the frame's bitmap is left alone.
                if (!bitmap.equals(frame.getBitmap())) {
                    HiAILog.e(TAG, "bitmap is not the same");
                    recyclerBitmap(frame, bitmap);
                }
                return new JSONObject(result.getResult());
            }
        } catch (RemoteException e) {
            HiAILog.e(TAG, "detect error: RemoteException");
        } catch (JSONException e) {
            HiAILog.e(TAG, "convert json error: JSONException");
        }
        // Reached on remote or JSON failure and on a null service result; the bitmap is released
        // before 101 is returned.
        recyclerBitmap(frame, bitmap);
        return assemblerResultCode(101);
    }

    /**
     * Text line detection algorithm
     *
     * @param visionImage      The image to be processed
     * @param originalResult   Receives the detection result in synchronous mode
     * @param visionTextResult Callback for asynchronous mode
     * @return int command line running error code
     */
    public int detect(VisionImage visionImage, Text originalResult, VisionCallback<Text> visionTextResult) {
        HiAILog.d(TAG, "detect text in plugin");
        if (originalResult == null && visionTextResult == null) {
            return 200;
        }

        // The callback writes its status into this one-element array and its result into text, so
        // the synchronous caller can read them after waiting on the condition.
        final int[] resultCode = new int[1];
        final Text text = new Text();
        Lock textLock = new ReentrantLock();
        Condition condition = textLock.newCondition();
        // The callback is built first so that validation failures below are reported through it
        // too, reaching an asynchronous caller's onError.
        IHiAIVisionCallback new_textDetectorCallback = getVisionCallback(text, visionTextResult, textLock, condition, resultCode);

        try {
            // check VisionImage
            int checkRet = checkVisionImage(visionImage);
            if (checkRet != 210) {
                new_textDetectorCallback.onError(checkRet);
                return checkRet;
            }

            if (mVisionConfiguration == null) {
                new_textDetectorCallback.onError(200);
                return 200;
            }

            if (!checkImage(visionImage)) {
                new_textDetectorCallback.onError(200);
                return 200;
            }

            // Without the plugin service the call goes through detectV1, which re-enters the
            // legacy Frame path and converts its JSON back into a Text.
            if (!sPluginServiceFlag) {
                // trigger interface V1
                return detectV1(visionImage, originalResult, visionTextResult);
            }
            int status = prepare();
            if (status != 0) {
                HiAILog.e(TAG, "text detect can't start engine, try restart app, status " + status);
                new_textDetectorCallback.onError(status);
                return status;
            }
        } catch (RemoteException e) {
            HiAILog.e(TAG, "onError exception: RemoteException");
        }

        // trigger interface V2
        Bundle bundle = mVisionConfiguration.getParam();
        // Passing a VisionCallback makes the call asynchronous; otherwise getResult waits on the
        // lock and condition, for at most MAX_DETECT_TIME.
        boolean isAsync = visionTextResult != null;
        setWidthAndHeight(visionImage, bundle);
        Bitmap inputBitmap = null;
        // get bitmap from original
        if (mVisionConfiguration.getProcessMode() == 1) {
            inputBitmap = getTargetBitmap(visionImage);
        } else {
            inputBitmap = visionImage.getBitmap();
        }
        bundle.putParcelable("bitmap_input", inputBitmap);
        HiAILog.d(TAG, "target bitmap is " + inputBitmap.getWidth() + " * " + inputBitmap.getHeight());
        VisionParam visionParam = new VisionParam(textLock, condition, MAX_DETECT_TIME, TimeUnit.MILLISECONDS);

        int detectRet;
        detectRet = getResult(isAsync, bundle, mVisionConfiguration.getProcessMode(), new_textDetectorCallback, visionParam);

        // A zero return from getResult still defers to the callback's recorded error code; in
        // synchronous mode the text filled by onResult is copied into originalResult.
        if (detectRet == 0) {
            if (resultCode[0] != 0) {
                detectRet = resultCode[0];
                return detectRet;
            }
            if (originalResult == null) {
                detectRet = 200;
                return detectRet;
            }
            if (text == null) {
                detectRet = 101;
                return detectRet;
            } else {
                originalResult.setText(text);
            }
        }
        return detectRet;
    }

    /**
     * Convert the detection results,
     * Convert the JSON string to the detection result format
     *
     * @param jsonObject Result string, format description
     * @return the converted text, or null if there is no text result
     */
    public Text convertResult(JSONObject jsonObject) {
        // Every failure path returns null: null input, no common_text key, or a JSON lookup error;
        // otherwise Gson parses the string stored under common_text.
        if (jsonObject == null) {
            HiAILog.e(TAG, "JSONObject is null");
            return (Text) Optional.empty().orElse(null);
        }
        if (!jsonObject.has("common_text")) {
            HiAILog.e(TAG, "convertResult no common text result ");
            return (Text) Optional.empty().orElse(null);
        }
        Type type = new TypeToken<Text>() {
        }.getType();

        Gson gson = getGson();
        String s;
        try {
            s = jsonObject.getString("common_text");
            if (s != null) {
                return gson.fromJson(s, type);
            } else {
                HiAILog.d(TAG, "There is no text in the object(result)");
                return (Text) Optional.empty().orElse(null);
            }
        } catch (JSONException e) {
            HiAILog.e(TAG, "get json string error");
            return (Text) Optional.empty().orElse(null);
        }
    }

    /**
     * Set a text detector config, VisionTextConfiguration is recommended now
     *
     * @param textConfiguration text detector config
     */
    public void setTextConfiguration(TextConfiguration textConfiguration) {
        if (textConfiguration == null) {
            HiAILog.e(TAG, "setTextConfiguration textConfiguration == null");
            return;
        }
        // Keeps both configurations consistent, because getEngineType and checkFrame read
        // mTextConfiguration while getAPIID, checkImage and prepare read mVisionConfiguration.
        this.mTextConfiguration = textConfiguration;
        this.mVisionConfiguration = VisionTextConfiguration.fromTextConfiguration(textConfiguration);
    }

    /**
     * Unlike setTextConfiguration there is no null check, so a null argument is stored and passed
     * to the conversion.
     */
    public void setVisionConfiguration(VisionTextConfiguration configuration) {
        this.mVisionConfiguration = configuration;
        this.mTextConfiguration = VisionTextConfiguration.toTextConfiguration(configuration);
    }

    @Override
    protected List<PluginRequest> getPluginRequest() {
        // Normally returns one request for the API id; for id 659468 with language 11 it instead
        // returns two: that id with ARABIC_MIN_VERSION as minimum, plus a request for 659488.
        int id = getAPIID();
        PluginRequest pluginRequest = new PluginRequest(id);
        List<PluginRequest> pluginRequestList = new ArrayList<>(1);

        if (id == 659468 && mVisionConfiguration.getLanguage() == 11) {
            PluginRequest arabicPluginRequest = new PluginRequest(id, ARABIC_MIN_VERSION);
            PluginRequest visionArabicPluginRequest = new PluginRequest(659488);
            pluginRequestList.add(arabicPluginRequest);
            pluginRequestList.add(visionArabicPluginRequest);
        } else {
            pluginRequestList.add(pluginRequest);
        }
        return pluginRequestList;
    }

    @Override
    protected int getAPIID() {
        // Maps the detect type to a plugin API id, e.g. type 196611 with end-cloud model 2 gives
        // 659487, any other model gives 659468, as does any unknown type.
        switch (mVisionConfiguration.getDetectType()) {
            case 196609:
                return 659457;
            case 196610:
                return 659458;
            case 196611:
            case 196612:
                if (mVisionConfiguration.getDetectEndCloudModel() == 2) {
                    return 659487;
                } else {
                    return 659468;
                }
            default:
                return 659468;
        }
    }

    /**
     * get current capability information
     *
     * @return capability status
     */
    @Override
    public int getAvailability() {
        // With the plugin service, API 659457 defers to the base check; every other API checks
        // that the service exists, the permission if the capability is not open, and plugin
        // installation.
        if (sPluginServiceFlag) {
            if (getAPIID() == 659457) {
                int availability = super.getAvailability();
                // On Lite products a non-zero base availability is reported as -2 instead of its
                // own code.
                if (ProductTypeUtil.isLite() && availability != 0) {
                    // Lite products report unsupported when the capability is unavailable
                    return -2;
                } else {
                    return availability;
                }
            }

            IPluginService service = getPluginService();
            if (service == null) {
                HiAILog.e(TAG, "getAvailability, pluginService is null");
                return 521;
            }

            // A remote failure while querying isOpen is reported as -1.
            boolean isOpen;
            try {
                isOpen = service.isOpen(getAPIID());
            } catch (RemoteException e) {
                HiAILog.e(TAG, "getAvailability, RemoteException: RemoteException");
                return -1;
            }

            // the process of verification permissions
            if (!isOpen && Build.VERSION.SDK_INT >= 23 && mContext.checkSelfPermission(
                    "com.huawei.hiai.permission.HIAIENGINE_START_COMPONENT") != PackageManager.PERMISSION_GRANTED) {
                return -2;
            }

            // Stays -1 if checkPluginInstalled throws; on Lite products a failed check is turned
            // into 0 when the plugin for 659487 is installed.
            int result = -1;
            try {
                result = service.checkPluginInstalled(getPluginRequest());
                HiAILog.i(TAG, "getAvailability, result = " + result);
                if (result != 0) {
                    if (ProductTypeUtil.isLite()) {
                        int cloudOcrCheckResult = service.checkPluginInstalled(Collections.singletonList(new PluginRequest(659487)));
                        if (cloudOcrCheckResult == 0) {
                            HiAILog.i(TAG, "check cloud ocr ok");
                            return 0;
                        }
                    }
                }
            } catch (RemoteException e) {
                HiAILog.e(TAG, "check pluginInstalled RemoteException: RemoteException");
            }
            return result;
        } else {
            // Without the plugin service, availability is simply the result of prepare(), which
            // also refreshes the limits and language list.
            return prepare();
        }
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return mVisionConfiguration;
    }

    /**
     * Uses the fixed constants rather than the limits loaded by prepare(); type 196610 enforces a
     * 30-pixel minimum on each side instead of a maximum, and other types always pass.
     */
    private boolean checkImage(VisionImage image) {
        int bmH = image.getBitmap().getHeight();
        int bmW = image.getBitmap().getWidth();
        switch (mVisionConfiguration.getDetectType()) {
            case 196609:
                if (bmW > DETECT_SCREEN_SHOT_MAXW || bmH > DETECT_SCREEN_SHOT_MAXH) {
                    return false;
                }
                break;
            case 196610:
                if (bmW < DETECT_SCREEN_SHOT_MIN_GENERAL_WH || bmH < DETECT_SCREEN_SHOT_MIN_GENERAL_WH) {
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Adapts the plugin callback to either the caller's VisionCallback (async) or a signal on the
     * shared condition (sync); the lock must be held around signalAll.
     */
    private IHiAIVisionCallback getVisionCallback(final Text text, final VisionCallback<Text> textDetectorCallback, Lock textLock, Condition condition, int[] resultCode) {
        IHiAIVisionCallback textDetectorCallback_t = new IHiAIVisionCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                HiAILog.d(TAG, "onResult");
                // A success resets the shared status to 0 so a stale error code does not mask the
                // result read by detect.
                resultCode[0] = 0;
                text.setText(Text.fromBundle(bundle));
                if (textDetectorCallback != null) {
                    textDetectorCallback.onResult(text);
                } else {
                    textLock.lock();
                    try {
                        condition.signalAll();
                    } finally {
                        HiAILog.d(TAG, "textDetector callback unlock onResult");
                        textLock.unlock();
                    }
                }
            }

            @Override
            public void onInfo(Bundle bundle) throws RemoteException {

            }

            @Override
            public void onError(int i) throws RemoteException {
                HiAILog.d(TAG, "vision callback onError");
                // In async mode the error goes straight to the caller and resultCode is left
                // untouched; only sync mode records it and wakes the waiting thread.
                if (textDetectorCallback != null) {
                    textDetectorCallback.onError(i);
                } else {
                    syncResultCode = i;
                    // record the detect result for the synchronous caller
                    resultCode[0] = i;
                    textLock.lock();
                    try {
                        condition.signalAll();
                    } finally {
                        HiAILog.d(TAG, "textDetector callback unlock onError");
                        textLock.unlock();
                    }
                }
            }
        };

        return textDetectorCallback_t;
    }

    /**
     * Wraps the image's bitmap in a Frame and runs the legacy detect without a callback; on error
     * the async callback, if any, also receives the status.
     */
    private int detectV1(VisionImage visionImage, Text originalResult, VisionCallback<Text> visionTextResult) {
        Frame frame = new Frame();
        frame.setBitmap(visionImage.getBitmap());
        JSONObject jsonObject = detect(frame, null);
        int status = getResultCode(jsonObject);
        if (status != 0) {
            HiAILog.e(TAG, "detect from non-plugin interface failed. result: " + status);
            if (visionTextResult != null) {
                visionTextResult.onError(status);
            }
            return status;
        }
        HiAILog.i(TAG, "detect from non-plugin interface successfully");
        if (visionTextResult == null) {
            // In sync mode originalResult is non-null here because detect rejects calls where both
            // it and the callback are null.
            originalResult.setText(convertResult(jsonObject));
            return status;
        } else {
            visionTextResult.onResult(convertResult(jsonObject));
            return 0;
        }
    }

    /**
     * Runs the VisionImage path synchronously and packages the Text as a JSON string under
     * common_text with resultCode 0, the same shape convertResult reads.
     */
    private JSONObject detectV2(Frame frame) {
        VisionImage visionImage = VisionImage.fromBitmap(frame.getBitmap());
        final Text text = new Text();
        int result = detect(visionImage, text, null);
        if (result == 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("resultCode", 0);
                jsonObject.put("common_text", GsonUtil.getGson().toJson(text).toString());
                return jsonObject;
            } catch (JSONException e) {
                HiAILog.e(TAG, "detectV2 interface convert result to json object error");
            }
        }
        return assemblerResultCode(result);
    }

    /**
     * A missing image or bitmap records 0 for both dimensions instead of leaving the keys unset.
     */
    private void setWidthAndHeight(VisionImage image, Bundle bundle) {
        if (image != null && image.getBitmap() != null) {
            bundle.putInt("origin_width", image.getBitmap().getWidth());
            bundle.putInt("origin_height", image.getBitmap().getHeight());
        } else {
            bundle.putInt("origin_width", 0);
            bundle.putInt("origin_height", 0);
        }
    }

    /**
     * Returns the live synchronized list, so a later prepare() can change its contents under the
     * caller.
     */
    public List<Integer> getSupportLanguageList() {
        return supportLanguageList;
    }
}
