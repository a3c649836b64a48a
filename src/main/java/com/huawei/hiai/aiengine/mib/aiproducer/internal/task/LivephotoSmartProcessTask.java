/*
 * Runs smart processing of a live photo. It opens the video with a separate decoder only to read
 * its width, height and rotation, and makes sure the best-moment decode has run once on this
 * parameter. It then runs PhotoSmartProcessTask, with those values and the feasibility-analysis
 * stage stored in the shared parameter. If that task reports a passerby-remove result,
 * PasserbyRemoveTask runs and its result is returned instead. Each subtask shares and changes the
 * same AIProducerParameter, so the process type is set before every call.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.internal.task;

import android.util.Log;

import com.huawei.hiai.aiengine.media.LivePhotoUtils;
import com.huawei.hiai.aiengine.media.VideoDecoder;
import com.huawei.hiai.aiengine.mib.aiproducer.AIProducerParameter;
import com.huawei.hiai.aiengine.mib.aiproducer.constant.AIProducerProcessType;
import com.huawei.hiai.aiengine.mib.aiproducer.constant.AIProducerResultType;
import com.huawei.hiai.aiengine.mib.aiproducer.result.IAIResult;

public class LivephotoSmartProcessTask extends AIPVideoTask {
    private static final String TAG = "LivephotoSmartProcessTask";

    LivephotoSmartProcessTask(Object input, AIProducerParameter parameter) {
        super(input, parameter);
    }

    @Override
    public AIProducerTaskType getType() {
        return AIProducerTaskType.LIVEPHOTO_SMART_PROCESS_TASK;
    }

    @Override
    public IAIResult call() throws Exception {
        IAIResult result = process();
        stop();
        return result;
    }

    /**
     * Returns null when input or param is missing, when the decoder fails to open, or when a
     * subtask cannot be created.
     */
    private IAIResult process() throws Exception {
        if (this.input == null || this.param == null) {
            Log.e(TAG, "Input data is null!");
            return null;
        }
        String inputFilePath = this.param.getInputFilePath();
        VideoDecoder decoder = new VideoDecoder();
        if (decoder.init(inputFilePath, LivePhotoUtils.getVideoOffset(inputFilePath)) != 0) {
            Log.e(TAG, "VideoDecoder init failed!");
            return null;
        }
        // Decode the video once through the best moment task before smart processing
        if (!Boolean.parseBoolean(this.param.getParam("isVideoDecoded"))) {
            this.param.setProcessType(AIProducerProcessType.BESTMOMENT);
            AIProducerTask bestMomentTask = AIPTaskFactory.createTask(AIProducerTaskType.BESTMOMENT_TASK, this.input, this.param);
            if (bestMomentTask == null) {
                Log.e(TAG, "Video decode failed!");
                return null;
            }
            // This task's stop() clears only its own fields, so this.param is still usable
            // afterwards.
            bestMomentTask.call();
            this.param.setProcessType(AIProducerProcessType.AUTO_OPTIMIZE);
            // Marking the video as decoded makes later runs on the same parameter skip this step.
            this.param.addParam("isVideoDecoded", Boolean.toString(true));
        }
        // The stage is stored as its ordinal, written out as a string.
        this.param.addParam("PasserbyRemoveProcessStage",
                Integer.toString(PasserbyRemoveTask.PasserbyRemoveProcessStage.FEASIBILITY_ANALYSIS.ordinal()));
        this.param.addParam("videoWidth", Integer.toString(decoder.getVideoWidth()));
        this.param.addParam("videoHeight", Integer.toString(decoder.getVideoHeight()));
        this.param.addParam("videoAngle", Integer.toString(decoder.getVideoRotation()));
        AIProducerTask photoTask = AIPTaskFactory.createTask(AIProducerTaskType.PHOTO_SMART_PROCESS_TASK, this.input, this.param);
        if (photoTask == null) {
            Log.e(TAG, "PhotoSmartProcessTask create failed!");
            return null;
        }
        IAIResult result = photoTask.call();
        if (result == null) {
            return null;
        }
        // A passerby-remove result from the photo task is replaced by the result of the actual
        // removal.
        if (result.getResultType() == AIProducerResultType.PASSERBY_REMOVE) {
            return passerbyRemove();
        }
        return result;
    }

    private IAIResult passerbyRemove() throws Exception {
        // The process type is switched before creation so the removal task sees it in the shared
        // parameter.
        this.param.setProcessType(AIProducerProcessType.PASSERBY_REMOVE);
        AIProducerTask task = AIPTaskFactory.createTask(AIProducerTaskType.PASSERBY_REMOVE_TASK, this.input, this.param);
        if (task != null) {
            return task.call();
        }
        Log.e(TAG, "PasserbyRemoveTask create failed!");
        return null;
    }

    @Override
    protected String getProductName() {
        return "AIP";
    }

    @Override
    protected String getTaskName() {
        return "SmartProcess";
    }
}
