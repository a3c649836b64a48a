/*
 * Stand-in for the HiAI vision client's VisionBase (com.huawei.hiai.vision.common, the maker's SDK):
 * the base of every detector. The real class binds the device's HiAI vision engine; no such engine
 * is on this device, so init() reports the service as not connected, prepare() and
 * getAvailability() answer 521 (engine service not connected), and no detection ever runs. The
 * input checks, bitmap scaling and result helpers that the detectors use work for real.
 */

package com.huawei.hiai.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.huawei.hiai.pdk.pluginservice.IPluginService;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.EngineInfo;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.image.ImageResult;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.ErrorResult;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the detectors: engine connection, input checks and result helpers. Result codes: 0
 * success, 101 failure, 102 timeout, 200 invalid input, 210 input fine as it is, 211 input fine
 * once scaled to the frame's target bitmap, 521 engine service not connected.
 */
public abstract class VisionBase {
    private static final String TAG = "VisionBase";

    private static final int CODE_SUCCESS = 0;

    private static final int CODE_FAILED = 101;

    private static final int CODE_TIMEOUT = 102;

    private static final int CODE_INPUT_ERROR = 200;

    private static final int CODE_INPUT_OK = 210;

    private static final int CODE_INPUT_SCALED = 211;

    private static final int CODE_SERVICE_DISCONNECTED = 521;

    /** Largest image, in pixels, sent to the engine unscaled unless a detector sets its own. */
    private static final int DEFAULT_PIXEL_LIMIT = 3840 * 2160;

    /** Whether the engine is reached through its plug-in interface rather than the older service. */
    protected static boolean sPluginServiceFlag = true;

    /** The engine's plug-in manager; null while no engine service is connected. */
    private static IPluginService sPluginService;

    protected Context mContext;

    /** Detectors that always take the plug-in interface set this. */
    protected boolean mPrivatePluginServiceFlag;

    protected boolean mIsPrepared;

    /** What the connected engine reports it can do (size limits, languages). */
    protected Bundle mAbility;

    /** The engine's older service; null while no engine service is connected. */
    protected IHiAIVisionService service;

    /** The engine's plug-in of this detector; null while no engine service is connected. */
    protected IHiAIEngine mEngine;

    /** The engine loaded into this process; null while none is loaded. */
    protected EngineReflect mReflect;

    /** The error code the last synchronous request got from the engine. */
    protected int syncResultCode;

    private float mScaleX = 1.0f;

    private float mScaleY = 1.0f;

    private Bitmap.Config mConfig = Bitmap.Config.ARGB_8888;

    protected VisionBase(Context context) {
        mContext = context;
    }

    /**
     * Connects the vision engine service. This device has none, so the callback hears at once that
     * the service is not connected.
     */
    public static void init(Context context, ConnectionCallback callback) {
        HiAILog.i(TAG, "no vision engine service on this device");
        sPluginService = null;
        if (callback != null) {
            callback.onServiceDisconnect();
        }
    }

    /**
     * Drops the engine connection.
     */
    public static void destroy() {
        sPluginService = null;
    }

    protected Context getContext() {
        return mContext;
    }

    protected abstract int getEngineType();

    protected int getAPIID() {
        return getEngineType();
    }

    protected List<PluginRequest> getPluginRequest() {
        List<PluginRequest> requests = new ArrayList<>(1);
        requests.add(new PluginRequest(getAPIID()));
        return requests;
    }

    protected VisionConfiguration getConfiguration() {
        return null;
    }

    protected int getPicelLimit() {
        return DEFAULT_PIXEL_LIMIT;
    }

    protected IPluginService getPluginService() {
        return sPluginService;
    }

    /**
     * Gets the engine ready: 0 once it is, 521 while no engine service is connected.
     */
    public int prepare() {
        if (service == null && mEngine == null && mReflect == null) {
            HiAILog.e(TAG, "vision engine service not connected");
            return CODE_SERVICE_DISCONNECTED;
        }
        mIsPrepared = true;
        return CODE_SUCCESS;
    }

    /**
     * Like prepare(), for the older service only.
     */
    protected int prepareService() {
        return service == null ? CODE_SERVICE_DISCONNECTED : CODE_SUCCESS;
    }

    /**
     * 0 when the engine has this detector's plug-ins installed; 521 while no engine service is
     * connected.
     */
    public int getAvailability() {
        IPluginService pluginService = getPluginService();
        if (pluginService == null) {
            return CODE_SERVICE_DISCONNECTED;
        }
        try {
            return pluginService.checkPluginInstalled(getPluginRequest());
        } catch (RemoteException e) {
            HiAILog.e(TAG, "checkPluginInstalled failed");
            return CODE_FAILED;
        }
    }

    /**
     * The engine's version; null while no engine is connected.
     */
    public EngineInfo getEngineInfo() {
        return null;
    }

    public int release() {
        mIsPrepared = false;
        return CODE_SUCCESS;
    }

