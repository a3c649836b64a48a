/*
 * Task kinds built by AIPTaskFactory; a constant's name also keys JNI listener registration.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.internal.task;

public enum AIProducerTaskType {
    BESTMOMENT_TASK,
    REFLECTION_REMOVE_TASK,
    PASSERBY_REMOVE_TASK,
    PHOTO_SMART_PROCESS_TASK,
    LIVEPHOTO_SMART_PROCESS_TASK
}
