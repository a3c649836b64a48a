/*
 * Wraps a service object with public entry points that reject null arguments before delegating.
 * Each call except getVersion is forwarded to the one service created in the constructor, and that
 * service keeps its state for the life of this client. A typical order is init, then optionally
 * registerListener, then imageProcess and cancelTask per file, and finally stop.
 */
package com.huawei.hiai.aiengine.mib.aiproducer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.huawei.hiai.aiengine.mib.aiproducer.internal.AIProducerJniProxy;
import com.huawei.hiai.aiengine.mib.aiproducer.result.AIProducerResult;

public class AIProducerClient {
    private static String TAG = "AIProducerClient";

    private AIProducerService service;

    public AIProducerClient(Context context) {
        service = new AIProducerService(context);
    }

    /**
     * Returns -1 for a null parameter; otherwise the service returns -1 when it was built without
     * a context, else 0.
     */
    public int init(AIProducerParameter parameter) {
        if (parameter == null) {
            Log.e(TAG, "Input param is null!");
            return -1;
        }
        return service.init(parameter);
    }

    /**
     * Process an image
     * @param bitmap input bitmap
     * @param parameter parameters as key value pairs, keys from AIPParamConstants;
     *                  [INPUT_FILE_PATH] and [INPUT_TYPE] are required
     * @param result result
     * @return -1 if an input param is null, otherwise the executor's return code
     */
    public int imageProcess(Bitmap bitmap, AIProducerParameter parameter, AIProducerResult result) {
        // Only parameter and result are checked here; the bitmap is passed through as is.
        if (parameter == null || result == null) {
            Log.e(TAG, "Input param is null!");
            return -1;
        }
        return service.imageProcess(bitmap, parameter, result);
    }

    /**
     * Cancels by the input file path held in the parameter, so it must match the path used in
     * imageProcess.
     */
    public int cancelTask(AIProducerParameter parameter) {
        if (parameter == null) {
            Log.e(TAG, "Input param is null!");
            return -1;
        }
        return service.cancelTask(parameter);
    }

    public int registerListener(IAIProducerListener listener) {
        if (listener == null) {
            Log.e(TAG, "listener is null!");
            return -1;
        }
        return service.registerListener(listener);
    }

    /**
     * Stops every executor the service holds and forgets them; the service result is always 0.
     */
    public int stop() {
        return service.stop();
    }

    /**
     * Static, so it can be read without a context or a client instance.
     */
    public static String getVersion() {
        return AIProducerJniProxy.getVersion();
    }

    /**
     * Stops the service during garbage collection when stop was not called explicitly.
     */
    @Override
    protected void finalize() throws Throwable {
        if (service != null) {
            service.stop();
        }
        super.finalize();
    }
}
