/*
 * Installs app packages through an HSF package-manager service reached over an AIDL binder. A
 * single shared instance starts connecting when it is created. installPackage either submits the
 * install to a thread pool at once, when a binder proxy is cached or can be fetched, or queues the
 * request until the connection listener callbacks run. onConnected fetches the proxy and replays
 * queued requests, while suspension or failure clear the proxy and fail queued requests. The
 * service reports the outcome through a binder callback that turns code INSTALL_SUCCEEDED into
 * success and any other code into failure.
 */
package com.huawei.hvi.ability.component.hsf;

import android.content.Context;
import android.os.RemoteException;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.ThreadPoolUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.IPackageInstalledCallback;
import unnamed.IPackageManager;

/**
 * 通过 HSF AIDL 接口安装应用
 */
public final class HsfPackageInstallerByAidl implements HsfApi.OnConnectionListener {

    private static final String TAG = "HsfPackageInstallerByAidl";

    private static final String SERVICE_NAME = "com.huawei.hsf.pm.service.IPackageManager";

    /**
     * Result code onPackageInstalled treats as success; every other code is reported as a failure.
     */
    private static final int INSTALL_SUCCEEDED = 1;

    /**
     * Flag value passed as the last argument of every install call made by InstallTask.
     */
    private static final int INSTALL_REPLACE_EXISTING = 2;

    /**
     * Zero-length array used only as the monitor guarding creation of instance.
     */
    private static final byte[] LOCK = new byte[0];

    private static HsfPackageInstallerByAidl instance = null;

    private HsfApi hsfApi;

    /**
     * Binder proxy for the service. It is null until fetched and reset to null on suspension or
     * connection failure, and installViaPm submits work only while it is set.
     */
    private IPackageManager packageManager;

    /**
     * Holds requests made while HSF is not connected. Each connection callback drains it and
     * removes what it handled. A copy-on-write list lets the callbacks iterate over a snapshot while
     * installPackage adds to it.
     */
    private List<PendingInstall> installPendingTaskQueue = new CopyOnWriteArrayList<>();

    /**
     * Private so callers go through getInstance; it starts connecting at once so the listener
     * callbacks can later fill packageManager.
     */
    private HsfPackageInstallerByAidl(Context context) {
        hsfApi = HsfApi.newInstance(context, HsfPackageInstallerByAidl.this);
        hsfApi.connect();
    }

