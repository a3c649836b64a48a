/*
 * Runs single-photo AI processing asynchronously. execute copies the caller's parameters, loads
 * the bitmap (given, or decoded from the input file), adds image size, rotation and channel
 * parameters, initialises the native engine for the ClientId, and queues an AIPPhotoProcessThread.
 * On a pool thread, that runnable picks a task type, submits the task to the same pool, waits for
 * its result, stores it in the caller's AIProducerResult and reports a status code to the
 * listener. Executor fields hold only the latest request, and each runnable snapshots them when
 * created. stop cancels pending futures, shuts the pool, stops the engine and drops request state.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.internal.executor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.huawei.hiai.aiengine.common.NamedThreadFactory;
import com.huawei.hiai.aiengine.media.ImageUtils;
import com.huawei.hiai.aiengine.mib.aiproducer.AIProducerParameter;
import com.huawei.hiai.aiengine.mib.aiproducer.IAIProducerListener;
import com.huawei.hiai.aiengine.mib.aiproducer.constant.AIProducerProcessType;
import com.huawei.hiai.aiengine.mib.aiproducer.internal.AIProducerJniProxy;
import com.huawei.hiai.aiengine.mib.aiproducer.internal.task.AIPTaskFactory;
import com.huawei.hiai.aiengine.mib.aiproducer.internal.task.AIProducerTask;
import com.huawei.hiai.aiengine.mib.aiproducer.internal.task.AIProducerTaskType;
import com.huawei.hiai.aiengine.mib.aiproducer.result.AIProducerResult;
import com.huawei.hiai.aiengine.mib.aiproducer.result.IAIResult;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class AIPPhotoExecutor implements IAIProducerExecutor {
    private static final String TAG = "AIPPhotoExecutor";

    private static final String PRODUCT_NAME = "AIP";

    private static final String THREAD_NAME = "PhotoExecutor";

    /**
     * Three core threads grow to five only once the three-slot queue is full; with five threads
     * busy and three runnables queued, AbortPolicy rejects any further submission.
     */
    private static final int DEFAULT_THREAD_POOL_SIZE = 3;

    private static final int MAX_THREAD_POOL_SIZE = 5;

    /**
     * Keep-alive in milliseconds for threads above the core count.
     */
    private static final long MAX_TASK_WAIT_TIME = 2000;

    private static final int MAX_TASK_QUEUE_LENGTH = 3;

    protected Context context;

    protected AIProducerParameter params;

    /**
     * Only stop sets this, and nothing here clears it; once true, finishing requests no longer
     * call the listener.
     */
    private AtomicBoolean isStopped = new AtomicBoolean(false);

    private ExecutorService executorService;

    private IAIProducerListener appListener;

    private AIProducerResult aipResult;

    /**
     * Latest future per task type, kept so stop can cancel in-flight work; a second request of the
     * same type replaces the earlier entry.
     */
    private Map<AIProducerTaskType, Future<IAIResult>> taskResults;

    /**
     * Package-private so the live-photo subclass can read and clear them; both describe the most
     * recent request only.
     */
    Bitmap inputImage;

    String inputFilePath;

    AIPPhotoExecutor(Context context) {
        this.context = context;
    }

    @Override
    public int execute(Bitmap inputImage, AIProducerParameter params, AIProducerResult aipResult,
            IAIProducerListener listener) {
        // Returns 0 once the request is queued and -1 for any failure, including a native init
        // error code; the listener is called later from a pool thread.
        int ret = prepareExecute(inputImage, params, aipResult, listener);
        if (ret != 0) {
            return -1;
        }
        if (executorService != null) {
            try {
                // A full pool rejects the runnable, and execute then returns -1.
                executorService.execute(new AIPPhotoProcessThread());
            } catch (RejectedExecutionException e) {
                Log.w(TAG, "ProcessThread execute rejected. Error Message: " + e.getMessage());
                return -1;
            }
        } else {
            return -1;
        }
        return 0;
    }

    @Override
    public int stop() {
        // Set first so runnables finishing during teardown skip the listener call.
        isStopped.set(true);
        if (taskResults != null) {
            for (Future<IAIResult> result : taskResults.values()) {
                if (!result.isDone()) {
                    // cancel(true) interrupts the task; a process thread waiting on it gets a
                    // CancellationException and, with isStopped already set, does not notify.
                    result.cancel(true);
                }
            }
            taskResults.clear();
        }
        if (executorService != null) {
            // shutdown lets queued runnables still run but rejects new submissions.
            executorService.shutdown();
        }
        // Must run before params is cleared, because release reads ClientId from it and returns
        // early when params is null.
        release();
        inputImage = null;
        appListener = null;
        params = null;
        aipResult = null;
        return 0;
    }

    /**
     * Stops the native engine for the current ClientId; a nonzero return is only logged.
     */
    protected void release() {
        if (params == null) {
            return;
        }
        String clientId = params.getParam("ClientId");
        if (AIProducerJniProxy.stopAIEngine(clientId) != 0) {
            Log.w(TAG, "Executor stop failed! Input file path " + clientId);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs stop when the executor is collected, so pool shutdown and engine stop also happen
        // then.
        stop();
        super.finalize();
    }

    private int prepareExecute(Bitmap inputImage, AIProducerParameter params, AIProducerResult aipResult,
            IAIProducerListener listener) {
        // Order matters: parameters are copied first so inputFilePath is known for decoding, the
        // bitmap must exist before its size is read, and the engine is initialised last with the
        // complete parameter map.
        int ret = setExecuteParam(params, aipResult, listener);
        if (ret != 0) {
            return -1;
        }
        if (inputImage != null) {
            this.inputImage = inputImage;
        } else {
            // With no bitmap passed, the image is decoded from the input file path; an unreadable
            // or missing file leaves it null and fails the request.
            this.inputImage = BitmapFactory.decodeFile(inputFilePath);
        }
        if (this.inputImage == null) {
            Log.e(TAG, "Decode image file failed, path is " + inputFilePath);
            return -1;
        }
        ret = setImageParam();
        if (ret != 0) {
            return -1;
        }
        if (taskResults == null) {
            taskResults = new ConcurrentHashMap<>();
        }
        // Pool and map are created once and reused by later execute calls.
        if (executorService == null) {
            executorService = new ThreadPoolExecutor(DEFAULT_THREAD_POOL_SIZE, MAX_THREAD_POOL_SIZE,
                    MAX_TASK_WAIT_TIME, TimeUnit.MILLISECONDS,
                    new ArrayBlockingQueue<Runnable>(MAX_TASK_QUEUE_LENGTH),
                    new NamedThreadFactory(PRODUCT_NAME, THREAD_NAME),
                    new ThreadPoolExecutor.AbortPolicy());
        }
        // The engine receives the copy with image parameters already added; its error code is
        // returned unchanged, though execute reduces it to -1.
        ret = AIProducerJniProxy.initAIEngine(this.params.getParam("ClientId"), this.params.getAllParams());
        if (ret != 0) {
            Log.e(TAG, "AIEngine init failed! ret is " + ret);
            return ret;
        }
        return 0;
    }

    protected int setExecuteParam(AIProducerParameter params, AIProducerResult aipResult,
            IAIProducerListener listener) {
        // All three are required; params is copied into a new AIProducerParameter, and a nonzero
        // result from addAllParams fails the call.
        if (params == null || aipResult == null || listener == null) {
            Log.e(TAG, "execute param is null!");
            return -1;
        }
        this.params = new AIProducerParameter();
        if (this.params.addAllParams(params) != 0) {
            Log.e(TAG, "execute param is invalid!");
            return -1;
        }
        this.appListener = listener;
        // Read from the caller's object, not from the copy.
        this.inputFilePath = params.getInputFilePath();
        this.aipResult = aipResult;
        return 0;
    }

    private int setImageParam() {
        int width = inputImage.getWidth();
        int height = inputImage.getHeight();
        // Rotation is read from inputFilePath even when the caller passed a bitmap.
        int angle = ImageUtils.getImageRotation(inputFilePath);
        int channel = ImageUtils.getBitmapBytesEachPixel(inputImage);
        // A channel count of -1 fails the request before any image parameter is added.
        if (channel == -1) {
            Log.e(TAG, "Get bitmap channel param failed!");
            return -1;
        }
        Log.d(TAG, "Input image width " + width + ", height " + height);
        // For example, a 4000x3000 bitmap adds originalWidth 4000 and originalHeight 3000.
        params.addParam("originalWidth", Integer.toString(width));
        params.addParam("originalHeight", Integer.toString(height));
        params.addParam("originalAngle", Integer.toString(angle));
        params.addParam("originalChannel", Integer.toString(channel));
        return 0;
    }

    /**
     * Only AUTO_OPTIMIZE and REFLECTION_REMOVE map to tasks here; other types log a warning and
     * yield null, so no task is submitted. Subclasses may also add parameters to params.
     */
    protected AIProducerTaskType getTaskType(AIProducerProcessType processType, AIProducerParameter params) {
        if (processType == null) {
            return null;
        }
        AIProducerTaskType taskType;
        switch (processType) {
            case AUTO_OPTIMIZE:
                taskType = AIProducerTaskType.PHOTO_SMART_PROCESS_TASK;
                break;
            case REFLECTION_REMOVE:
                taskType = AIProducerTaskType.REFLECTION_REMOVE_TASK;
                break;
            default:
                taskType = null;
                Log.w(TAG, "AIProducerProcessType is invalid! Type is " + processType.name());
                break;
        }
        return taskType;
    }

    private Future<IAIResult> submitTask(AIProducerTaskType taskType, Bitmap image,
            AIProducerParameter taskParams) {
        // Returns null when there is no pool, the type is null, the factory builds no task, or the
        // pool rejects it; the caller treats null as failure.
        if (executorService == null || taskType == null) {
            return null;
        }
        // The task runs on the same pool as the process thread, so each request takes two pool
        // slots, one waiting on the other.
        AIProducerTask task = AIPTaskFactory.createTask(taskType, image, taskParams);
        if (task == null) {
            return null;
        }
        Future<IAIResult> taskResult = null;
        try {
            taskResult = executorService.submit(task);
            // Recorded only after a successful submit.
            taskResults.put(taskType, taskResult);
        } catch (RejectedExecutionException e) {
            Log.w(TAG, "Task submit failed, task type: " + task.getType().name() + ". Error Message: " + e.getMessage());
        }
        return taskResult;
    }

    private void notifyAppResult(int ret, AIProducerResult aipResult, IAIProducerListener listener) {
        if (listener != null) {
            Log.d(TAG, "Notify App result.");
            listener.onProcessDone(ret, aipResult);
        }
    }

    /**
     * Its fields copy the executor's request state when constructed inside execute, so each run
     * keeps its own request even if execute is called again meanwhile.
     */
    protected class AIPPhotoProcessThread implements Runnable {
        private final AIProducerParameter params = AIPPhotoExecutor.this.params;

        private final Bitmap inputImage = AIPPhotoExecutor.this.inputImage;

        private final AIProducerResult aipResult = AIPPhotoExecutor.this.aipResult;

        private final IAIProducerListener appListener = AIPPhotoExecutor.this.appListener;

        @Override
        public void run() {
            // getTaskType may add flags to params, so it must run before submitTask hands params
            // to the task.
            AIProducerTaskType taskType = getTaskType(params.getProcessType(), params);
            Future<IAIResult> taskResult = submitTask(taskType, inputImage, params);
            getResultAndNotify(taskType, taskResult);
            // Drops this request's future and bitmap after it ends, so stop() only has to cancel
            // in-flight work.
            if (taskType != null && taskResults.get(taskType) == taskResult) {
                // Removed only if the map still holds this run's future, not one from a newer
                // request of the same type.
                taskResults.remove(taskType);
            }
            // Cleared only if no newer request has replaced the bitmap.
            if (AIPPhotoExecutor.this.inputImage == inputImage) {
                AIPPhotoExecutor.this.inputImage = null;
            }
        }

        private void getResultAndNotify(AIProducerTaskType taskType, Future<IAIResult> taskResult) {
            // A missing type or future ends the request without any listener call.
            if (taskType == null || taskResult == null) {
                Log.e(TAG, "Task result future is null!");
                return;
            }
            // Stays -1 unless a result was obtained and added, so a timeout, cancellation or
            // rejected result all report -1.
            int ret = -1;
            try {
                if (taskResult.isCancelled()) {
                    Log.w(TAG, "Task result future is cancelled.");
                } else {
                    // Waits at most 10,000 ms; a timeout does not cancel the task.
                    IAIResult result = taskResult.get(10000, TimeUnit.MILLISECONDS);
                    if (aipResult != null) {
                        if (aipResult.addResult(result) != 0) {
                            Log.e(TAG, "Photo smart process result is null!");
                        } else {
                            ret = 0;
                        }
                    }
                }
            } catch (ExecutionException | InterruptedException | TimeoutException | CancellationException e) {
                Log.w(TAG, "AIProducer get result failed! Message: " + e.getMessage());
            } finally {
                // Runs on success and on failure alike, except after stop.
                if (!isStopped.get()) {
                    notifyAppResult(ret, aipResult, appListener);
                }
            }
        }
    }
}
