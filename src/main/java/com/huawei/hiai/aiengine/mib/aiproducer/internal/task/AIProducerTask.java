/*
 * Base of every producer task. It holds the input and parameter that subclasses read, produces an
 * IAIResult through Callable.call(), and reports its type. stop() clears both references, so the
 * task cannot use them again afterwards.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.internal.task;

import com.huawei.hiai.aiengine.mib.aiproducer.AIProducerParameter;
import com.huawei.hiai.aiengine.mib.aiproducer.result.IAIResult;

import java.util.concurrent.Callable;

public abstract class AIProducerTask implements Callable<IAIResult> {
    private static final String TAG = "AIProducerTask";
    protected Object input;
    protected AIProducerParameter param;

    public AIProducerTask(Object input, AIProducerParameter param) {
        this.input = input;
        this.param = param;
    }

    public abstract AIProducerTaskType getType();

    protected void stop() {
        this.input = null;
        this.param = null;
    }
}