    /**
     * Builds the single instance on the first call with that call's Context; later calls return
     * the same object and ignore their argument.
     */
    public static HsfPackageInstallerByAidl getInstance(final Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new HsfPackageInstallerByAidl(context);
            }
            return instance;
        }
    }

    /**
     * With no cached proxy there are three paths: when disconnected, queue the request and
     * reconnect; when connected, fetch the proxy; when the fetch fails, report failure at once.
     * The final installViaPm submits only if a proxy is now cached, so a queued or already failed
     * request is not started here.
     */
    public void installPackage(final String packageName, final String filePath, final HsfInstallCallback callback) {
        if (packageManager == null) {
            if (!hsfApi.isConnected()) {
                Logger.d(TAG, "hsfApi.isConnected: " + hsfApi.isConnected());
                // 未连接HSF服务时记录请求，等待连接成功回调后再安装
                installPendingTaskQueue.add(new PendingInstall(packageName, filePath, callback));
                // connect is called again for each queued request; onConnected later drains
                // everything queued.
                hsfApi.connect();
            } else {
                Logger.d(TAG, "hsfApi.isConnected: " + hsfApi.isConnected());
                packageManager = acquirePackageManager();
                if (packageManager == null) {
                    // 无法获取包管理服务，直接进行安装失败回调
                    Logger.d(TAG, "notifyInstallFailed");
                    notifyInstallFailed(callback);
                }
            }
        }
        installViaPm(packageName, filePath, callback);
    }

    /**
     * Looks the service up by name and wraps its binder in a proxy; returns null when the lookup
     * finds nothing.
     */
    private IPackageManager acquirePackageManager() {
        HsfService service = hsfApi.queryService(SERVICE_NAME);
        if (service != null) {
            return IPackageManager.PackageManagerStub.asInterface(service.getBinder());
        }
        Logger.w(TAG, "cannot find package manager, hsf isConnected: " + hsfApi.isConnected());
        return null;
    }

    /*
      安装失败回调
     */
    final void notifyInstallFailed(HsfInstallCallback callback) {
        if (callback != null) {
            callback.onInstallFailed();
        }
    }

    /*
      安装成功回调
     */
    final void notifyInstallSuccess(HsfInstallCallback callback) {
        if (callback != null) {
            callback.onInstallSuccess();
        }
    }

    /**
     * Reads the field once into a local so that a concurrent reset to null cannot hand InstallTask
     * a null proxy. When the proxy is null nothing is submitted and no callback fires.
     */
    private void installViaPm(final String packageName, final String filePath, final HsfInstallCallback callback) {
        IPackageManager packageManager = this.packageManager;
        if (packageManager != null) {
            Logger.d(TAG, "installViaPm ThreadPoolUtil.submit");
            ThreadPoolUtil.submit(new InstallTask(this, packageManager, packageName, filePath, callback));
        }
    }

    @Override
    public void onConnected() {
        // Replaces any earlier proxy on each connection.
        packageManager = acquirePackageManager();
        // A copy-on-write iterator walks a snapshot, so removing inside the loop is allowed, and
        // requests added meanwhile wait for a later callback.
        for (PendingInstall pending : installPendingTaskQueue) {
            installPendingTaskQueue.remove(pending);
            if (packageManager == null) {
                // 无法获取包管理服务，直接进行安装失败回调
                notifyInstallFailed(pending.callback);
            } else {
                installViaPm(pending.packageName, pending.filePath, pending.callback);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.i(TAG, "onConnectionSuspended cause: " + cause);
        // Clearing the proxy sends the next installPackage back through the lookup or queue path.
        packageManager = null;
        notifyAllTaskFailed();
    }

    @Override
    public void onConnectionFailed(int result) {
        Logger.i(TAG, "onConnectionFailed result: " + result);
        packageManager = null;
        // For codes 5 and 1, each queued caller gets onServiceBindFail instead of onInstallFailed;
        // every other code goes through notifyAllTaskFailed.
        if (result == 5 || result == 1) {
            for (PendingInstall pending : installPendingTaskQueue) {
                installPendingTaskQueue.remove(pending);
                if (pending.callback != null) {
                    pending.callback.onServiceBindFail();
                }
            }
        } else {
            notifyAllTaskFailed();
        }
    }

    private void notifyAllTaskFailed() {
        for (PendingInstall pending : installPendingTaskQueue) {
            installPendingTaskQueue.remove(pending);
            notifyInstallFailed(pending.callback);
        }
    }

    /**
     * Arguments of one install request queued while disconnected.
     */
    static class PendingInstall {

        String packageName;

        String filePath;

        HsfInstallCallback callback;

        PendingInstall(String name, String path, HsfInstallCallback callback) {
            this.packageName = name;
            this.filePath = path;
            this.callback = callback;
        }
    }

    /**
     * Runs one install on the thread pool with the proxy captured at submit time, so a later reset
     * of the installer's field does not affect it.
     */
    static class InstallTask implements Runnable {

        final HsfPackageInstallerByAidl installer;

        final IPackageManager packageManager;

        final String packageName;

        final String filePath;

        final HsfInstallCallback callback;

        InstallTask(HsfPackageInstallerByAidl installer, IPackageManager packageManager,
                    String name, String path, HsfInstallCallback callback) {
            this.installer = installer;
            this.packageManager = packageManager;
            this.packageName = name;
            this.filePath = path;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                // This call only starts the install; the outcome arrives later in
                // InstallResultCallback.onPackageInstalled.
                packageManager.installPackage(packageName, filePath,
                                              new InstallResultCallback(this), INSTALL_REPLACE_EXISTING);
            } catch (Exception e) {
                // Any exception, including a RemoteException from the binder, is logged by class
                // name and reported to the caller as a failure.
                Logger.w(TAG, "installPackage " + e.getClass().getSimpleName());
                installer.notifyInstallFailed(callback);
            }
        }
    }

    /**
     * Binder stub the service calls with the install outcome; it keeps the task so it can reach
     * the installer and the caller's callback.
     */
    static class InstallResultCallback extends IPackageInstalledCallback.PackageInstalledCallbackStub {

        final InstallTask task;

        InstallResultCallback(InstallTask task) {
            this.task = task;
        }

        @Override
        public void onPackageInstalled(String packageName, int result) throws RemoteException {
            Logger.i(TAG, "packageInstalled " + packageName + " code: " + result);
            // Example: result 1 calls onInstallSuccess, while a result of 0 or -3 calls
            // onInstallFailed.
            if (result == INSTALL_SUCCEEDED) {
                task.installer.notifyInstallSuccess(task.callback);
            } else {
                task.installer.notifyInstallFailed(task.callback);
            }
        }
    }
}
