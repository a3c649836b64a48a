/*
 * Installs app packages through the HSF SDK's package-manager API rather than a raw binder. A
 * single shared instance starts connecting when it is created. installPackage queues requests
 * while disconnected and otherwise submits an InstallTask to a thread pool with the cached API
 * object. onConnected sets that object from HwPackageManager.API and replays the queue, while
 * suspension or failure clear it and fail queued requests. The SDK returns a pending result whose
 * ResultCallback turns code INSTALL_SUCCEEDED into success and any other code into failure.
 */
package com.huawei.hvi.ability.component.hsf;

import android.content.Context;
import android.net.Uri;

import com.huawei.hsf.common.api.ResultCallback;
import com.huawei.hsf.pm.api.HwPackageManager;
import com.huawei.hsf.pm.api.InstallPackageResult;
import com.huawei.hsf.pm.api.PackageManagerApi;
import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.concurrent.ThreadPoolUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 通过 HSF SDK 安装应用
 */
public final class HsfPackageInstallerBySdk implements com.huawei.hsf.common.api.HsfApi.OnConnectionListener {

    private static final String TAG = "HsfPackageInstallerBySdk";

    /**
     * Code from InstallPackageResult.getCode that onResult treats as success; every other code is
     * a failure.
     */
    private static final int INSTALL_SUCCEEDED = 1;

    /**
     * Flag value passed as the last argument of every SDK install call made by InstallTask.
     */
    private static final int INSTALL_REPLACE_EXISTING = 2;

    /**
     * Zero-length array used only as the monitor guarding creation of instance.
     */
    private static final byte[] LOCK = new byte[0];

    private static HsfPackageInstallerBySdk instance = null;

    /**
     * API object. It is null until onConnected or a connected installPackage sets it and reset to
     * null on suspension or failure, and installViaPm submits only while it is set.
     */
    private PackageManagerApi packageManager;

    /**
     * Requests made while HSF is not connected. Each connection callback drains this list and
     * removes what it handled. The copy-on-write list lets them iterate over a snapshot while installPackage
     * adds to it.
     */
    private List<PendingInstall> mInstallPendingTaskQueue = new CopyOnWriteArrayList<>();

    /**
     * Package-private so InstallTask can pass this connection into each SDK install call.
     */
    com.huawei.hsf.common.api.HsfApi mHsfApi;

    /**
     * Private so callers go through getInstance; it starts connecting at once so onConnected can
     * later set packageManager and drain the queue.
     */
    private HsfPackageInstallerBySdk(Context context) {
        mHsfApi = com.huawei.hsf.common.api.HsfApi.newInstance(context, HsfPackageInstallerBySdk.this);
        mHsfApi.connect();
    }

