/*
 * Callback that receives a result code and a result object.
 */
package com.huawei.hiai.aiengine.mib.aiproducer;

import com.huawei.hiai.aiengine.mib.aiproducer.result.AIProducerResult;

public interface IAIProducerListener {
    void onProcessDone(int resultCode, AIProducerResult result);
}
