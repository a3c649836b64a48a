/*
 * Runs face attribute detection on a bitmap through one of two service routes and returns the
 * detected attributes either as JSON or as a list of FaceAttributesInfo. When the base class's
 * sPluginServiceFlag is set, the VisionImage overload puts the bitmap into a Bundle and calls
 * getResult. A binder callback fills a shared list and result code, and it either forwards them to
 * the caller's callback or signals a lock and condition. Without the flag, the deprecated Frame
 * method serializes a Feature for service.visionDetectImage. Each entry point converts into the
 * other's result shape through detectNew, detectOld and convertResultEx.
 */
package com.huawei.hiai.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionParam;
import com.huawei.hiai.vision.visionkit.face.FaceAttributeConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceAttributesInfo;
import com.huawei.hiai.vision.visionkit.face.FaceConfiguration;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceAttributesDetector extends VisionBase {
    /**
     * Returned by getPicelLimit as this detector's pixel limit.
     */
    private static final int MAX_SIZE = 12600000;
    /**
     * Both sides must be at least 64, and checkVisionImage and checkFrame check them the same way;
     * a 64x63 bitmap gives 200.
     */
    private static final int MIN_HEIGHT = 64;
    private static final int MIN_WIDTH = 64;

    private static final String TAG = "FaceAttributesDetector";

    /**
     * Static and not final, so when getAvailability rewrites it, the change holds for every
     * instance and for later getPluginRequest and getAPIID calls.
     */
    private static int pluginId = 658453;

    /**
     * Only the legacy Frame route reads this; it is serialized with Gson into the Feature
     * parameters and has no default value.
     */
    private FaceConfiguration mFaceAttributeConfiguration;

    /**
     * The plugin route reads this: it supplies the request Bundle and the process mode passed to
     * getResult.
     */
    private FaceAttributeConfiguration mAttributeConfiguration = new FaceAttributeConfiguration.Builder().build();

    public FaceAttributesDetector(Context context) {
        super(context);
    }

    /**
     * The base check runs first, and any result other than 210 passes through unchanged; 210 comes
     * back only when the bitmap is also at least 64 on each side. Example: the base returns 210
     * for a 100x50 bitmap, and the width check then gives 200.
     */
    protected int checkVisionImage(VisionImage image) {
        HiAILog.d("FaceAttributesDetector", "FaceAttributesDetector checkVisionImage");
        int checkResult = super.checkVisionImage(image, false);
        if (checkResult != 210) {
            return checkResult;
        }
        int height = image.getBitmap().getHeight();
        int width = image.getBitmap().getWidth();
        if (height < MIN_HEIGHT || width < MIN_WIDTH) {
            return 200;
        }
        return 210;
    }

    /**
     * checkFrame picks the bitmap: 211 takes the frame's target bitmap and 210 its plain bitmap,
     * while any other code becomes an error JSON. With sPluginServiceFlag set, detectNew re-enters
     * the VisionImage overload with a null callback, so that call waits for its result instead of
     * returning early.
     */
    @Deprecated
    public JSONObject detectFaceAttributes(Frame frame, IVisionCallback callback) {
        Bitmap bitmap;
        HiAILog.d("FaceAttributesDetector", "face attributesDetector detectFaceAttributes");
        int checkResult = checkFrame(frame);
        if (checkResult == 211) {
            bitmap = frame.getTargetBitmap();
        } else if (checkResult == 210) {
            bitmap = frame.getBitmap();
        } else {
            return assemblerResultCode(checkResult);
        }
        int prepareResult = prepare();
        if (prepareResult != 0) {
            HiAILog.e("FaceAttributesDetector", "AttributesDetector Can't start engine, try restart app, status " + prepareResult);
            // The chosen bitmap is recycled on this early return as well as on the paths below.
            recyclerBitmap(frame, bitmap);
            return assemblerResultCode(prepareResult);
        }
        if (sPluginServiceFlag) {
            // detectNew reads frame.getBitmap() again rather than using the bitmap picked above.
            return detectNew(frame);
        }
        try {
            Feature feature = new Feature();
            // The detect type is the same value getEngineType returns.
            feature.addDetectType(131090);
            feature.setParameters(getGson().toJson(this.mFaceAttributeConfiguration));
            // The caller's callback goes straight to the service, and the returned result string
            // is parsed as a JSON object.
            AnnotateResult annotateResult = this.service.visionDetectImage(bitmap, feature, callback);
            if (annotateResult != null && annotateResult.getResult() != null) {
                recyclerBitmap(frame, bitmap);
                return new JSONObject(annotateResult.getResult());
            }
            HiAILog.e("FaceAttributesDetector", "AttributesDetector detect error: result is null");
        } catch (RemoteException e) {
            HiAILog.e("FaceAttributesDetector", "AttributesDetector detect error: " + e.getMessage());
        } catch (JSONException e) {
            HiAILog.e("FaceAttributesDetector", "AttributesDetector convert json error: " + e.getMessage());
        }
        // A null result, a RemoteException or a JSONException all reach this line, which recycles
        // the bitmap and returns code 101.
        recyclerBitmap(frame, bitmap);
        return assemblerResultCode(101);
    }

    /**
     * The caller must supply a list, a callback or both, or 200 comes back. With a callback the
     * call runs asynchronously: results arrive through the callback and the return value is only
     * the start status. With only a list, the call waits and fills the list.
     */
    public int detectFaceAttributes(VisionImage image, List<FaceAttributesInfo> list, VisionCallback<List<FaceAttributesInfo>> callback) {
        HiAILog.d("FaceAttributesDetector", "doDetectFaceAttributes");
        if (list == null && callback == null) {
            return 200;
        }
        boolean isAsync = false;
        if (callback != null) {
            isAsync = true;
        }
        int checkResult = checkVisionImage(image);
        if (checkResult != 210) {
            // A validation failure reaches the callback as well as the return value, so async
            // callers see it either way.
            if (isAsync) {
                callback.onError(checkResult);
            }
            return checkResult;
        }
        // The target bitmap is taken before the route is chosen; detectOld works from the image's
        // own bitmap instead.
        Bitmap bitmap = getTargetBitmap(image);
        if (!sPluginServiceFlag) {
            return detectOld(image, list, callback);
        }
        int prepareResult = prepare();
        if (prepareResult != 0) {
            HiAILog.e("FaceAttributesDetector", "Can't start engine, try restart app, status " + prepareResult);
            recycleBitmap(bitmap);
            return prepareResult;
        }
        // A new lock, condition, result list and code holder are made for each call and shared
        // with the binder callback. The code sits in a one-element array so the anonymous class
        // can write to it. It starts at -1, so a successful synchronous start that gets no
        // callback returns -1.
        Lock lock = new ReentrantLock();
        Condition condition = lock.newCondition();
        ArrayList<FaceAttributesInfo> results = new ArrayList<>(0);
        int[] resultCode = {-1};
        IHiAIVisionCallback visionCallback = getiHiAiVisionCallback(callback, lock, condition, results, resultCode);
        Bundle bundle = getRunBundle(bitmap, visionCallback);
        // These carry the lock, the condition and a 5000 ms duration into getResult.
        VisionParam visionParam = new VisionParam(lock, condition, 5000, TimeUnit.MILLISECONDS);
        int result = getResult(isAsync, bundle, this.mAttributeConfiguration.getProcessMode(), visionCallback, visionParam);
        // Only a synchronous call that started with 0 checks the callback's code: a nonzero code
        // from onError, or the untouched -1, is returned instead. Only code 0 copies the results
        // into the caller's list.
        if (result == 0 && !isAsync) {
            if (resultCode[0] != 0) {
                return resultCode[0];
            }
            list.addAll(results);
            HiAILog.d("FaceAttributesDetector", "get result");
        }
        return result;
    }

    private Bundle getRunBundle(Bitmap bitmap, IHiAIVisionCallback callback) {
        // The bitmap goes into the configuration's parameter Bundle under "bitmap_input".
        Bundle bundle = this.mAttributeConfiguration.getParam();
        bundle.putParcelable("bitmap_input", bitmap);
        return bundle;
    }

    /**
     * The returned stub writes into the list and code array supplied by the caller. If a user
     * callback exists, the stub forwards to it and returns without signalling. Otherwise it
     * signals the condition to wake the waiting thread.
     */
    private IHiAIVisionCallback getiHiAiVisionCallback(final VisionCallback<List<FaceAttributesInfo>> callback, final Lock lock, final Condition condition, final List<FaceAttributesInfo> asyncResult, final int[] asyncResultCode) {
        return new IHiAIVisionCallback.Stub() {
            public void onError(int errorCode) throws RemoteException {
                HiAILog.d("FaceAttributesDetector", "FaceAttributeDetector onError");
                // The code is stored before signalling, so the woken thread reads the error rather
                // than the initial -1.
                asyncResultCode[0] = errorCode;
                if (callback != null) {
                    callback.onError(errorCode);
                    return;
                }
                FaceAttributesDetector.this.signal(lock, condition);
            }

            public void onInfo(Bundle bundle) throws RemoteException {
                HiAILog.d("FaceAttributesDetector", "FaceAttributeDetector onInfo");
            }

            public void onResult(Bundle bundle) throws RemoteException {
                HiAILog.d("FaceAttributesDetector", "FaceAttributeDetector onResult");
                // The "fa_json" string is parsed as a JSON array of FaceAttributesInfo through a
                // Gson TypeToken.
                List<FaceAttributesInfo> list = (List<FaceAttributesInfo>) GsonUtil.getGson().fromJson(bundle.getString("fa_json"), new TypeToken<List<FaceAttributesInfo>>() {
                        }.getType());
                asyncResult.addAll(list);
                // Setting 0 here is what lets the synchronous caller copy the results into its
                // list.
                asyncResultCode[0] = 0;
                if (callback != null) {
                    callback.onResult(asyncResult);
                    return;
                }
                HiAILog.d("FaceAttributesDetector", "lock onResult");
                FaceAttributesDetector.this.signal(lock, condition);
            }
        };
    }

    /**
     * Rebuilds the legacy JSON shape from the plugin result. "face_attributes" holds the first
     * face, or an empty FaceAttributesInfo when there is none, and "face_emotion_attributes" holds
     * the whole list. Example: with two faces, face_attributes is face 0 and
     * face_emotion_attributes has both.
     */
    private JSONObject detectNew(Frame frame) {
        ArrayList<FaceAttributesInfo> results = new ArrayList<>(0);
        int resultCode = detectFaceAttributes(VisionImage.fromBitmap(frame.getBitmap()), results, null);
        if (resultCode == 0) {
            JSONObject object = new JSONObject();
            Gson gson = getGson();
            try {
                object.put("resultCode", resultCode);
                if (results.size() > 0) {
                    object.put("face_attributes", gson.toJson(results.get(0)));
                } else {
                    object.put("face_attributes", gson.toJson(new FaceAttributesInfo()));
                }
                object.put("face_emotion_attributes", gson.toJson(results));
                return object;
            } catch (JSONException e) {
                HiAILog.e("FaceAttributesDetector", "convert json error");
                return assemblerResultCode(101);
            }
        }
        // A nonzero code from the plugin route is wrapped into the same error JSON the legacy
        // route returns.
        return assemblerResultCode(resultCode);
    }

    /**
     * Wraps the image's bitmap in a Frame and calls the deprecated method with a null callback. It
     * reads the code with getResultCode and turns the JSON into a list with convertResultEx. On
     * success the list goes into the caller's list and/or callback, and 0 is returned.
     */
    private int detectOld(VisionImage imageFrame, List<FaceAttributesInfo> list, VisionCallback<List<FaceAttributesInfo>> callback) {
        Frame frame = new Frame();
        frame.setBitmap(imageFrame.getBitmap());
        JSONObject detectFaceAttributes = detectFaceAttributes(frame, null);
        int resultCode = getResultCode(detectFaceAttributes);
        if (resultCode != 0) {
            HiAILog.e("FaceAttributesDetector", "detect from non-plugin interface failed. result: " + resultCode);
            if (callback != null) {
                callback.onError(resultCode);
            }
            return resultCode;
        }
        HiAILog.i("FaceAttributesDetector", "detect from non-plugin interface successfully");
        List<FaceAttributesInfo> convertResultEx = convertResultEx(detectFaceAttributes);
        if (list != null) {
            list.addAll(convertResultEx);
        }
        if (callback != null) {
            callback.onResult(convertResultEx);
        }
        return 0;
    }

    /**
     * Returns null when the object is null, when the "face_attributes" key is missing or when
     * reading that string fails; otherwise Gson parses it into a single FaceAttributesInfo.
     */
    public FaceAttributesInfo convertResult(JSONObject object) {
        if (object == null) {
            HiAILog.e("FaceAttributesDetector", "convertResult object is null ");
            return null;
        }
        if (!object.has("face_attributes")) {
            HiAILog.e("FaceAttributesDetector", "convertResult no docdetect result ");
            return null;
        }
        Gson gson = getGson();
        try {
            return gson.fromJson(object.getString("face_attributes"), FaceAttributesInfo.class);
        } catch (JSONException e) {
            HiAILog.e("FaceAttributesDetector", "convertResult json error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Prefers the full "face_emotion_attributes" list. When only "face_attributes" is present, it
     * wraps that single face in a one-item list. Every failure path returns Collections.emptyList,
     * which cannot be modified.
     */
    public List<FaceAttributesInfo> convertResultEx(JSONObject object) {
        if (object == null) {
            HiAILog.e("FaceAttributesDetector", "convertResult object is null ");
            return Collections.emptyList();
        }
        if (object.has("face_emotion_attributes")) {
            HiAILog.d("FaceAttributesDetector", "convertResult face emotion attribute result face_emotion_attributes");
            Gson gson = getGson();
            try {
                return (List<FaceAttributesInfo>) gson.fromJson(object.getString("face_emotion_attributes"), new TypeToken<List<FaceAttributesInfo>>() {
                        }.getType());
            } catch (JSONException e) {
                HiAILog.e("FaceAttributesDetector", "convertResult json error: " + e.getMessage());
                return Collections.emptyList();
            }
        }
        if (object.has("face_attributes")) {
            FaceAttributesInfo faceAttributesInfo = convertResult(object);
            if (faceAttributesInfo != null) {
                ArrayList<FaceAttributesInfo> results = new ArrayList<>(0);
                results.add(faceAttributesInfo);
                return results;
            }
            HiAILog.d("FaceAttributesDetector", "convertResult no docdetect result face_emotion_attributes");
            return Collections.emptyList();
        }
        HiAILog.d("FaceAttributesDetector", "convertResult no docdetect result ");
        return Collections.emptyList();
    }

    /**
     * Any base result other than 210, including 211, is returned before the size check, so a frame
     * whose base result is 211 skips the 64-pixel rule.
     */
    protected int checkFrame(Frame frame) {
        int checkResult = super.checkFrame(frame);
        if (checkResult != 210)
            return checkResult;
        if (frame.getBitmap().getHeight() >= MIN_HEIGHT && frame.getBitmap().getWidth() >= MIN_WIDTH)
            return 210;
        HiAILog.e("FaceAttributesDetector", "check input: input image width or height < 64");
        return 200;
    }

    public void setFaceAttributeConfiguration(FaceConfiguration faceAttributeConfiguration) {
        this.mFaceAttributeConfiguration = faceAttributeConfiguration;
    }

    /**
     * The single request carries whatever pluginId holds now, including a value getAvailability
     * may have switched to.
     */
    protected List<PluginRequest> getPluginRequest() {
        PluginRequest pluginRequest = new PluginRequest(pluginId);
        ArrayList<PluginRequest> requests = new ArrayList<>(1);
        requests.add(pluginRequest);
        return requests;
    }

    public void setConfiguration(FaceAttributeConfiguration attributeConfiguration) {
        this.mAttributeConfiguration = attributeConfiguration;
    }

    public FaceAttributeConfiguration getConfiguration() {
        return this.mAttributeConfiguration;
    }

    protected int getAPIID() {
        return pluginId;
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }

    /**
     * Checks availability with the current id first. On any nonzero result it stores 658454 in the
     * static pluginId and returns the second check's result. Nothing here sets the first id back,
     * so later calls keep using the switched id.
     */
    public int getAvailability() {
        int availability = super.getAvailability();
        HiAILog.d("FaceAttributesDetector", "getAvailability up == " + availability);
        if (availability == 0)
            return availability;
        // Fall back to the alternative plugin id and check again
        pluginId = 658454;
        availability = super.getAvailability();
        HiAILog.d("FaceAttributesDetector", "getAvailability down == " + availability);
        return availability;
    }

    /**
     * This matches the detect type the legacy route adds to its Feature.
     */
    public int getEngineType() {
        return 131090;
    }

    protected int getPicelLimit() {
        return MAX_SIZE;
    }
}
