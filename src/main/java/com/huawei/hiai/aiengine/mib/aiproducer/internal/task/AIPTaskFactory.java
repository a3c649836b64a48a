/*
 * Builds a new task for a given task type, handing it the input and parameter unchanged, so
 * callers such as LivephotoSmartProcessTask can chain tasks by type alone.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.internal.task;

import com.huawei.hiai.aiengine.mib.aiproducer.AIProducerParameter;

public class AIPTaskFactory {
    public static AIProducerTask createTask(AIProducerTaskType type, Object input, AIProducerParameter parameter) {
        switch (type) {
            case REFLECTION_REMOVE_TASK:
                return new ReflectionRemoveTask(input, parameter);
            case BESTMOMENT_TASK:
                return new BestMomentTask(input, parameter);
            case PASSERBY_REMOVE_TASK:
                return new PasserbyRemoveTask(input, parameter);
            case PHOTO_SMART_PROCESS_TASK:
                return new PhotoSmartProcessTask(input, parameter);
            case LIVEPHOTO_SMART_PROCESS_TASK:
                return new LivephotoSmartProcessTask(input, parameter);
            // None of the five current constants reaches this branch, but callers still check for
            // null; a null type throws NullPointerException at the switch instead.
            default:
                return null;
        }
    }
}
