package com.huawei.hiai.aiengine.mib.aiproducer.result;

import com.huawei.hiai.aiengine.mib.aiproducer.constant.AIProducerResultType;

/**
 * ai引擎执行结果接口
 *
 */
public interface IAIResult {
    /**
     * 获取结果类型
     *
     * @return 结果类型
     */
    AIProducerResultType getResultType();

    /**
     * 获取错误码
     *
     * @return 错误码
     */
    int getResultCode();
}
