/*
 * Client-side facade that lets an app drive a separate sync service through a bound connection. A
 * process-wide singleton holds the app context and an HdcSyncProxy, which owns the binding and
 * hands out the remote interface. init must run first. It looks up the companion package, checks
 * its signature digest, confirms it declares the expected media-sync service, and only then asks
 * the proxy to connect. Each forwarding method checks the proxy's connection state and calls the
 * bound service, turning a missing connection or a RemoteException into an error code, false, an
 * empty string or null. Download and cancel requests are validated and stripped of null entries
 * before any remote call.
 */
package com.huawei.nemo.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.nemo.sdk.constant.HdcConst;
import com.huawei.nemo.sdk.protocol.HdcSyncProxy;
import com.huawei.nemo.sdk.utils.Md5Util;
import com.huawei.nemo.sdk.vo.DownloadOption;
import com.huawei.nemo.sdk.vo.HdcFileData;
import com.huawei.nemo.sdk.vo.HdcSyncState;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class HdcSyncClient implements IHdcSync {
    private static final String TAG = "HdcSyncClient";
    /**
     * Guards only the first creation of instance; later reads go through the volatile field
     * without locking.
     */
    private static final Object LOCK = new Object();
    /**
     * Expected signature digest text for the companion package, compared in init against what
     * Md5Util.getSignatureDigest returns.
     */
    private static final String SYNC_APK_FINGER_PRINT =
        "BE:92:72:10:76:9D:7B:5B:A4:18:E4:9B:18:3E:B8:FC:86:9F:EB:ED:8E:22:41:51:F2:FD:EC:55:3A:3E:46:29"; // apk签名
    /**
     * volatile so a thread that sees a non-null reference also sees the fully built client. It is
     * never reset, so the same client outlives release().
     */
    private static volatile IHdcSync instance;
    private Context mContext;
    private HdcSyncProxy mProxy;

    /**
     * Private so instances come only from getInstance; the proxy is built here but does not
     * connect until init.
     */
    private HdcSyncClient(Context context, IHdcSyncCallback callback) {
        mContext = context;
        mProxy = new HdcSyncProxy(mContext, callback);
    }

    /**
     * 外部通过单例获取HdcSyncClient实例对象
     *
     * @param context  应用上下文
     * @param callback 回调接口
     * @return HdcSyncClient单例
     */
    public static IHdcSync getInstance(Context context, IHdcSyncCallback callback) {
        if (instance == null) {
            synchronized (LOCK) {
                // The second null check inside the lock stops two racing threads from each
                // building a client. Only the first call's context and callback are kept, e.g. a
                // later call with a new callback still returns the client wired to the first one.
                if (instance == null) {
                    instance = new HdcSyncClient(context, callback);
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @return 初始化结果：0 -- 初始化成功；
     * -4 -- 无法获取包信息；
     * -6 -- 包校验失败;
     * -7 -- 包版本过老；
     * 其他 -- 连接服务的结果
     */
    @Override
    public int init() {
        Log.i(TAG, "init");
        // An existing connection skips the package checks, so a second init returns 0 without
        // verifying again.
        if (mProxy.isServiceConnected()) {
            return HdcConst.SERVICE_WORKING_CORRECTLY;
        }

        // 校验apk完整性
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo;
        try {
            // GET_SIGNATURES feeds the digest check and GET_SERVICES fills packageInfo.services
            // for the version check below; without either flag that step fails.
            packageInfo = packageManager.getPackageInfo("com.huawei.nemo", PackageManager.GET_SIGNATURES | PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            Log.e(TAG, "getPackageInfo NameNotFoundException.");
            return HdcConst.HDC_SYNC_APK_REMOVED;
        }

        if (packageInfo == null) {
            return HdcConst.HDC_SYNC_APK_REMOVED;
        }

        // Compares the digest text byte by byte, so it must match exactly, colons and letter case
        // included; strings of different lengths also fail.
        if (!MessageDigest.isEqual(SYNC_APK_FINGER_PRINT.getBytes(StandardCharsets.UTF_8), Md5Util.getSignatureDigest(packageInfo).getBytes(StandardCharsets.UTF_8))) {
            Log.e(TAG, "apk verify fail");
            return HdcConst.APK_VERIFY_FAIL;
        }

        // 检查包版本是否支持
        boolean isOldPkg = true;
        // A package that declares no services, or none with this exact class name, is treated as
        // too old.
        if ((packageInfo.services != null) && (packageInfo.services.length > 0)) {
            for (ServiceInfo serviceInfo : packageInfo.services) {
                if ((serviceInfo != null) && ("com.huawei.nemo.media.HdcMediaSyncService".equals(serviceInfo.name))) {
                    isOldPkg = false;
                    break;
                }
            }
        }
        if (isOldPkg) {
            Log.e(TAG, "apk need upgrade");
            return HdcConst.APK_NEED_UPGRADE;
        }

        // Reached only after every check passes; the code returned here comes from the proxy's
        // connection attempt.
        return mProxy.connectService();
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // A binding whose service is gone or not yet connected is unbound too.
        if (!mProxy.isServiceConnected()) {
            // Logging only; execution falls through to the disconnect either way.
            Log.i(TAG, "already disconnect");
        }
        mProxy.disconnectService();
    }

    /**
     * Passes the arguments unchanged and returns the service's own result code. A RemoteException
     * during the call is reported the same as no connection (-1).
     */
    @Override
    public int startSync(int operationCode, boolean needAssetsSync, Bundle extras) {
        if (!mProxy.isServiceConnected()) {
            Log.e(TAG, "Service disconnected, startSync failed.");
            return HdcConst.SERVICE_DISCONNECTED;
        }
        try {
            return mProxy.getService().startSync(operationCode, needAssetsSync, extras);
        } catch (RemoteException remoteException) {
            Log.e(TAG, "Service disconnected, startSync failed.");
            return HdcConst.SERVICE_DISCONNECTED;
        }
    }

    /**
     * Same pattern as startSync: -1 when disconnected or when the remote call throws, otherwise
     * the service's code.
     */
    @Override
    public int stopSync() {
        if (!mProxy.isServiceConnected()) {
            Log.e(TAG, "Service disconnected, stopSync failed.");
            return HdcConst.SERVICE_DISCONNECTED;
        }
        try {
            return mProxy.getService().stopSync();
        } catch (RemoteException remoteException) {
            Log.e(TAG, "Service disconnected, stopSync failed.");
            return HdcConst.SERVICE_DISCONNECTED;
        }
    }

    /**
     * Returns false both when the service refuses and when there is no connection, so callers
     * cannot tell the two apart.
     */
    @Override
    public boolean setGallerySyncSettingOff() {
        if (!mProxy.isServiceConnected()) {
            Log.e(TAG, "Service disconnected, setGallerySyncSettingOff failed.");
            return false;
        }
        try {
            return mProxy.getService().setGallerySyncSettingOff();
        } catch (RemoteException remoteException) {
            Log.e(TAG, "Service disconnected, setGallerySyncSettingOff failed.");
            return false;
        }
    }

    @Override
    public boolean setHdcDeviceId(String deviceId) {
        // A null or empty id is rejected before the connection check, so it fails even while
        // connected and never reaches the service.
        if (TextUtils.isEmpty(deviceId)) {
            Log.e(TAG, "Invalid device id, setHdcDeviceId failed.");
            return false;
        }
        if (!mProxy.isServiceConnected()) {
            Log.e(TAG, "Service disconnected, setHdcDeviceId failed.");
            return false;
        }
        try {
            return mProxy.getService().setDeviceId(deviceId);
        } catch (RemoteException remoteException) {
            Log.e(TAG, "Remote error, setHdcDeviceId failed.");
            return false;
        }
    }

    @Override
    public String getHdcDeviceId() {
        if (!mProxy.isServiceConnected()) {
            Log.e(TAG, "Service disconnected, getDeviceId failed.");
            // Returns the empty string rather than null when disconnected or on a remote error. A
            // null coming from the service itself is passed through as is.
            return "";
        }
        try {
            return mProxy.getService().getDeviceId();
        } catch (RemoteException remoteException) {
            Log.e(TAG, "Remote error, getDeviceId failed.");
            return "";
        }
    }

    /**
     * 设置节电策略
     */
    @Override
    public void setPowerControlPolicy(boolean isPowerControll, int powerLimit, Bundle extras) {
        // Failures are only logged; with a void return the caller cannot learn that the policy was
        // not applied.
        if (!mProxy.isServiceConnected()) {
            Log.e(TAG, "Service disconnected, setPowerControlPolicy failed.");
            return;
        }
        try {
            mProxy.getService().setPowerControlPolicy(isPowerControll, powerLimit, extras);
        } catch (RemoteException remoteException) {
            Log.e(TAG, "Remote error, setPowerControlPolicy failed.");
        }
    }

    /**
     * 获取服务全局状态数据
     *
     * @return 服务全局状态数据
     */
    @Override
    public HdcSyncState getSyncState() {
        // null stands for either no connection or a remote failure, so callers must null-check
        // before reading the state.
        if (!mProxy.isServiceConnected()) {
            Log.e(TAG, "Service disconnected, getSyncState failed.");
            return null;
        }
        try {
            return mProxy.getService().getSyncState();
        } catch (RemoteException remoteException) {
            Log.e(TAG, "Remote error, getSyncState failed.");
            return null;
        }
    }

    /**
     * 获取电量使用信息
     */
    @Override
    public Bundle getUsedPower() {
        // Same null-on-failure rule as getSyncState.
        if (!mProxy.isServiceConnected()) {
            Log.e(TAG, "Service disconnected, getUsedPower failed.");
            return null;
        }
        try {
            return mProxy.getService().getUsedPower();
        } catch (RemoteException remoteException) {
            Log.e(TAG, "Remote error, getUsedPower failed.");
            return null;
        }
    }

    /**
     * 下载云图至端侧
     *
     * @param files          要下载的文件
     * @param downloadOption 下载选项
     * @return 是否执行下发操作成功
     */
    @Override
    public int downloadFiles(List<HdcFileData> files, DownloadOption downloadOption) {
        // Parameter checks run before the connection check, so bad input yields -2 even when
        // disconnected.
        if (files == null || files.isEmpty() || downloadOption == null) {
            Log.e(TAG, "Invalid files or option, downloadFiles failed");
            return HdcConst.REQUEST_PARAMS_INVALID;
        }

        // Priority must be 0 or 1 and photo type 0, 1 or 2; e.g. priority 2 or photo type 3
        // returns -2.
        if (!isValidPriority(downloadOption.getPriority()) || !isValidPhotoType(downloadOption.getPhotoType())) {
            Log.e(TAG, "Unsupported priority or photo type, downloadFiles failed");
            return HdcConst.REQUEST_PARAMS_INVALID;
        }

        // Null entries are dropped into a new list, leaving the caller's list untouched; e.g. [a,
        // null, b] sends [a, b], while [null] alone returns -2.
        List<HdcFileData> validFiles = new ArrayList<>(files.size());
        for (HdcFileData file : files) {
            if (file != null) {
                validFiles.add(file);
            }
        }
        if (validFiles.isEmpty()) {
            Log.e(TAG, "No valid file data to download, downloadFiles failed");
            return HdcConst.REQUEST_PARAMS_INVALID;
        }

        if (!mProxy.isServiceConnected()) {
            Log.e(TAG, "Service disconnected, downloadFiles failed.");
            return HdcConst.SERVICE_DISCONNECTED;
        }
        try {
            mProxy.getService().downloadFiles(validFiles, downloadOption);
            return 0;
        } catch (RemoteException remoteException) {
            Log.e(TAG, "Remote error, downloadFiles failed.");
            return HdcConst.SERVICE_DISCONNECTED;
        }
    }

    /**
     * 取消下载端侧备份的云图
     *
     * @param files     要取消下载的文件
     * @param photoType 要取消下载的图片类型
     * @return 是否执行取消下载操作成功
     */
    @Override
    public int cancelDownload(List<HdcFileData> files, int photoType) {
        // Unlike downloadFiles there is no priority here; only the photo type is checked, against
        // the same three values.
        if (files == null || files.isEmpty() || !isValidPhotoType(photoType)) {
            Log.e(TAG, "Invalid files or photo type, cancelDownload failed");
            return HdcConst.REQUEST_PARAMS_INVALID;
        }

        // Same null filtering as downloadFiles, giving a fresh list and failing with -2 when
        // nothing remains.
        List<HdcFileData> validFiles = new ArrayList<>(files.size());
        for (HdcFileData file : files) {
            if (file != null) {
                validFiles.add(file);
            }
        }
        if (validFiles.isEmpty()) {
            Log.e(TAG, "No valid file data to cancel, cancelDownload failed");
            return HdcConst.REQUEST_PARAMS_INVALID;
        }

        if (!mProxy.isServiceConnected()) {
            Log.e(TAG, "Service disconnected, cancelDownload failed.");
            return HdcConst.SERVICE_DISCONNECTED;
        }
        try {
            mProxy.getService().cancelDownload(validFiles, photoType);
            return 0;
        } catch (RemoteException remoteException) {
            Log.e(TAG, "Remote error, cancelDownload failed.");
            return HdcConst.SERVICE_DISCONNECTED;
        }
    }

    /**
     * 跳转到应用详情页
     *
     * @return 是否跳转成功：true--跳转成功；false--跳转失败
     */
    @Override
    public boolean jumpToAppSetting() {
        // mContext is whatever the first getInstance caller passed, so this catches a null context
        // given there.
        if (null == mContext) {
            Log.e(TAG, "context is null");
            return false;
        }

        Intent intent = new Intent();
        // Needed because mContext need not be an Activity; starting an activity from a
        // non-Activity context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a package: URI for the companion package, so the details screen opens for that
        // package, not for the calling app.
        intent.setData(Uri.fromParts("package", "com.huawei.nemo", null));
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no such activity, jump to setting failed");
            return false;
        }
        return true;
    }

    /**
     * Accepts exactly PHOTO_ORIGINAL, PHOTO_LCD and PHOTO_THUMB (0, 1, 2); both download and
     * cancel use it.
     */
    private boolean isValidPhotoType(int photoType) {
        return photoType == HdcConst.PHOTO_LCD
            || photoType == HdcConst.PHOTO_ORIGINAL
            || photoType == HdcConst.PHOTO_THUMB;
    }

    /**
     * Only downloadFiles checks priority.
     */
    private boolean isValidPriority(int priority) {
        return priority == HdcConst.PRIORITY_DEFAULT || priority == HdcConst.PRIORITY_HIGHEST;
    }

    /**
     * Returns the fixed log tag, with no connection or state details.
     */
    @Override
    public String toString() {
        return TAG;
    }
}
