/*
 * Removes reflections from a Bitmap through native code and waits for the result. process() checks
 * the input and registers a listener for this client id and task. It then sends a copy of the
 * parameters with the input type and process type ordinals and blocks for up to 6 seconds. The
 * listener's callback validates the context, rebuilds the output pixels as an ARGB_8888 bitmap in
 * result, and releases the latch that call() waits on before it returns.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.internal.task;

import android.graphics.Bitmap;
import android.util.Log;

import com.huawei.hiai.aiengine.mib.aiproducer.AIProducerParameter;
import com.huawei.hiai.aiengine.mib.aiproducer.internal.AIProducerJniProxy;
import com.huawei.hiai.aiengine.mib.aiproducer.internal.IAIPTaskListener;
import com.huawei.hiai.aiengine.mib.aiproducer.result.IAIResult;
import com.huawei.hiai.aiengine.mib.aiproducer.result.ReflectionRemoveResult;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ReflectionRemoveTask extends AIPPhotoTask {
    private static final String TAG = "ReflectionRemoveTask";

    /**
     * One-shot latch, counted down on both the failure and the success path, so a failed callback
     * ends the wait early.
     */
    private final CountDownLatch countDownLatch = new CountDownLatch(1);

    private IAIResult result;

    ReflectionRemoveTask(Object input, AIProducerParameter param) {
        super(input, param);
    }

    @Override
    public AIProducerTaskType getType() {
        return AIProducerTaskType.REFLECTION_REMOVE_TASK;
    }

    @Override
    public IAIResult call() {
        process();
        stop();
        // Null on a validation or native failure, a timeout, or a callback without usable pixels.
        return result;
    }

    private class ReflectionRemoveTaskListener implements IAIPTaskListener {
        @Override
        public void onProcessDone(Object context, Object data, int ret) {
            Log.i(TAG, "onProcessDone Enter. Process result: " + ret);
            if (checkParam(context, ret) != 0) {
                countDownLatch.countDown();
                return;
            }
            Map<String, String> map = (Map<String, String>) context;
            // Stores result itself rather than returning it; if any needed field is missing,
            // result stays null.
            convertReflectionRemoveResult(map, data);
            countDownLatch.countDown();
        }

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

        private void convertReflectionRemoveResult(Map<String, String> context, Object data) {
            if (data == null) {
                Log.e(TAG, "ReflectionRemove result is null!");
                return;
            }
            if (!(data instanceof byte[])) {
                Log.e(TAG, "ReflectionRemove result is invalid!");
                return;
            }
            String widthStr = context.get("imageWidth");
            String heightStr = context.get("imageHeight");
            if (widthStr == null || heightStr == null) {
                Log.e(TAG, "ReflectionRemove image param is null!");
                return;
            }
            int width = Integer.parseInt(widthStr);
            int height = Integer.parseInt(heightStr);
            byte[] resultArray = (byte[]) data;
            // Expects imageWidth × imageHeight × 4 bytes in data, and copyPixelsFromBuffer throws
            // on a shorter array; for 640×480 that is 1,228,800 bytes.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(resultArray));
            result = new ReflectionRemoveResult(bitmap);
        }
    }

    private void process() {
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
                .registerListener(clientId, AIProducerTaskType.REFLECTION_REMOVE_TASK.name(),
                        new ReflectionRemoveTaskListener());
        if (ret != 0) {
            Log.e(TAG, "Register jni listener failed!");
            return;
        }
        Bitmap image = (Bitmap) input;
        // A fresh HashMap, so the added type keys don't change param's own parameters.
        Map<String, String> map = new HashMap<>(param.getAllParams());
        map.put("inputType", Integer.toString(param.getInputType().ordinal()));
        map.put("processType", Integer.toString(param.getProcessType().ordinal()));
        ret = AIProducerJniProxy.reflectionRemoveProcess(clientId, image, map);
        if (ret != 0) {
            Log.e(TAG, "JNI photoSmartProcess failed, ret is " + ret);
            return;
        }
        try {
            // A timeout is only logged; call() returns result as it stands, which is null if no
            // callback has run.
            if (!countDownLatch.await(6000L, TimeUnit.MILLISECONDS)) {
                Log.e(TAG, "Process timeout!");
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "Task process interrupted. Exception message: " + e.getMessage());
            Thread.currentThread().interrupt();
        }
    }
}
