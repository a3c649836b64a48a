/*
 * Manages one executor per input file for a given Android context and routes image requests to
 * them. A client id is made by joining the context's string form and the input file path. That id
 * keys a concurrent map of executors and is also written into the request parameters. imageProcess
 * creates an executor on first use of a path and reuses it after that. cancelTask removes one
 * executor and stops it, while stop does this for all executors. The listener stored by
 * registerListener is handed to each execute call.
 */
package com.huawei.hiai.aiengine.mib.aiproducer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.huawei.hiai.aiengine.mib.aiproducer.constant.AIPParamConstants;
import com.huawei.hiai.aiengine.mib.aiproducer.constant.AIProducerInputType;
import com.huawei.hiai.aiengine.mib.aiproducer.internal.executor.AIPExecutorFactory;
import com.huawei.hiai.aiengine.mib.aiproducer.internal.executor.IAIProducerExecutor;
import com.huawei.hiai.aiengine.mib.aiproducer.result.AIProducerResult;
import com.huawei.hiai.aiengine.utils.TimeRecordUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class AIProducerService {
    private static final String TAG = "AIProducerService";

    private Context context;
    /**
     * Keyed by client id, for example context string "ctx" plus path "/a.jpg" gives "ctx/a.jpg".
     * Two contexts with the same path therefore get separate executors.
     */
    private Map<String, IAIProducerExecutor> executorManager = new ConcurrentHashMap<>();
    private IAIProducerListener listener;
    /**
     * Stays empty when no context is given, so the client id is then just the file path.
     */
    private String contextId = "";

    /**
     * Leaves context null, so init and executor creation both return -1.
     */
    public AIProducerService() { }

    AIProducerService(Context context) {
        this.context = context;
        if (context != null) {
            contextId = context.toString();
        }
    }

    int init(AIProducerParameter parameter) {
        Log.d(TAG, "init enter.");
        if (context == null) {
            return -1;
        }
        // Time recording is reset here and read again when stop finishes.
        TimeRecordUtils.init();
        return 0;
    }

    int imageProcess(Bitmap bitmap, AIProducerParameter parameter, AIProducerResult result) {
        Log.d(TAG, "imageProcess enter.");

        String inputFilePath = parameter.getInputFilePath();
        AIProducerInputType inputType = parameter.getInputType();

        // Both values are required; an input type that is missing or not a known constant name
        // arrives here as null.
        if (inputType == null || inputFilePath == null) {
            Log.e(TAG, "Input param is null!");
            return -1;
        }

        // Puts the id into the caller's parameter object so the executor receives the same key
        // that cancelTask uses.
        parameter.addParam(AIPParamConstants.CLIENT_ID, contextId + inputFilePath);
        return createExecutor(inputType, inputFilePath, bitmap, parameter, result);
    }

    int cancelTask(AIProducerParameter parameter) {
        String inputFilePath = parameter.getInputFilePath();
        if (inputFilePath == null) {
            Log.e(TAG, "InputFilePath is null!");
            return -1;
        }
        String clientId = contextId + inputFilePath;

        // The executor is removed before it is stopped, so a later imageProcess with the same path
        // builds a new executor.
        IAIProducerExecutor executor = executorManager.remove(clientId);
        if (executor == null) {
            Log.e(TAG, "Cannot find AIProducerExecutor, input file is: " + inputFilePath);
            return -1;
        }
        return executor.stop();
    }

    int registerListener(IAIProducerListener listener) {
        if (listener == null) {
            Log.e(TAG, "listener is null!");
            return -1;
        }
        this.listener = listener;
        return 0;
    }

    /**
     * A failed stop is only logged. The map is cleared anyway and the method still returns 0.
     */
    int stop() {
        for (Map.Entry<String, IAIProducerExecutor> entry : executorManager.entrySet()) {
            if (entry.getValue().stop() != 0) {
                Log.w(TAG, "AIProducerExecutor stop failed. File path is : " + entry.getKey());
            }
        }

        executorManager.clear();
        TimeRecordUtils.recordTime("stop AIProducer finished.");

        return 0;
    }

    /**
     * The input type only matters when a new executor is built; an existing executor for the same
     * client id is reused whatever type is passed.
     */
    private int createExecutor(
            AIProducerInputType inputType, String inputFilePath, Bitmap bitmap,
            AIProducerParameter parameter, AIProducerResult result) {
        String clientId = contextId + inputFilePath;
        IAIProducerExecutor executor = executorManager.get(clientId);
        if (executor == null) {
            if (context == null) {
                Log.e(TAG, "Context is null!");
                return -1;
            }
            // The factory gets the application context and returns null when it has no executor
            // for the type.
            executor = AIPExecutorFactory.createExecutor(inputType, context.getApplicationContext());
            if (executor == null) {
                Log.e(TAG, "AIProducerInputType param is invalid!");
                return -1;
            }

            Log.d(TAG, "Create Executor, clientId: " + clientId);
            executorManager.put(clientId, executor);
        }

        // The listener is read at call time, so a listener registered later also reaches executors
        // that already exist.
        return executor.execute(bitmap, parameter, result, listener);
    }

    @Override
    protected void finalize() throws Throwable {
        if (executorManager != null) {
            stop();
        }
        super.finalize();
    }
}
