/*
 * Extends the photo executor for live photos. The first parameter setup looks for a stored
 * best-moment JSON file named after the input file. Task selection adds best-moment and passer-by
 * removal, and passes flags telling tasks whether the photo was already processed and whether
 * video was already decoded. Both flags live on the executor and persist across requests.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.internal.executor;

import android.content.Context;
import android.util.Log;

import com.huawei.hiai.aiengine.mib.aiproducer.AIProducerParameter;
import com.huawei.hiai.aiengine.mib.aiproducer.IAIProducerListener;
import com.huawei.hiai.aiengine.mib.aiproducer.constant.AIProducerProcessType;
import com.huawei.hiai.aiengine.mib.aiproducer.internal.task.AIProducerTaskType;
import com.huawei.hiai.aiengine.mib.aiproducer.result.AIProducerResult;

import java.io.File;

public class AIPLivephotoExecutor extends AIPPhotoExecutor {
    private static final String TAG = "AIPLivephotoExecutor";

    /**
     * True when the stored JSON result for the input file existed at the first setup.
     */
    private boolean isPhotoProcessed = false;

    /**
     * Set by the first video-decoding request and never cleared.
     */
    private boolean isVideoDecoded = false;

    AIPLivephotoExecutor(Context context) {
        super(context);
    }

    @Override
    protected int setExecuteParam(AIProducerParameter params, AIProducerResult aipResult,
            IAIProducerListener listener) {
        // Runs only while inputFilePath is still null, and it must precede super so that the
        // PhotoResultPath it adds is included in the copied parameters.
        if (inputFilePath == null) {
            isPhotoProcessed = checkProcessed(params);
        }
        return super.setExecuteParam(params, aipResult, listener);
    }

    private boolean checkProcessed(AIProducerParameter params) {
        if (context == null || params == null || params.getInputFilePath() == null) {
            return false;
        }
        String inputFilePath = params.getInputFilePath();
        int filePathEndIndex = inputFilePath.lastIndexOf(File.separator);
        int fileNameEndIndex = inputFilePath.lastIndexOf(".");
        // Needs a dot after the last separator; for example /dcim/a.b/img returns false because
        // its dot comes before the final slash.
        if (filePathEndIndex == -1 || fileNameEndIndex == -1 || fileNameEndIndex <= filePathEndIndex) {
            return false;
        }
        String fileName = inputFilePath.substring(filePathEndIndex + 1, fileNameEndIndex);
        // For /sdcard/DCIM/IMG_1.jpg the expected file is filesDir/aiproducer/IMG_1.json, and the
        // path is recorded in params even when the file does not exist.
        String bestMomentJsonFilePath = context.getFilesDir() + File.separator + "aiproducer"
                + File.separator + fileName + ".json";
        params.addParam("PhotoResultPath", bestMomentJsonFilePath);
        File jsonFile = new File(bestMomentJsonFilePath);
        return jsonFile.exists();
    }

    @Override
    protected AIProducerTaskType getTaskType(AIProducerProcessType processType, AIProducerParameter params) {
        if (processType == null) {
            return null;
        }
        AIProducerTaskType taskType;
        switch (processType) {
            case AUTO_OPTIMIZE:
                // Passes the state from before this call and then marks video as decoded, so only
                // the first such request sees false.
                params.addParam("isVideoDecoded", Boolean.toString(isVideoDecoded));
                isVideoDecoded = true;
                taskType = AIProducerTaskType.LIVEPHOTO_SMART_PROCESS_TASK;
                break;
            case REFLECTION_REMOVE:
                taskType = AIProducerTaskType.REFLECTION_REMOVE_TASK;
                break;
            case BESTMOMENT:
                // When the photo has no stored result, this request is taken to decode video, so
                // later requests receive isVideoDecoded true.
                params.addParam("isPhotoProcessed", Boolean.toString(isPhotoProcessed));
                if (!isPhotoProcessed) {
                    isVideoDecoded = true;
                }
                taskType = AIProducerTaskType.BESTMOMENT_TASK;
                break;
            case PASSERBY_REMOVE:
                // The passer-by task reads the file and drops its bitmap itself; this drops the
                // executor's.
                inputImage = null;
                params.addParam("isVideoDecoded", Boolean.toString(isVideoDecoded));
                isVideoDecoded = true;
                taskType = AIProducerTaskType.PASSERBY_REMOVE_TASK;
                break;
            default:
                taskType = null;
                Log.w(TAG, "AIProducerProcessType is invalid! Type is " + processType.name());
                break;
        }
        return taskType;
    }
}
