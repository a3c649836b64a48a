/*
 * Static bridge to the native aiproducer_jni library. It sets up and stops engines keyed by client
 * id, registers listeners, and runs one processing call per image kind, each returning an int
 * status.
 */
package com.huawei.hiai.aiengine.mib.aiproducer.internal;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

public class AIProducerJniProxy {
    static {
        // Runs when the class initialises, so the first call to any method fails with
        // UnsatisfiedLinkError if the library cannot be loaded.
        System.loadLibrary("aiproducer_jni");
    }

    public static native int initAIEngine(String engineName, Map<String, String> params);

    public static native int stopAIEngine(String clientId);

    public static native int registerListener(String clientId, String eventType, IAIPTaskListener listener);

    public static native int photoSmartProcess(String clientId, Bitmap inputImage, Map<String, String> params);

    public static native int reflectionRemoveProcess(String clientId, Bitmap inputImage, Map<String, String> params);

    public static native int videoFrameProcess(String clientId, byte[] inputImage, Map<String, String> params);

    public static native int passerbyRemoveProcess(String clientId, List<byte[]> inputImages,
                                                   Map<String, String> params);

    public static native String getVersion();
}
