/*
 * Stand-in for the HiAI vision client's MultiDetector (com.huawei.hiai.vision.image.detector, the
 * maker's SDK): runs several detections (label, faces, text, aesthetics) on one image in one engine
 * request. As for every detector here, the device's vision engine is not present: detect() answers
 * with the engine's "not connected" code (521) and the engine reports no version. Reading the
 * parts of a result with the single detectors' converters works for real.
 */

package com.huawei.hiai.vision.image.detector;

import android.content.Context;
import android.graphics.Bitmap;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.IResultConverter;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.common.EngineInfo;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.image.detector.MultiDetectConfiguration;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * One detection request with several tasks; each task's part of the result is read with the
 * converter of its single detector (see IResultConverter.API_CLZ_MAP).
 */
public class MultiDetector extends VisionBase implements IResultConverter {
    private static final String TAG = "MultiDetector";

    private static final int ENGINE_TYPE_MULTI = 131100;

    private MultiDetectConfiguration mConfiguration = new MultiDetectConfiguration();

    public MultiDetector(Context context) {
        super(context);
    }

    public void setMultiDetectConfiguration(MultiDetectConfiguration configuration) {
        mConfiguration = configuration == null ? new MultiDetectConfiguration() : configuration;
    }

    @Override
    protected int getEngineType() {
        return ENGINE_TYPE_MULTI;
    }

    /**
     * Runs the configured tasks on the frame: the result holds "resultCode" and one entry per
     * task.
     */
    public JSONObject detect(Frame frame, IVisionCallback callback) {
        int check = checkFrame(frame);
        if (check != 210 && check != 211) {
            onDetectedError(check, callback);
            return assemblerResultCode(check);
        }
        Bitmap input = check == 211 ? frame.getTargetBitmap() : frame.getBitmap();
        int status = prepare();
        recyclerBitmap(frame, input);
        if (status != 0) {
            HiAILog.e(TAG, "Can't start engine, status " + status + ", tasks " + mConfiguration.getTaskList());
            onDetectedError(status, callback);
            return assemblerResultCode(status);
        }
        return assemblerResultCode(101);
    }

    /**
     * The engine's version; null without an engine.
     */
    public String getVersionInfo() {
        EngineInfo info = getEngineInfo();
        return info == null ? null : String.valueOf(info.getVersion());
    }

    /**
     * The version of the engine's label model; 0 without an engine.
     */
    public int getLabelVersion() {
        EngineInfo info = getEngineInfo();
        return info == null ? 0 : info.getVersion();
    }

    /**
     * The part of a multi-detection result that belongs to a task ("label", "faces",
     * "aestheticsScore", "common_text"), read by that task's detector; null for another task or a
     * result without that part.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T convertResult(JSONObject object, String jsonStr) {
        Class<?> detectorClass = API_CLZ_MAP.get(jsonStr);
        if (object == null || detectorClass == null || !object.has(jsonStr)) {
            return null;
        }
        try {
            Object detector = detectorClass.getConstructor(Context.class).newInstance(getContext());
            Method convert = detectorClass.getMethod("convertResult", JSONObject.class);
            return (T) convert.invoke(detector, object);
        } catch (ReflectiveOperationException | ClassCastException e) {
            HiAILog.e(TAG, "convertResult failed for " + jsonStr);
            return null;
        }
    }
}
