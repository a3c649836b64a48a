/*
 * Chooses the executor for an input kind: single images get the photo executor, and live photos
 * get the live-photo executor, which extends it with video-related task types.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.internal.executor;

import android.content.Context;

import com.huawei.hiai.aiengine.mib.aiproducer.constant.AIProducerInputType;

public class AIPExecutorFactory {
    public static IAIProducerExecutor createExecutor(AIProducerInputType inputType, Context context) {
        IAIProducerExecutor executor;
        switch (inputType) {
            case SINGLE_IMAGE:
                executor = new AIPPhotoExecutor(context);
                break;
            case LIVEPHOTO:
                executor = new AIPLivephotoExecutor(context);
                break;
            // Any other input type yields null, so callers must check the result before use.
            default:
                executor = null;
                break;
        }
        return executor;
    }
}