    /**
     * Builds the single instance on the first call with that call's Context; later calls return
     * the same object and ignore their argument.
     */
    public static HsfPackageInstallerBySdk getInstance(final Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                Logger.i(TAG, "getInstance instance is null and new HsfPackageInstallerBySdk");
                instance = new HsfPackageInstallerBySdk(context);
            }
            return instance;
        }
    }

    /**
     * Follows the same three paths as the binder-based installer: queue and reconnect, fetch the
     * API, or fail at once. The closing installViaPm submits only when packageManager is now set,
     * so a queued or already failed request is not started twice.
     */
    public void installPackage(final String packageName, final Uri uri, final HsfInstallCallback callback) {
        if (packageManager == null) {
            if (!mHsfApi.isConnected()) {
                Logger.i(TAG, "installPackage is not connected");
                // 未连接HSF服务时记录请求，等待连接成功回调后再安装
                mInstallPendingTaskQueue.add(new PendingInstall(packageName, uri, callback));
                mHsfApi.connect();
            } else {
                Logger.i(TAG, "installPackage isConnected");
                packageManager = acquirePackageManager();
                if (packageManager == null) {
                    // 无法获取包管理服务，直接进行安装失败回调
                    Logger.i(TAG, "installPackage packageManager is null");
                    notifyInstallFailed(callback);
                }
            }
        }

        installViaPm(packageName, uri, callback);
    }

    /**
     * Returns the SDK's static API field instead of querying a service, so the null checks that
     * follow only trigger if that field itself is null.
     */
    private PackageManagerApi acquirePackageManager() {
        PackageManagerApi pmApi = HwPackageManager.API;
        return pmApi;
    }

    /**
     * 安装失败回调
     */
    final void notifyInstallFailed(HsfInstallCallback callback) {
        if (callback != null) {
            Logger.i(TAG, "notifyInstallFailed");
            callback.onInstallFailed();
        }
    }

    /**
     * 安装成功回调
     */
    private void notifyInstallSuccess(HsfInstallCallback callback) {
        if (callback != null) {
            Logger.i(TAG, "notifyInstallSuccess");
            callback.onInstallSuccess();
        }
    }

    private void installViaPm(final String packageName, final Uri uri, final HsfInstallCallback callback) {

        // Reads the field once into a local so a concurrent reset cannot pass a null API to
        // InstallTask; with no API nothing is submitted and no callback fires.
        PackageManagerApi packageManager = this.packageManager;
        if (packageManager != null) {
            Logger.d(TAG, "installViaPm ThreadPoolUtil.submit");
            ThreadPoolUtil.submit(new InstallTask(this, packageManager, packageName, uri, callback));
        }
    }

    @Override
    public void onConnected() {
        // Replaces any earlier API object on each connection.
        packageManager = acquirePackageManager();
        // The copy-on-write iterator walks a snapshot, so removing inside the loop is allowed, and
        // requests added during the loop wait for a later callback.
        for (PendingInstall pending : mInstallPendingTaskQueue) {
            mInstallPendingTaskQueue.remove(pending);
            if (packageManager == null) {
                // 无法获取包管理服务，直接进行安装失败回调
                Logger.i(TAG, "onConnected packageManager is null");
                notifyInstallFailed(pending.callback);
            } else {
                Logger.i(TAG, "onConnected installViaPm");
                installViaPm(pending.packageName, pending.uri, pending.callback);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.i(TAG, "onConnectionSuspended cause: " + cause);
        // Clearing the API sends the next installPackage back through the connection check.
        packageManager = null;
        notifyAllTaskFailed();
    }

    @Override
    public void onConnectionFailed(int result) {
        Logger.i(TAG, "onConnectionFailed result: " + result);
        packageManager = null;
        // For codes 5 and 1, each queued caller gets onServiceBindFail instead of onInstallFailed;
        // every other code fails them through notifyAllTaskFailed.
        if (result == 5 || result == 1) {
            for (PendingInstall pending : mInstallPendingTaskQueue) {
                mInstallPendingTaskQueue.remove(pending);
                if (pending.callback != null) {
                    pending.callback.onServiceBindFail();
                }
            }
        } else {
            notifyAllTaskFailed();
        }
    }

    /**
     * Removes and fails every request in the queue snapshot; with an empty queue it only logs.
     */
    private void notifyAllTaskFailed() {
        Logger.i(TAG, "notifyAllTaskFailed");
        for (PendingInstall pending : mInstallPendingTaskQueue) {
            mInstallPendingTaskQueue.remove(pending);
            notifyInstallFailed(pending.callback);
        }
    }

    /**
     * Arguments of one install request queued while disconnected.
     */
    static class PendingInstall {

        String packageName;

        Uri uri;

        HsfInstallCallback callback;

        PendingInstall(String name, Uri uri, HsfInstallCallback callback) {
            this.packageName = name;
            this.uri = uri;
            this.callback = callback;
        }
    }

    /**
     * Runs one SDK install on the thread pool with the API object captured at submit time, so a
     * later reset of the installer's field does not affect it.
     */
    static class InstallTask implements Runnable {

        final HsfPackageInstallerBySdk installer;

        final PackageManagerApi packageManagerApi;

        final String packageName;

        final Uri uri;

        final HsfInstallCallback callback;

        InstallTask(HsfPackageInstallerBySdk installer, PackageManagerApi packageManagerApi,
                    String name, Uri uri, HsfInstallCallback callback) {
            this.installer = installer;
            this.packageManagerApi = packageManagerApi;
            this.packageName = name;
            this.uri = uri;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                // installPackage returns a pending result, and setResultCallback registers the
                // handler for the outcome. An exception thrown by either call is logged by class
                // name and reported as a failure.
                packageManagerApi.installPackage(installer.mHsfApi, packageName, uri, INSTALL_REPLACE_EXISTING)
                    .setResultCallback(new InstallResultCallback(this));
            } catch (Exception e) {
                Logger.w(TAG, "installPackage " + e.getClass().getSimpleName());
                installer.notifyInstallFailed(callback);
            }
        }
    }

    static class InstallResultCallback implements ResultCallback<InstallPackageResult> {

        final InstallTask task;

        InstallResultCallback(InstallTask task) {
            this.task = task;
        }

        @Override
        public void onResult(InstallPackageResult result) {
            // Example: a result whose getCode is 1 calls onInstallSuccess, while a code of 0 calls
            // onInstallFailed.
            if (result.getCode() == INSTALL_SUCCEEDED) {
                task.installer.notifyInstallSuccess(task.callback);
            } else {
                task.installer.notifyInstallFailed(task.callback);
            }
        }
    }
}