    protected Gson getGson() {
        return GsonUtil.getGson();
    }

    /**
     * A result object that holds only its code.
     */
    protected JSONObject assemblerResultCode(int resultCode) {
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", resultCode);
        } catch (JSONException e) {
            HiAILog.e(TAG, "assemblerResultCode error");
        }
        return result;
    }

    /**
     * The code of a result object, 101 for a missing object or code.
     */
    protected int getResultCode(JSONObject result) {
        if (result == null || !result.has("resultCode")) {
            return CODE_FAILED;
        }
        return result.optInt("resultCode", CODE_FAILED);
    }

    /**
     * Checks the image and gets the engine ready: 0 when both are fine, 200 for an unusable image,
     * else the code of prepare().
     */
    protected int checkPrepareResult(VisionImage image, VisionCallback<?> callback) {
        if (checkVisionImage(image) != CODE_INPUT_OK) {
            return CODE_INPUT_ERROR;
        }
        return prepare();
    }

    /**
     * The image result of an older-interface answer: its result code; the answer carries no
     * image of its own.
     */
    protected ImageResult buildImageResult(AnnotateResult annotateResult, Frame frame) {
        if (annotateResult == null || annotateResult.getResult() == null) {
            return new ImageResult(null, CODE_FAILED);
        }
        try {
            return new ImageResult(null, getResultCode(new JSONObject(annotateResult.getResult())));
        } catch (JSONException e) {
            HiAILog.e(TAG, "buildImageResult: result is no JSON");
            return new ImageResult(null, CODE_FAILED);
        }
    }

    /**
     * Reports an error code to an older-interface callback.
     */
    protected void onDetectedError(int resultCode, IVisionCallback callback) {
        if (callback == null) {
            return;
        }
        try {
            callback.onDetectedError(new ErrorResult(resultCode));
        } catch (RemoteException e) {
            HiAILog.e(TAG, "onDetectedError failed");
        }
    }

    /**
     * 210 when the frame's bitmap can be sent as it is, 211 when it is larger than the detector's
     * pixel limit and a scaled copy now stands in the frame's target bitmap, 200 when there is no
     * usable bitmap.
     */
    protected int checkFrame(Frame frame) {
        if (frame == null || frame.getBitmap() == null || frame.getBitmap().isRecycled()) {
            return CODE_INPUT_ERROR;
        }
        Bitmap bitmap = frame.getBitmap();
        float scale = scaleFor(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1.0f) {
            return CODE_INPUT_OK;
        }
        frame.setTargetBitmap(scaleBitmap(bitmap, scale), scale);
        return CODE_INPUT_SCALED;
    }

    /**
     * The frame check of detectors that take large pictures, bounded by their own pixel limit.
     */
    protected int checkFrameLP(Frame frame) {
        return checkFrame(frame);
    }

    /**
     * 210 for a video file that exists, 200 otherwise.
     */
    protected int checkVideo(Video video) {
        if (video == null || video.getPath() == null || video.getPath().isEmpty()) {
            return CODE_INPUT_ERROR;
        }
        return new File(video.getPath()).isFile() ? CODE_INPUT_OK : CODE_INPUT_ERROR;
    }

    protected int checkVisionImage(VisionImage image) {
        return checkVisionImage(image, false);
    }

    /**
     * 210 for an image with a usable bitmap, 200 otherwise. An image given as YUV bytes is taken
     * only when isYuvAllowed.
     */
    protected int checkVisionImage(VisionImage image, boolean isYuvAllowed) {
        if (image == null) {
            return CODE_INPUT_ERROR;
        }
        if (image.getImageBitmap() == null && !isYuvAllowed) {
            return CODE_INPUT_ERROR;
        }
        Bitmap bitmap = image.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return CODE_INPUT_ERROR;
        }
        return CODE_INPUT_OK;
    }

    /**
     * The image check with a smallest width and height.
     */
    protected int getCheckVisionImage(VisionImage image, int minWidth, int minHeight, boolean isYuvAllowed) {
        int code = checkVisionImage(image, isYuvAllowed);
        if (code != CODE_INPUT_OK) {
            return code;
        }
        Bitmap bitmap = image.getBitmap();
        if (bitmap.getWidth() < minWidth || bitmap.getHeight() < minHeight) {
            return CODE_INPUT_ERROR;
        }
        return CODE_INPUT_OK;
    }

    /**
     * The image's bitmap scaled down to the pixel limit; getScaleX() and getScaleY() tell the
     * scale, getConfig() the source's config.
     */
    protected Bitmap getTargetBitmap(VisionImage image) {
        Bitmap bitmap = image.getBitmap();
        if (bitmap.getConfig() != null) {
            mConfig = bitmap.getConfig();
        }
        float scale = scaleFor(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1.0f) {
            mScaleX = 1.0f;
            mScaleY = 1.0f;
            return bitmap;
        }
        Bitmap target = scaleBitmap(bitmap, scale);
        mScaleX = (float) target.getWidth() / bitmap.getWidth();
        mScaleY = (float) target.getHeight() / bitmap.getHeight();
        return target;
    }

    protected float getScaleX() {
        return mScaleX;
    }

    protected float getScaleY() {
        return mScaleY;
    }

    protected Bitmap.Config getConfig() {
        return mConfig;
    }

    /**
     * Frees a scaled copy once it was sent; the caller's own bitmap is kept.
     */
    protected void recyclerBitmap(Frame frame, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (frame != null && bitmap == frame.getBitmap()) {
            return;
        }
        bitmap.recycle();
    }

    /**
     * Wakes the thread that waits on the condition.
     */
    public void signal(Lock lock, Condition condition) {
        lock.lock();
        try {
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Waits for the callback's signal in a synchronous call: 0 when it came, 102 on timeout, -1
     * when interrupted. An asynchronous call returns 0 at once.
     */
    protected int waitForResult(boolean isAsync, Lock lock, Condition condition, int time, TimeUnit unit) {
        if (isAsync) {
            return CODE_SUCCESS;
        }
        lock.lock();
        try {
            return condition.await(time, unit) ? CODE_SUCCESS : CODE_TIMEOUT;
        } catch (InterruptedException e) {
            HiAILog.e(TAG, "wait for result interrupted");
            return -1;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Runs one request on the engine, in this process (process mode 0) or the engine's. A
     * synchronous call then waits as the param says, holding its lock from before the request so
     * that no answer is missed.
     */
    protected int getResult(boolean isAsync, Bundle param, int processMode, IHiAIVisionCallback callback,
            com.huawei.hiai.vision.visionkit.common.VisionParam visionParam) {
        if (isAsync) {
            return getAsyncResult(param, processMode, callback);
        }
        Lock lock = visionParam.getLock();
        lock.lock();
        try {
            int code = getAsyncResult(param, processMode, callback);
            if (code != CODE_SUCCESS) {
                return code;
            }
            return visionParam.getCondition().await(visionParam.getTime(), visionParam.getUnit())
                    ? CODE_SUCCESS : CODE_TIMEOUT;
        } catch (InterruptedException e) {
            HiAILog.e(TAG, "wait for result interrupted");
            return -1;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Binds the engine's older service: false, as this device has none.
     */
    protected boolean initVisionService(Context context) {
        return service != null;
    }

    /**
     * Asks the engine to stop the request the param names; the answer comes through the callback.
     */
    protected int stop(Bundle param, IHiAIVisionCallback callback) {
        if (mEngine == null) {
            HiAILog.e(TAG, "vision engine service not connected");
            return CODE_SERVICE_DISCONNECTED;
        }
        try {
            param.putBoolean("stop", true);
            mEngine.run(param, callback);
            return CODE_SUCCESS;
        } catch (RemoteException e) {
            HiAILog.e(TAG, "engine stop failed");
            return CODE_FAILED;
        }
    }

    /**
     * Hands one request to the engine; the answer comes through the callback.
     */
    protected int getAsyncResult(Bundle param, int processMode, IHiAIVisionCallback callback) {
        try {
            if (processMode == 0 && mReflect != null) {
                mReflect.call("run", Bundle.class, Object.class).invoke(param, callback);
                return CODE_SUCCESS;
            }
            if (mEngine == null) {
                HiAILog.e(TAG, "vision engine service not connected");
                return CODE_SERVICE_DISCONNECTED;
            }
            mEngine.run(param, callback);
            return CODE_SUCCESS;
        } catch (RemoteException | ReflectiveOperationException e) {
            HiAILog.e(TAG, "engine run failed");
            return CODE_FAILED;
        }
    }

    private float scaleFor(int width, int height) {
        long pixels = (long) width * height;
        int limit = getPicelLimit();
        if (limit <= 0 || pixels <= limit) {
            return 1.0f;
        }
        return (float) Math.sqrt((double) limit / pixels);
    }

    private static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        int width = Math.max(1, (int) (bitmap.getWidth() * scale));
        int height = Math.max(1, (int) (bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * An engine object loaded into this process, called by method name.
     */
    protected static final class EngineReflect {
        private final Object mTarget;

        public EngineReflect(Object target) {
            mTarget = target;
        }

        public Invoker call(String name, Class<?>... parameterTypes) throws NoSuchMethodException {
            return new Invoker(mTarget, mTarget.getClass().getMethod(name, parameterTypes));
        }
    }

    /**
     * One method of an in-process engine object.
     */
    protected static final class Invoker {
        private final Object mTarget;

        private final Method mMethod;

        Invoker(Object target, Method method) {
            mTarget = target;
            mMethod = method;
        }

        public Object invoke(Object... args) throws ReflectiveOperationException {
            return mMethod.invoke(mTarget, args);
        }
    }
}
