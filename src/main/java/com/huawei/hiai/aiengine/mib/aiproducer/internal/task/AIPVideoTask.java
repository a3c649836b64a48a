/*
 * Decodes a video into frames on one pool thread and hands them through a small bounded queue to a
 * second thread, which sends each frame to native processing through JNI along with the video's
 * size, rotation and the task parameters. run() opens the decoder, caps the frame count at
 * DECODE_COUNT_MAX, then builds the queue and a new executor before starting the producer and the
 * consumer. The consumer stops when it reaches the capped count, when the producer pushes the
 * END_OF_FRAMES marker, or when it is interrupted. It then clears isRunning and releases
 * decodeDownLatch. stop() interrupts both threads, empties the queue and drops the task's
 * references.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.internal.task;

import android.util.Log;

import com.huawei.hiai.aiengine.common.NamedThreadFactory;
import com.huawei.hiai.aiengine.media.VideoDecoder;
import com.huawei.hiai.aiengine.mib.aiproducer.AIProducerParameter;
import com.huawei.hiai.aiengine.mib.aiproducer.internal.AIProducerJniProxy;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AIPVideoTask extends AIProducerTask {
    /**
     * Upper bound on frames handled per run; a 120-frame video is cut to 40, while a 25-frame
     * video keeps all 25.
     */
    protected static final int DECODE_COUNT_MAX = 40;
    private static final String TAG = "AIPVideoTask";
    /**
     * End marker that the consumer compares by identity, so only this array ends the loop and no
     * other empty array does.
     */
    private static final byte[] END_OF_FRAMES = new byte[0];
    /**
     * Released once, when the consumer loop ends or decoder init fails. A CountDownLatch cannot be
     * reset, so it only signals the first run of an instance.
     */
    protected CountDownLatch decodeDownLatch = new CountDownLatch(1);
    /**
     * Replaced on every run(); both runnables return at once when it is still null.
     */
    protected VideoDecoder decoder;
    protected ExecutorService executorService;
    /**
     * Keeps run() from starting twice. Cleared by the consumer when it exits, on decoder init
     * failure and by stop().
     */
    protected AtomicBoolean isRunning = new AtomicBoolean(false);
    /**
     * Bounded by getDataQueueSize(), so the producer blocks in put() whenever the consumer falls
     * behind.
     */
    protected ArrayBlockingQueue<byte[]> queue;
    /**
     * Set in run() before either thread starts, and read by both of them as the target frame
     * count.
     */
    private AtomicInteger decodeCount = new AtomicInteger(0);

    public AIPVideoTask(Object input, AIProducerParameter parameter) {
        super(input, parameter);
    }

    /**
     * Asks the decoder for decodeCount frames in I420 format and puts each one into the queue as
     * it arrives.
     */
    protected Runnable createProducer() {
        return new Runnable() {
            @Override
            public void run() {
                if (AIPVideoTask.this.decoder == null) {
                    return;
                }
                AIPVideoTask.this.decoder.decodeVideo(AIPVideoTask.this.decodeCount.get(), VideoDecoder.OutputFormat.I420, new VideoDecoder.Callback() {
                    int count = 0;

                    @Override
                    public void onFrameDone(byte[] frame, VideoDecoder.OutputFormat outputFormat) {
                        try {
                            AIPVideoTask.this.queue.put(frame);
                            this.count++;
                        } catch (InterruptedException e) {
                            Log.e("AIPVideoTask", "Decode thread is interrupted: " + e.getMessage());
                            // Restores the interrupt flag that put() cleared, so the decode thread
                            // can still see it.
                            Thread.currentThread().interrupt();
                        }
                    }

                    @Override
                    public void onFinish() {
                        Log.d("AIPVideoTask", "Decode video onFinish, frame count is " + this.count);
                        // When the decoder delivers fewer frames than expected, the marker wakes
                        // the consumer, which would otherwise block in take() forever. For
                        // example, with a target of 40 and only 37 frames, the marker follows
                        // frame 37. With all 40 frames no marker is sent, because the consumer
                        // stops by count.
                        if (this.count < AIPVideoTask.this.decodeCount.get()) {
                            try {
                                AIPVideoTask.this.queue.put(END_OF_FRAMES);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * Builds the parameter map once, then processes frames in order, numbering them from 0.
     */
    protected Runnable createConsumer() {
        return new Runnable() {
            @Override
            public void run() {
                if (AIPVideoTask.this.decoder == null) {
                    return;
                }
                // The ClientId value goes to JNI as its own argument on every frame.
                String param = AIPVideoTask.this.param.getParam("ClientId");
                // Work on a copy so the per-frame entries do not leak into the shared parameter
                Map<String, String> allParams = new HashMap<>(AIPVideoTask.this.param.getAllParams());
                allParams.put("inputType", Integer.toString(AIPVideoTask.this.param.getInputType().ordinal()));
                allParams.put("processType", Integer.toString(AIPVideoTask.this.param.getProcessType().ordinal()));
                allParams.put("videoWidth", Integer.toString(AIPVideoTask.this.decoder.getVideoWidth()));
                allParams.put("videoHeight", Integer.toString(AIPVideoTask.this.decoder.getVideoHeight()));
                allParams.put("videoAngle", Integer.toString(AIPVideoTask.this.decoder.getVideoRotation()));
                allParams.put("videoChannel", Integer.toString(3));
                int i = 0;
                // Ends after decodeCount frames, when the decoder finishes early, or on
                // interruption. With a decodeCount of 0 it ends before any take().
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        // The count is checked before take(), so the loop never waits for a frame
                        // past the target.
                        if (AIPVideoTask.this.decodeCount.get() == i) {
                            Log.d("AIPVideoTask", "Process breaked. count is " + i + ", decodeCount is " + AIPVideoTask.this.decodeCount.get());
                            break;
                        }
                        byte[] frame = AIPVideoTask.this.queue.take();
                        if (frame == END_OF_FRAMES) {
                            break;
                        }
                        allParams.put("frameNumber", Integer.toString(i));
                        int nextIndex = i + 1;
                        // With a target of 40, only frame 39 gets isLastFrame 1.
                        allParams.put("isLastFrame", Integer.toString(nextIndex == AIPVideoTask.this.decodeCount.get() ? 1 : 0));
                        int videoFrameProcess = AIProducerJniProxy.videoFrameProcess(param, frame, allParams);
                        // A failed frame is only logged, and the loop moves on to the next frame.
                        if (videoFrameProcess != 0) {
                            Log.e("AIPVideoTask", "JNI process failed! ret: " + videoFrameProcess);
                        }
                    } catch (InterruptedException e) {
                        Log.e("AIPVideoTask", "Process thread is interrupted: " + e.getMessage());
                        // Setting the flag again makes the while condition end the loop; i is
                        // still incremented once more on the way out.
                        Thread.currentThread().interrupt();
                    }
                    i++;
                }
                // The flag is cleared before the latch is released, so a waiter that wakes up
                // already sees the task as idle.
                AIPVideoTask.this.isRunning.set(false);
                AIPVideoTask.this.decodeDownLatch.countDown();
                Log.d("AIPVideoTask", "Process thread  finished.");
            }
        };
    }

    /**
     * Only one run can be active at a time. On decoder init failure the flag is cleared and the
     * latch released, so anything waiting on it does not hang.
     */
    protected void run(String filePath, long offset) {
        if (this.isRunning.getAndSet(true)) {
            return;
        }
        this.decoder = new VideoDecoder();
        if (this.decoder.init(filePath, offset) != 0) {
            Log.e("AIPVideoTask", "VideoDecoder init failed!");
            this.isRunning.set(false);
            this.decodeDownLatch.countDown();
            return;
        }
        // Capped at DECODE_COUNT_MAX; a frame count of 0 gives a target of 0, and the consumer
        // then exits before any take().
        this.decodeCount.set(Math.min(this.decoder.getFrameCount(), DECODE_COUNT_MAX));
        this.queue = new ArrayBlockingQueue<>(getDataQueueSize());
        // An executor left from an earlier run is shut down before it is replaced.
        if (this.executorService != null) {
            this.executorService.shutdown();
        }
        // Three core threads cover the two tasks submitted below; AbortPolicy rejects any work
        // beyond five threads plus three queued tasks.
        this.executorService = new ThreadPoolExecutor(3, 5, 2000L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue(3), new NamedThreadFactory(getProductName(), getTaskName()), new ThreadPoolExecutor.AbortPolicy());
        this.executorService.execute(createProducer());
        this.executorService.execute(createConsumer());
    }

    @Override
    protected void stop() {
        // shutdownNow() interrupts the blocked put() and take() calls; clearing the queue drops
        // frames that were never processed; super.stop() then nulls input and param.
        ExecutorService executorService = this.executorService;
        if (executorService != null) {
            executorService.shutdownNow();
        }
        ArrayBlockingQueue<byte[]> arrayBlockingQueue = this.queue;
        if (arrayBlockingQueue != null) {
            arrayBlockingQueue.clear();
        }
        this.isRunning.set(false);
        super.stop();
    }

    /**
     * Default queue capacity of 3 frames; subclasses can override it to buffer more or fewer
     * frames.
     */
    protected int getDataQueueSize() {
        return 3;
    }

    protected abstract String getProductName();

    protected abstract String getTaskName();
}
