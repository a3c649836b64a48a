/*
 * Removes passers-by from a video or live-photo file in two native rounds, driven from one
 * blocking call(). process() may first run a best-moment task to decode the video, then registers
 * a listener and asks native code for a feasibility analysis. A native notify callback then fills
 * frameIndexList and may set imageFusionFlag. Only when that flag is set are the chosen frames
 * decoded into dataList and sent back for image fusion. The done callback for that round turns the
 * returned pixels into a rotated bitmap. Two one-shot latches hand control between the native
 * callback thread and the task thread.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.internal.task;

import android.graphics.Bitmap;
import android.util.Log;

import com.huawei.hiai.aiengine.media.ImageUtils;
import com.huawei.hiai.aiengine.media.LivePhotoUtils;
import com.huawei.hiai.aiengine.media.VideoDecoder;
import com.huawei.hiai.aiengine.mib.aiproducer.AIProducerParameter;
import com.huawei.hiai.aiengine.mib.aiproducer.constant.AIProducerProcessType;
import com.huawei.hiai.aiengine.mib.aiproducer.internal.AIProducerJniProxy;
import com.huawei.hiai.aiengine.mib.aiproducer.internal.IAIPTaskListener;
import com.huawei.hiai.aiengine.mib.aiproducer.result.IAIResult;
import com.huawei.hiai.aiengine.mib.aiproducer.result.PasserbyRemoveResult;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PasserbyRemoveTask extends AIPVideoTask {
    private static final String TAG = "PasserbyRemoveTask";

    /**
     * Counted down by onProcessDone after the fusion round; waitFusionDone waits on it for at most
     * 10 seconds.
     */
    private final CountDownLatch callbackLatch = new CountDownLatch(1);

    /**
     * Counted down by onNotifyPasserbyRemoveInfo for valid and invalid info alike, so the
     * unbounded await after the first native call returns once that callback arrives.
     */
    private final CountDownLatch notifyLatch = new CountDownLatch(1);

    private PasserbyRemoveResult result;

    /**
     * Frames handed to native code: still empty on the feasibility call, and filled by decodeVideo
     * only before the fusion call.
     */
    private List<byte[]> dataList = new ArrayList<>();

    /**
     * Frame numbers to decode: the ones native code reports plus InputFrameIndex. Duplicates do no
     * harm because decodeVideo checks membership once per frame.
     */
    private List<Integer> frameIndexList = new ArrayList<>();

    /**
     * Set only when native code reports BACKGROUND info; while false, process() returns after the
     * analysis round with just a result code.
     */
    private boolean imageFusionFlag = false;

    private VideoDecoder decoder;

    PasserbyRemoveTask(Object input, AIProducerParameter param) {
        super(input, param);
    }

    @Override
    public AIProducerTaskType getType() {
        return AIProducerTaskType.PASSERBY_REMOVE_TASK;
    }

    @Override
    public IAIResult call() throws Exception {
        // Exceptions from process(), such as a non-numeric InputFrameIndex or one thrown by the
        // best-moment task, propagate out of call().
        process();
        stop();
        // Null when process() returned before any callback ran; otherwise the last result the
        // listener stored, with its code and, after a successful fusion, the bitmap.
        return result;
    }

    private void process() throws Exception {
        if (param == null) {
            Log.e(TAG, "Input param is null!");
            return;
        }

        // since passerby remove get data src from file, input should be null;
        input = null;

        String clientId = param.getParam("ClientId");
        String inputFrameIndex = param.getParam("InputFrameIndex");
        if (clientId == null || inputFrameIndex == null) {
            Log.e(TAG, "Input param is invalid!");
            return;
        }
        String inputFilePath = param.getInputFilePath();
        // An absent value, or anything but "true" in any letter case, means the video still needs
        // decoding, so the best-moment task runs first.
        boolean isImgPost = Boolean.parseBoolean(param.getParam("isVideoDecoded"));
        if(!isImgPost){
            // The process type is switched for the nested task and set back to PASSERBY_REMOVE
            // afterwards, because createProcessParam sends its ordinal to native code.
            param.setProcessType(AIProducerProcessType.BESTMOMENT);
            AIProducerTask bestMomentTask = AIPTaskFactory.createTask(AIProducerTaskType.BESTMOMENT_TASK, input, param);
            if (bestMomentTask == null) {
                Log.e(TAG, "Video decode failed!");
                return;
            }
            // Runs synchronously on this thread, and its returned result is discarded.
            bestMomentTask.call();
            param.setProcessType(AIProducerProcessType.PASSERBY_REMOVE);
        }

        // Registered before the first native call so that callbacks for this clientId and task
        // name reach this task's listener.
        int ret = AIProducerJniProxy
                .registerListener(clientId, AIProducerTaskType.PASSERBY_REMOVE_TASK.name(),
                        new PasserbyRemoveTaskListener());
        if (ret != 0) {
            Log.e(TAG, "Register jni listener failed!");
            return;
        }
        // The decoder supplies width, height and rotation to createProcessParam, so it must be set
        // up before the map is built.
        ret = initDecoder(inputFilePath);
        if (ret != 0) {
            Log.e(TAG, "VideoDecoder init failed!");
            return;
        }
        Map<String, String> map = createProcessParam();
        ret = AIProducerJniProxy.passerbyRemoveProcess(clientId, dataList, map);
        if (ret != 0) {
            Log.e(TAG, "JNI process failed! ret: " + ret);
            return;
        }
        // No timeout here: the thread waits until the notify callback counts the latch down.
        notifyLatch.await();
        if (!imageFusionFlag) {
            Log.d(TAG, "PassbyRemove imageFusion skip.");
            return;
        }

        // Adds the user's chosen frame to the reported ones, which also keeps the list non-empty
        // for Collections.max in decodeVideo.
        frameIndexList.add(Integer.valueOf(inputFrameIndex));
        decodeVideo();
        // Reuses the analysis map, so only the stage value changes, from FEASIBILITY_ANALYSIS (1)
        // to IMAGE_FUSION (2).
        map.put("PasserbyRemoveProcessStage", Integer.toString(PasserbyRemoveProcessStage.IMAGE_FUSION.ordinal()));
        ret = AIProducerJniProxy.passerbyRemoveProcess(clientId, dataList, map);
        if (ret != 0) {
            Log.e(TAG, "JNI process failed! ret: " + ret);
            return;
        }
        waitFusionDone();
    }

    /**
     * Creates and initialises the decoder once, passing the offset LivePhotoUtils reports for the
     * file. Later calls return 0 without re-initialising; a non-zero init result stops process().
     */
    private int initDecoder(String file) {
        if (decoder == null) {
            decoder = new VideoDecoder();
            return decoder.init(file, LivePhotoUtils.getVideoOffset(file));
        }
        return 0;
    }

    private Map<String, String> createProcessParam() {
        Map<String, String> map = new HashMap<>();
        map.put("inputType", Integer.toString(param.getInputType().ordinal()));
        map.put("processType", Integer.toString(param.getProcessType().ordinal()));
        map.put("InputFrameIndex", param.getParam("InputFrameIndex"));
        // Stage and type values are enum ordinals, so reordering those enum constants changes the
        // numbers native code receives.
        map.put("PasserbyRemoveProcessStage", Integer.toString(PasserbyRemoveProcessStage.FEASIBILITY_ANALYSIS.ordinal()));
        map.put("videoWidth", Integer.toString(decoder.getVideoWidth()));
        map.put("videoHeight", Integer.toString(decoder.getVideoHeight()));
        map.put("videoAngle", Integer.toString(decoder.getVideoRotation()));
        // passerby can only used in I420.
        map.put("videoChannel", Integer.toString(3));
        return map;
    }

    private void decodeVideo() {
        if (decoder == null) {
            return;
        }
        // Frames from index 40 onward are never decoded, so a reported index of 40 or more yields
        // no data.
        int maxCount = 40;
        int totalFrameCount = Math.min(decoder.getFrameCount(), maxCount);
        int maxFrameIndex = Collections.max(frameIndexList) + 1;
        // Decodes only up to the highest wanted frame. Example: wanted {3, 12} in a 30-frame file
        // gives totalFrameCount 30, maxFrameIndex 13 and decodeNum 13, so frames 0 to 12 are
        // decoded and frames 3 and 12 are kept.
        int decodeNum = maxFrameIndex <= totalFrameCount ? maxFrameIndex : totalFrameCount;
        decoder.decodeVideo(decodeNum, VideoDecoder.OutputFormat.I420, new VideoDecoder.Callback() {
            // Counts onFrameDone calls, so a frame's index is its position in the decode order.
            int count = 0;
            @Override
            public void onFrameDone(byte[] data, VideoDecoder.OutputFormat format) {
                if (frameIndexList.contains(count) && data != null) {
                    // Frames enter dataList in decode order, not in frameIndexList order; a null
                    // frame is skipped, which shortens the list.
                    dataList.add(data);
                }
                ++count;
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "PasserbyRemove decode frame data finished.");
            }
        });
    }

    private void waitFusionDone() {
        try {
            // A timeout is only logged; call() then returns whatever result holds, possibly only
            // the code from the notify callback.
            if (!callbackLatch.await(10000L, TimeUnit.MILLISECONDS)) {
                Log.e(TAG, "Process timeout!");
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "Task process interrupted. Exception message: " + e.getMessage());
            Thread.currentThread().interrupt();
        }
    }

    @Override
    protected String getProductName() {
        return "AIProducer";
    }

    @Override
    protected String getTaskName() {
        return "PasserbyRemove";
    }

    /**
     * Native code sends the info type as an ordinal: 0 is INTRUDER and 1 is BACKGROUND.
     */
    private enum PasserbyRemoveInfoType {
        INTRUDER,
        BACKGROUND;

        /**
         * Returns null for any ordinal other than 0 or 1, and the notify callback treats that as
         * invalid.
         */
        static PasserbyRemoveInfoType createFromOrdinal(int ordinal) {
            for (PasserbyRemoveInfoType type : values()) {
                if (ordinal == type.ordinal()) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Sent as ordinals under PasserbyRemoveProcessStage in the process map; this class never sends
     * PERSON_DETECTION (0).
     */
    enum PasserbyRemoveProcessStage {
        PERSON_DETECTION,
        FEASIBILITY_ANALYSIS,
        IMAGE_FUSION
    }

    private class PasserbyRemoveTaskListener implements IAIPTaskListener {
        @Override
        public void onProcessDone(Object context, Object data, int ret) {
            Log.i(TAG, "onProcessDone Enter. Process result: " + ret);
            // The code is recorded before validation, so even a failed round leaves its ret in
            // result.
            setResultCode(ret);

            if (checkParam(context, ret) != 0) {
                // Counting down on failure lets waitFusionDone return at once instead of waiting
                // the full 10 seconds.
                callbackLatch.countDown();
                return;
            }
            convertResult((Map<String, String>) context, data);
            callbackLatch.countDown();
        }

        // Called from native code.
        private void onNotifyPasserbyRemoveInfo(int ret, int infoType, int[] frameIndexList) {
            Log.i(TAG, "onNotifyPasserbyRemoveInfo Enter. Process status: " + ret);
            setResultCode(ret);
            PasserbyRemoveInfoType type = PasserbyRemoveInfoType.createFromOrdinal(infoType);
            // An invalid notification still releases notifyLatch, and imageFusionFlag stays false,
            // so process() ends after the analysis round.
            if (ret != 0 || type == null || frameIndexList == null) {
                Log.w(TAG, "PasserbyRemoveInfo is invalid. infoType: " + infoType);
                notifyLatch.countDown();
                return;
            }
            for (int index : frameIndexList) {
                PasserbyRemoveTask.this.frameIndexList.add(index);
            }
            // INTRUDER indices are still stored, but only BACKGROUND turns on the fusion round.
            if (type == PasserbyRemoveInfoType.BACKGROUND) {
                imageFusionFlag = true;
            }
            notifyLatch.countDown();
        }

        private void setResultCode(int ret) {
            // A new object each time, so a late callback leaves an already returned result alone.
            PasserbyRemoveResult codeResult = new PasserbyRemoveResult(result == null ? null : result.getResult());
            codeResult.setResultCode(ret);
            result = codeResult;
        }

        private void convertResult(Map<String, String> context, Object data) {
            if (data == null) {
                Log.e(TAG, "PasserbyRemove result is null!");
                return;
            }
            if (!(data instanceof byte[])) {
                Log.e(TAG, "PasserbyRemove result is invalid!");
                return;
            }
            // Dimensions come from the callback context, not the decoder. copyPixelsFromBuffer
            // throws if the array holds fewer than width × height × 4 bytes, for example 8,294,400
            // bytes for 1920×1080.
            String widthStr = context.get("imageWidth");
            String heightStr = context.get("imageHeight");
            if (widthStr == null || heightStr == null) {
                Log.e(TAG, "PasserbyRemove image param is null!");
                return;
            }
            int width = Integer.parseInt(widthStr);
            int height = Integer.parseInt(heightStr);
            // The output is turned by the video's rotation, with scale arguments of 1.0 passed to
            // convertBitmap.
            int angle = decoder.getVideoRotation();
            byte[] resultArray = (byte[]) data;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(resultArray));
            Bitmap convertedBitmap = ImageUtils.convertBitmap(bitmap, angle, 1.0F, 1.0F);
            // onProcessDone only gets here with ret 0, the new result's default code.
            result = new PasserbyRemoveResult(convertedBitmap);
            bitmap.recycle();
        }

        /**
         * Returns -1 for a non-zero ret or a context that isn't a Map; 0 lets onProcessDone cast
         * the context.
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
    }
}
