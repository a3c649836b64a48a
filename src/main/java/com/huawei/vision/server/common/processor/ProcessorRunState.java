/*
 * Holds run state shared by all processors in the process, plus two checks that gate continued
 * work. isCarryOnProcess combines a thermal check with a battery floor that applies only on two
 * chip models. tryDisconnectRemoteVisionbase tears down the remote vision connection only when
 * neither of two tagged policy sessions holds a token. Processor writes the stop flag and policy
 * results here, and subclasses read them between work items.
 */
package com.huawei.vision.server.common.processor;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.phonestatus.GalleryThermalCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.util.ChipUtils;
import com.huawei.vision.model.ApResults;
import com.huawei.vision.server.policy.IAPSession;
import com.huawei.vision.server.policy.IAPSessionManager;
import com.huawei.vision.server.policy.PhoneState;

/**
 * Process-wide singleton holding the stop flag, policy results, receiver and connection state, and
 * the portrait counter. Only the connection and stop flags are volatile; the other fields are read and
 * written without locking.
 */
public class ProcessorRunState {
    public static final int BATTERY_TEMP_DEFAULT = 24;
    private static final int BATTERY_TEM_RATE = 10;
    public static final int DISCONNECTED = 0;
    private static final int FURTHER_PROCESS_BATTERY_LIMIT_HIGHER = 92;
    /**
     * These are the return codes of tryDisconnectRemoteVisionbase when a background or a
     * foreground session keeps the connection alive.
     */
    public static final int NOT_DISCONNECTED_FOR_BACKGROUND_TASK = 1;
    public static final int NOT_DISCONNECTED_FOR_FOREGROUND_TASK = 2;
    /**
     * isPortraitProcessOutOfLimit turns true once the counter reaches this value, for example
     * after three increments since the last clear.
     */
    private static final int PORTRAIT_ASSOCIATION_PROCESS_COUNT_LIMIT = 3;
    private static final String TAG = LogTags.getAppTag("ProcessorRunState");
    private static ProcessorRunState sInstance;
    private ApResults mApResults = null;
    private boolean mIsAllFeatureUpdated = false;
    private volatile boolean mIsHiAiServiceConnect = false;
    private boolean mIsRegisterReceiver = false;
    /**
     * The flag starts true, so shouldStop reports a stop until some processor's start clears it.
     */
    private volatile boolean mIsStop = true;
    private int mPortraitAssociationCount = 0;

    private ProcessorRunState() {
    }

    /**
     * The single instance is created lazily under the class lock, so concurrent first calls get
     * the same object.
     */
    public static synchronized ProcessorRunState getInstance() {
        ProcessorRunState processorRunState;
        synchronized (ProcessorRunState.class) {
            if (sInstance == null) {
                sInstance = new ProcessorRunState();
            }
            processorRunState = sInstance;
        }
        return processorRunState;
    }

    public boolean getStopFlag() {
        return this.mIsStop;
    }

    public void setStopFlag(boolean isStop) {
        this.mIsStop = isStop;
    }

    public ApResults getIapResults() {
        return this.mApResults;
    }

    public void setIapResults(ApResults apResults) {
        this.mApResults = apResults;
    }

    public void setReceiverRegistered(boolean isRegister) {
        this.mIsRegisterReceiver = isRegister;
    }

    public boolean isReceiverRegistered() {
        return this.mIsRegisterReceiver;
    }

    public void setHiAiServiceConnect(boolean isHiAiServiceConnect) {
        this.mIsHiAiServiceConnect = isHiAiServiceConnect;
    }

    public boolean isHiAiServiceConnected() {
        return this.mIsHiAiServiceConnect;
    }

    public boolean isCarryOnProcess() {
        // Thermal state is checked first, and a failing level stops work whatever the battery
        // level.
        if (!GalleryThermalCallback.getsInstance().isTemperatureLevelOk()) {
            GalleryLog.debugToDfs("VISION_SERVICE", TAG, "current sTemperatureLevel not satisfy condition.");
            return false;
        }
        GalleryLog.debugToDfs("VISION_SERVICE", TAG, "current sTemperatureLevel satisfy condition.");
        // The battery floor applies only on Hi3660 and Hi6250 chips, where a level of 91 stops
        // further processing and 92 lets it continue. Other chips pass on thermal state alone.
        if ((!ChipUtils.isHi3660() && !ChipUtils.isHi6250()) || PhoneState.getBatteryLevel() >= FURTHER_PROCESS_BATTERY_LIMIT_HIGHER) {
            return true;
        }
        GalleryLog.debug(TAG, "Battery not enough , further process stop!");
        return false;
    }

    public boolean isAllFeatureUpdated() {
        GalleryLog.debug(TAG, "isAllFeatureUpdated:" + this.mIsAllFeatureUpdated);
        return this.mIsAllFeatureUpdated;
    }

    public void setIsAllFeatureUpdated(boolean isUpdated) {
        GalleryLog.debug(TAG, "setIsAllFeatureUpdated isUpdated:" + isUpdated);
        this.mIsAllFeatureUpdated = isUpdated;
    }

    public boolean isPortraitProcessOutOfLimit() {
        GalleryLog.debug(TAG, "isPortraitProcessOutOfLimit current count:" + this.mPortraitAssociationCount);
        return this.mPortraitAssociationCount >= PORTRAIT_ASSOCIATION_PROCESS_COUNT_LIMIT;
    }

    public void incrementPortraitProcessCount() {
        // Only clearPortraitProcessorCount resets this counter, and nothing here caps it.
        this.mPortraitAssociationCount++;
        GalleryLog.debug(TAG, "incrementPortraitProcessCount after increment:" + this.mPortraitAssociationCount);
    }

    public void clearPortraitProcessorCount() {
        GalleryLog.debug(TAG, "clearPortraitProcessorCount clear the portrait count;");
        this.mPortraitAssociationCount = 0;
    }

    public int tryDisconnectRemoteVisionbase() {
        IAPSessionManager iAPSessionManager = IAPSessionManager.getInstance();
        IAPSession.Token sessionTokenByTag = iAPSessionManager.getSessionTokenByTag("ClassifyBg");
        IAPSession.Token sessionTokenByTag2 = iAPSessionManager.getSessionTokenByTag("DetectVideoForeground");
        // Either session keeps the connection open, and the foreground one takes precedence, so
        // with both present the result is 2.
        if (sessionTokenByTag != null || sessionTokenByTag2 != null) {
            return sessionTokenByTag2 != null ? 2 : 1;
        }
        if (getInstance().isHiAiServiceConnected()) {
            GalleryLog.debug(TAG, "now it is disconnected from remote Visionbase");
            try {
                // An IllegalArgumentException from destroy is treated as an earlier disconnect,
                // and the connected flag is still cleared afterwards.
                VisionBase.destroy();
            } catch (IllegalArgumentException e) {
                GalleryLog.debug(TAG, "it has disconnected from remote VisionBase before this.");
            }
            getInstance().setHiAiServiceConnect(false);
        }
        // This value is returned both after disconnecting and when no connection existed.
        return DISCONNECTED;
    }
}
