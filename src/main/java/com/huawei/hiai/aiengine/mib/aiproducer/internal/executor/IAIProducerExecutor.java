/*
 * Contract shared by the photo and live-photo executors: execute starts asynchronous processing
 * that reports through the listener, and stop ends it.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.internal.executor;

import android.graphics.Bitmap;

import com.huawei.hiai.aiengine.mib.aiproducer.AIProducerParameter;
import com.huawei.hiai.aiengine.mib.aiproducer.IAIProducerListener;
import com.huawei.hiai.aiengine.mib.aiproducer.result.AIProducerResult;

public interface IAIProducerExecutor {
    int execute(Bitmap inputImage, AIProducerParameter params, AIProducerResult aipResult, IAIProducerListener listener);

    int stop();
}
