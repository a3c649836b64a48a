/*
 * Abstract base that only hands the input and parameter up to AIProducerTask and adds no behavior
 * of its own.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.internal.task;

import com.huawei.hiai.aiengine.mib.aiproducer.AIProducerParameter;

public abstract class AIPPhotoTask extends AIProducerTask {
    public AIPPhotoTask(Object input, AIProducerParameter parameter) {
        super(input, parameter);
    }
}
