package com.huawei.android.hicloud.album.service.vo;

import com.huawei.android.hicloud.album.sdk.util.LogUtil;
import com.huawei.android.hicloud.album.service.constants.CallbackSdkConstants;

/**
 * The interface version of the bound cloud album service, which says what the service can do.
 * The SDK announces its own version when it binds and stores the one the service answers here;
 * until then the version is AIDL_VERSION_INIT and the service can do nothing optional. Each
 * ability came with one version of the interface and stays in every later one.
 */
public final class AidlVersion {
    private static final String TAG = "AidlVersion";

    private static volatile int sVersion = CallbackSdkConstants.AidlVersion.AIDL_VERSION_INIT;

    private AidlVersion() {
    }

    public static int getVersion() {
        return sVersion;
    }

    public static void setVersion(int version) {
        LogUtil.i(TAG, "service aidl version: " + version);
        sVersion = version;
    }

    private static boolean isAtLeast(int version) {
        return sVersion >= version;
    }

    /**
     * The request interface that takes a command and a bundle.
     */
    public static boolean isSupportUniversalInterface() {
        return isAtLeast(CallbackSdkConstants.AidlVersion.AIDL_VERSION_2);
    }

    /**
     * A sync that stops after the upload when nothing changed in the cloud.
     */
    public static boolean isSupportShortSync() {
        return isAtLeast(CallbackSdkConstants.AidlVersion.AIDL_VERSION_3);
    }

    /**
     * Copying files that the cloud has between albums, without uploading them again.
     */
    public static boolean isSupportCopy() {
        return isAtLeast(CallbackSdkConstants.AidlVersion.AIDL_VERSION_4);
    }

    /**
     * Resuming the sync after the cloud album was disabled and its data cleared.
     */
    public static boolean isSupportDisableResume() {
        return isAtLeast(CallbackSdkConstants.AidlVersion.AIDL_VERSION_5);
    }

    /**
     * Syncs that follow the gallery's power control.
     */
    public static boolean isSupportPowerControl() {
        return isAtLeast(CallbackSdkConstants.AidlVersion.AIDL_VERSION_6);
    }

    /**
     * Telling the gallery that the service token is no longer valid, so that it asks to sign in.
     */
    public static boolean isSupportStInvalidPrompt() {
        return isAtLeast(CallbackSdkConstants.AidlVersion.AIDL_VERSION_7);
    }

    public static boolean isSupportQuerySpaceSync() {
        return isAtLeast(CallbackSdkConstants.AidlVersion.AIDL_VERSION_8);
    }

    public static boolean isSupportQueryVideoPlayUrlSync() {
        return isAtLeast(CallbackSdkConstants.AidlVersion.AIDL_VERSION_8);
    }

    public static boolean isSupportRiskReport() {
        return isAtLeast(CallbackSdkConstants.AidlVersion.AIDL_VERSION_9);
    }

    public static boolean isSupportQueryDeviceInfoList() {
        return isAtLeast(CallbackSdkConstants.AidlVersion.AIDL_VERSION_10);
    }

    public static boolean isSupportShareAlbumQuery() {
        return isAtLeast(CallbackSdkConstants.AidlVersion.AIDL_VERSION_10);
    }

    /**
     * Moving the people and things tags of the old cloud to the new one.
     */
    public static boolean isSupportTagTransfer() {
        return isAtLeast(CallbackSdkConstants.AidlVersion.AIDL_VERSION_11);
    }

    public static boolean isSupportMemoryOptimize() {
        return isAtLeast(CallbackSdkConstants.AidlVersion.AIDL_VERSION_12);
    }

    public static boolean isSupportCancelUpload() {
        return isAtLeast(CallbackSdkConstants.AidlVersion.AIDL_VERSION_12);
    }

    /**
     * Downloads that start at once, whatever the network and power rules say.
     */
    public static boolean isSupportForceDownload() {
        return isAtLeast(CallbackSdkConstants.AidlVersion.AIDL_VERSION_13);
    }

    /**
     * The download list that the gallery keeps itself instead of the service.
     */
    public static boolean isGallerySupportDownloadFileInfo() {
        return isAtLeast(CallbackSdkConstants.AidlVersion.AIDL_VERSION_14);
    }

    public static boolean isSupportLowBatteryDownloadSync() {
        return isAtLeast(CallbackSdkConstants.AidlVersion.AIDL_VERSION_15);
    }
}
