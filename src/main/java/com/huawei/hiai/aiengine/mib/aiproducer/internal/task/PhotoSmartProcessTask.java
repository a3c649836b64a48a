/*
 * Runs one photo analysis on a Bitmap through native code and turns the native callback's context
 * into a typed result. process() validates the input and registers a listener under the client id.
 * It then passes a copy of all parameters, plus the input type and process type ordinals, and
 * blocks for up to 8 seconds on a one-shot latch. The listener reads a result-type ordinal from
 * the context map and hands off to a converter, and each converter returns null when a field it
 * needs is missing. The result field is written on the callback thread and read by call() after
 * the latch.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.internal.task;

import android.graphics.Bitmap;
import android.util.Log;

import com.huawei.hiai.aiengine.mib.aiproducer.AIProducerParameter;
import com.huawei.hiai.aiengine.mib.aiproducer.constant.AIProducerResultType;
import com.huawei.hiai.aiengine.mib.aiproducer.internal.AIProducerJniProxy;
import com.huawei.hiai.aiengine.mib.aiproducer.internal.IAIPTaskListener;
import com.huawei.hiai.aiengine.mib.aiproducer.result.AIDefaultResult;
import com.huawei.hiai.aiengine.mib.aiproducer.result.DocumentAdjustResult;
import com.huawei.hiai.aiengine.mib.aiproducer.result.FogRemoveResult;
import com.huawei.hiai.aiengine.mib.aiproducer.result.HorizonAdjustResult;
import com.huawei.hiai.aiengine.mib.aiproducer.result.IAIResult;
import com.huawei.hiai.aiengine.mib.aiproducer.result.ImageEnhanceResult;
import com.huawei.hiai.aiengine.mib.aiproducer.result.ReflectionRemoveResult;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PhotoSmartProcessTask extends AIPPhotoTask {
    private static final String TAG = "PhotoSmartProcessTask";

    /**
     * Counted down on the failure paths as well as after conversion, so process() stops waiting as
     * soon as a callback has been handled.
     */
    private final CountDownLatch countDownLatch = new CountDownLatch(1);

    /**
     * Stays null unless a callback produces a result; a converter that fails also stores null.
     */
    private IAIResult result;

    PhotoSmartProcessTask(Object input, AIProducerParameter param) {
        super(input, param);
    }

    @Override
    public AIProducerTaskType getType() {
        return AIProducerTaskType.PHOTO_SMART_PROCESS_TASK;
    }

    @Override
    public IAIResult call() {
        process();
        stop();
        // Null after a validation failure, a native error, a timeout or a rejected callback.
        return result;
    }

    private class PhotoSmartProcessTaskListener implements IAIPTaskListener {
        @Override
        public void onProcessDone(Object context, Object data, int ret) {
            Log.i(TAG, "onProcessDone Enter. Process result: " + ret);
            if (checkParam(context, ret) != 0) {
                countDownLatch.countDown();
                return;
            }
            Map<String, String> map = (Map<String, String>) context;

            // The result type is stored under the task type's enum name as a decimal
            // AIProducerResultType ordinal.
            String resultTypeStr = map.get(AIProducerTaskType.PHOTO_SMART_PROCESS_TASK.name());
            if (resultTypeStr == null || resultTypeStr.isEmpty()) {
                Log.e(TAG, "Cannot find result type!");
                countDownLatch.countDown();
                return;
            }
            int resultTypeInt = Integer.parseInt(resultTypeStr);
            // Null for an ordinal that AIProducerResultType doesn't map; this path still releases
            // the latch.
            AIProducerResultType resultType = AIProducerResultType.createFromOrdinal(resultTypeInt);
            if (resultType == null) {
                Log.e(TAG, "Parse result type failed!");
                countDownLatch.countDown();
                return;
            }
            switch (resultType) {
                case IMAGE_ENHANCE:
                    result = convertImageEnhanceResult(map);
                    break;
                case DOCUMENT_ADJUST:
                    result = convertDocAdjustResult(map);
                    break;
                case HORIZON_ADJUST:
                    result = convertHorizonAdjustResult(map);
                    break;
                case REFLECTION_REMOVE:
                    result = convertReflectionRemoveResult(map, data);
                    break;
                case PASSERBY_REMOVE:
                    // These two types read nothing from the context: passerby removal yields only
                    // its type, and fog removal yields an empty result.
                    result = new AIDefaultResult(resultType);
                    break;
                case FOG_REMOVE:
                    result = new FogRemoveResult();
                    break;
                // Reached for result types the switch doesn't list; result keeps its previous
                // value, which is null on a first callback.
                default:
                    Log.e(TAG, "result type is invalid, value is " + resultType.ordinal());
                    break;
            }
            countDownLatch.countDown();
        }

        /**
         * Returns -1 for a non-zero ret or a non-Map context, and 0 otherwise, which makes the
         * cast in onProcessDone valid.
         */
        private int checkParam(Object context, int ret) {
            if (ret != 0) {
                Log.e(TAG, "Algo process failed, ret is " + ret);
                return -1;
            }

            if (context == null) {
                Log.e(TAG, "onProcessDone context is null!");
                return -1;
            }
            if (!(context instanceof Map)) {
                Log.e(TAG, "onProcessDone context is invalid!");
                return -1;
            }
            return 0;
        }

        /**
         * Unlike the other converters, this one needs the pixel array in data. The ARGB_8888
         * bitmap is imageWidth × imageHeight, and copyPixelsFromBuffer throws if the array is
         * shorter than width × height × 4 bytes. It is neither rotated nor recycled, since the
         * result holds it.
         */
        private ReflectionRemoveResult convertReflectionRemoveResult(Map<String, String> context, Object data) {
            if (data == null) {
                Log.e(TAG, "ReflectionRemove result is null!");
                return null;
            }
            if (!(data instanceof byte[])) {
                Log.e(TAG, "ReflectionRemove result is invalid!");
                return null;
            }
            String widthStr = context.get("imageWidth");
            String heightStr = context.get("imageHeight");
            if (widthStr == null || heightStr == null) {
                Log.e(TAG, "ReflectionRemove image param is null!");
                return null;
            }
            int width = Integer.parseInt(widthStr);
            int height = Integer.parseInt(heightStr);
            byte[] resultArray = (byte[]) data;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(resultArray));
            return new ReflectionRemoveResult(bitmap);
        }

        /**
         * Document adjustment reads the same three keys as image enhancement and wraps that
         * result, so a missing key makes both null.
         */
        private DocumentAdjustResult convertDocAdjustResult(Map<String, String> context) {
            ImageEnhanceResult imageEnhanceResult = convertImageEnhanceResult(context);
            if (imageEnhanceResult == null) {
                Log.e(TAG, "ImageEnhance result convert failed!");
                return null;
            }
            return new DocumentAdjustResult(imageEnhanceResult);
        }

        private ImageEnhanceResult convertImageEnhanceResult(Map<String, String> context) {
            // All three values must be present and are parsed as integers; for example "10", "-5"
            // and "20" give brightness 10, contrast -5 and saturation 20.
            String brightnessStr = context.get("BrightnessValue");
            String contrastStr = context.get("ContrastValue");
            String saturationStr = context.get("SaturationValue");
            if (brightnessStr == null || contrastStr == null || saturationStr == null) {
                Log.e(TAG, "ImageEnhance param is null!");
                return null;
            }
            int brightness = Integer.parseInt(brightnessStr);
            int contrast = Integer.parseInt(contrastStr);
            int saturation = Integer.parseInt(saturationStr);
            return new ImageEnhanceResult(brightness, contrast, saturation);
        }

        private HorizonAdjustResult convertHorizonAdjustResult(Map<String, String> context) {
            // Parsed as a double, so "1.5" gives a degree of 1.5.
            String degreeStr = context.get("HorizonAdjustResult");
            if (degreeStr == null) {
                Log.e(TAG, "HorizonAdjust result is null!");
                return null;
            }
            double degree = Double.parseDouble(degreeStr);
            return new HorizonAdjustResult(degree);
        }

    }

    private void process() {
        // These checks run before any listener is registered, so a rejected call registers nothing
        // and returns a null result.
        if (input == null || param == null) {
            Log.e(TAG, "Input data is null!");
            return;
        }

        String clientId = param.getParam("ClientId");
        if (clientId == null) {
            Log.e(TAG, "clientId is null!");
            return;
        }

        if (!(input instanceof Bitmap)) {
            Log.e(TAG, "Input data is invalid!");
            return;
        }

        int ret = AIProducerJniProxy
                .registerListener(clientId, AIProducerTaskType.PHOTO_SMART_PROCESS_TASK.name(),
                        new PhotoSmartProcessTaskListener());
        if (ret != 0) {
            Log.e(TAG, "Register jni listener failed!");
            return;
        }
        Bitmap image = (Bitmap) input;
        // Copying into a new HashMap keeps the two added keys out of param's own map.
        Map<String, String> map = new HashMap<>(param.getAllParams());
        // Types are sent as enum ordinals, so their constant order sets the numbers native code
        // receives.
        map.put("inputType", Integer.toString(param.getInputType().ordinal()));
        map.put("processType", Integer.toString(param.getProcessType().ordinal()));
        ret = AIProducerJniProxy.photoSmartProcess(clientId, image, map);
        if (ret != 0) {
            Log.e(TAG, "JNI photoSmartProcess failed, ret is " + ret);
            return;
        }
        try {
            // A timeout is only logged; result is whatever the callback has stored, or null if no
            // callback ran.
            if (!countDownLatch.await(8000L, TimeUnit.MILLISECONDS)) {
                Log.e(TAG, "Process timeout!");
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "Task process interrupted. Exception message: " + e.getMessage());
            // Restores the interrupt flag so that code after call() can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }
}
