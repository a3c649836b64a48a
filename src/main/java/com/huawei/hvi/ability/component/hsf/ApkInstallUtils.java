/*
 * Installs an APK file by one of three routes and reports failures to an InstallListener: a
 * PackageInstaller session written on a pool thread, a request to the com.huawei.android.hsf
 * package through HsfPackageInstallerBySdk, or an ACTION_VIEW intent that opens the system
 * installer screen. Each route validates the path, package name and listener, then registers the
 * listener with the InstallReceiver singleton before doing any work. This class itself only ever
 * calls onInstallFailed on the listener. Every failure path first calls unregisterReceiver, which
 * clears the receiver registration and the single static session callback, and then passes an
 * error code to the listener.
 */
package com.huawei.hvi.ability.component.hsf;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.hvi.ability.component.install.ApkFileProvider;
import com.huawei.hvi.ability.component.install.InstallListener;
import com.huawei.hvi.ability.component.install.InstallReceiver;
import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.ActivityUtils;
import com.huawei.hvi.ability.util.AppContext;
import com.huawei.hvi.ability.util.CloseUtils;
import com.huawei.hvi.ability.util.EmuiUtils;
import com.huawei.hvi.ability.util.FileUtils;
import com.huawei.hvi.ability.util.PackageUtils;
import com.huawei.hvi.ability.util.PermissionUtil;
import com.huawei.hvi.ability.util.concurrent.ThreadPoolUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * ApkInstallUtils
 *
 */
public class ApkInstallUtils {
    private static final String TAG = "APLG_ApkInstallUtils";

    /**
     * MIME type set on the ACTION_VIEW intent so that it resolves to an activity that handles APK
     * archives.
     */
    private static final String INSTALLER_TYPE = "application/vnd.android.package-archive";

    /**
     * Used twice in installApkManually: to check whether this installer is present, and if it is,
     * to pin the intent to it.
     */
    private static final String SYSTEM_PKG_INSTALLER = "com.android.packageinstaller";

    /**
     * Suffix appended to this app's own package name to form the ApkFileProvider authority, for
     * example "<app package>.apk.fileProvider".
     */
    private static final String HSF_FILEPROVIDER = ".apk.fileProvider";

    /**
     * Holds the callback installed by registerSessionCallback; unregisterSessionCallback removes
     * it and sets it back to null.
     */
    private static PackageInstaller.SessionCallback sessionCallback;

    /**
     * 是否支持应用安装
     *
     * @return 支持返回true；不支持返回false
     */
    public static boolean isSupportInstallPackage() {
        // True only on API 21 or higher, where PackageInstaller exists, and only when
        // EmuiUtils.isEMUI10xorHigher() reports false; none of the install methods here consult
        // it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !EmuiUtils.isEMUI10xorHigher();
    }

    /**
     * 静默安装app
     *
     * @param filePath 待安装app文件路径
     * @param packageName 待安装app包名
     * @param installListener 安装监听
     */
    public static void installApkSilently(final String filePath, final String packageName,
                                          final InstallListener installListener) {
        // On invalid input the method logs and returns without calling the listener, so a caller
        // gets no callback at all.
        if (!FileUtils.isFileExists(filePath) || TextUtils.isEmpty(packageName) || installListener == null) {
            Logger.e(TAG, "installApkSilently param error, filePath: " + filePath + " packageName: " + packageName
                + " installListener: " + installListener);
            return;
        }

        Logger.d(TAG, "installApkSilently, filePath: " + filePath + " packageName: " + packageName);
        Logger.i(TAG, "installApkSilently begin");

        // PackageInstaller sessions need API 21, so on older devices error 20000017 is reported at
        // once and the receiver is never registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // File copy and commit run on a pool thread; notifyInstallResultInMain moves any
            // failure result back to the main thread.
            ThreadPoolUtil.submit(new Runnable() {
                @Override
                public void run() {
                    Context context = AppContext.getContext();
                    if (context == null) {
                        Logger.w(TAG, "AppContext is null");
                        notifyInstallResultInMain(installListener, 20000021);
                        return;
                    }

                    // Registered before any session work so that each failure branch below can
                    // undo the registration through unregisterReceiver.
                    InstallReceiver.getInstance().register(packageName, installListener);

                    FileInputStream in = null;
                    OutputStream out = null;
                    PackageInstaller.Session session = null;

                    try {
                        File fileSource = new File(filePath);
                        long sizeBytes = fileSource.length();
                        Logger.d(TAG, "file size: " + sizeBytes);

                        // 创建sessionParams和session并进行写操作
                        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                            PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                        // The expected size comes from File.length(); the same value bounds the
                        // openWrite call below.
                        params.setSize(sizeBytes);
                        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
                        // The session id is also used as the PendingIntent request code, so each
                        // session gets its own PendingIntent instead of having its extras replaced
                        // under FLAG_UPDATE_CURRENT.
                        int sessionId = packageInstaller.createSession(params);
                        session = packageInstaller.openSession(sessionId);
                        registerSessionCallback(packageInstaller, installListener);
                        in = new FileInputStream(fileSource);
                        // The first argument is the name of the stream inside the session; here it
                        // is the package name, written from offset 0 for sizeBytes bytes.
                        out = session.openWrite(packageName, 0, sizeBytes);
                        // 将安装包的字节流写入到Session中
                        byte[] bytes = new byte[65536];
                        int len;
                        // Copies the file in 64 KiB chunks; read returns -1 at end of file, and
                        // only the len bytes actually read are written.
                        while ((len = in.read(bytes)) != -1) {
                            out.write(bytes, 0, len);
                        }
                        // Flushes the bytes written so far to disk before the stream is closed and
                        // the session is committed.
                        session.fsync(out);
                        Logger.d(TAG, "session.fsync");
                        // 提交前关闭写入流
                        CloseUtils.close(in);
                        CloseUtils.close(out);
                        in = null;
                        // Setting both to null keeps the finally block from closing them a second
                        // time.
                        out = null;

                        // An empty Intent with no action or component; the installer sends the
                        // commit status as a broadcast to this PendingIntent.
                        Intent intent = new Intent();
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                        if (pendingIntent != null) {
                            session.commit(pendingIntent.getIntentSender());
                        }
                        Logger.d(TAG, "session.commit");
                    } catch (IOException ioException) {
                        // IO failures while creating, opening, writing or committing map to
                        // 20000015; any other exception maps to 20000016 in the next branch.
                        Logger.e(TAG, "silentInstall IOException", ioException);

                        unregisterReceiver();
                        notifyInstallResultInMain(installListener, 20000015);
                    } catch (Exception exception) {
                        Logger.e(TAG, "silentInstall Exception", exception);

                        unregisterReceiver();
                        notifyInstallResultInMain(installListener, 20000016);
                    } finally {
                        // 关闭流
                        CloseUtils.close(in);
                        CloseUtils.close(out);
                        // Closes only this process's handle on the session; a session that was
                        // already committed keeps going in the installer.
                        CloseUtils.close(session);
                    }
                }
            });
        } else {
            Logger.w(TAG, "API < 21, can not silentInstall!");
            notifyInstallResultInMain(installListener, 20000017);
        }
    }

    /**
     * 获取包信息
     *
     * @param context context
     * @param packageName packageName
     * @return packageInfo
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        // Null or empty names, a null context, a null PackageManager and any lookup failure all
        // give null, so callers treat null as not available.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        try {
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    // Only versionCode is read from the result in this class.
                    return packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "getPackageInfo NameNotFoundException", e);
        } catch (Exception exception) {
            Logger.e(TAG, "getPackageInfo Exception", exception);
        }
        return null;
    }

    /**
     * 通过HSF安装app
     *
     * @param filePath 待安装app的文件路径
     * @param packageName 待安装app的包名
     * @param installListener 安装监听
     */
    public static void installApkViaHsf(final String filePath, final String packageName,
                                        final InstallListener installListener) {
        if (!FileUtils.isFileExists(filePath) || TextUtils.isEmpty(packageName) || installListener == null) {
            Logger.e(TAG, "installApkViaHsf param error, filePath: " + filePath + " packageName: " + packageName
                + " installListener: " + installListener);
            return;
        }

        Logger.d(TAG, "installApkViaHsf, filePath: " + filePath + " packageName: " + packageName);
        Logger.i(TAG, "installApkViaHsf begin");

        // Unlike the silent route, a null context here returns before registering and gives no
        // listener callback.
        Context context = AppContext.getContext();
        if (context == null) {
            Logger.e(TAG, "AppContext is null");
            return;
        }

        InstallReceiver.getInstance().register(packageName, installListener);

        PackageInfo hsfPackageInfo = getPackageInfo(context, "com.huawei.android.hsf");
        // A missing HSF package is reported as 20000010, after the receiver that was just
        // registered has been cleared.
        if (hsfPackageInfo == null) {
            unregisterReceiver();
            notifyInstallResultInMain(installListener, 20000010);
            return;
        }
        Logger.i(TAG, "installApkViaHsf, versionCode: " + hsfPackageInfo.versionCode);

        Uri fileUri;
        // At or above this HSF versionCode, the file is shared through a content URI from
        // ApkFileProvider. Below it, a file URI to a copy of the APK is passed instead.
        if (hsfPackageInfo.versionCode >= 90000300) {
            fileUri = ApkFileProvider.getUriForFile(context, context.getPackageName() + HSF_FILEPROVIDER,
                new File(filePath));
        } else {
            // copyApk falls back to the original file when permission is missing or the copy
            // fails, so this file URI may point at the source path.
            File silentInstallFile = copyApk(context, filePath);
            fileUri = Uri.fromFile(silentInstallFile);
        }
        Logger.d(TAG, "fileUri: " + fileUri);

        // The URI reaches the HSF package through the SDK call and not in an Intent carrying grant
        // flags, so read access is granted to that package explicitly.
        context.getApplicationContext().grantUriPermission("com.huawei.android.hsf", fileUri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // A bind failure reports 20000011 and an install failure reports 20000002; success is only
        // logged, and the receiver stays registered.
        HsfPackageInstallerBySdk.getInstance(context).installPackage(packageName, fileUri, new HsfInstallCallback() {
            @Override
            public void onServiceBindFail() {
                Logger.e(TAG, "installApkViaHsf onServiceBindFail!");
                unregisterReceiver();
                notifyInstallResultInMain(installListener, 20000011);
            }

            @Override
            public void onInstallSuccess() {
                Logger.i(TAG, "installApkViaHsf onInstallSuccess!");
            }

            @Override
            public void onInstallFailed() {
                Logger.e(TAG, "installApkViaHsf onInstallFailed!");
                unregisterReceiver();
                notifyInstallResultInMain(installListener, 20000002);
            }
        });
    }

    /**
     * Always delivers onInstallFailed on the main thread. From another thread, including a plain
     * thread where Looper.myLooper() is null, the call is posted to a main-thread Handler. On the
     * main thread it runs directly.
     */
    static void notifyInstallResultInMain(final InstallListener listener, final int errorCode) {
        if (listener == null) {
            Logger.w(TAG, "notifyInstallResultInMain installListener is null!");
            return;
        }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInstallFailed(errorCode);
                }
            });
        } else {
            listener.onInstallFailed(errorCode);
        }
    }

    /**
     * 手动安装app
     *
     * @param filePath 待安装app的文件路径
     * @param packageName 待安装app的包名
     * @param installListener 安装监听
     */
    public static void installApkManually(String filePath, String packageName, InstallListener installListener) {
        if (!FileUtils.isFileExists(filePath) || TextUtils.isEmpty(packageName) || installListener == null) {
            Logger.e(TAG, "installApkManually param error, filePath: " + filePath + " packageName: " + packageName
                + " installListener: " + installListener);
            return;
        }

        Logger.d(TAG, "installApkManually, filePath: " + filePath + " packageName: " + packageName);
        Logger.i(TAG, "installApkManually begin");

        // 跳转到系统安装包的界面
        Context context = AppContext.getContext();
        if (context == null) {
            Logger.w(TAG, "AppContext is null");
            return;
        }

        InstallReceiver.getInstance().register(packageName, installListener);

        Uri fileUri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // When the system installer is not present, the intent stays implicit and can resolve to
        // any activity that handles this data type.
        if (PackageUtils.isPackageInstalled(SYSTEM_PKG_INSTALLER)) {
            intent.setPackage(SYSTEM_PKG_INSTALLER);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = ApkFileProvider.getUriForFile(context, context.getPackageName() + HSF_FILEPROVIDER,
                new File(filePath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            File silentInstallFile = copyApk(context, filePath);
            fileUri = Uri.fromFile(silentInstallFile);
        }

        Logger.d(TAG, "fileUri: " + fileUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setDataAndType(fileUri, INSTALLER_TYPE);

        // This failure is reported on the caller's own thread, not through
        // notifyInstallResultInMain.
        if (!ActivityUtils.safeStartActivity(context, intent)) {
            Logger.w(TAG, "safeStartActivity failed");

            unregisterReceiver();
            installListener.onInstallFailed(20000012);
        }
    }

    /**
     * 解注册广播和session监听
     */
    public static void unregisterReceiver() {
        // Called on every failure path. It is also public, so callers can release both
        // registrations once a result has arrived.
        Logger.d(TAG,
            "unregisterReceiver isRegistered: " + InstallReceiver.getInstance().isRegistered() + " sessionCallback: "
                + (sessionCallback == null ? "null" : "not null"));
        InstallReceiver.getInstance().unregister();
        unregisterSessionCallback();
    }

    /**
     * 拷贝安装app路径的文件
     *
     * @param context context
     * @param filePath filePath
     * @return destFile
     */
    private static File copyApk(Context context, String filePath) {
        // 检查外部存储的写权限
        if (!PermissionUtil.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Logger.w(TAG, "copyApk need request WRITE_EXTERNAL_STORAGE permission");
            return new File(filePath);
        }

        // Example: "/sdcard/dl/app.apk" gives dirIndex at the last slash, and substring yields
        // "/app.apk"; that is appended to the canonical external cache directory path to give
        // "<cache>/app.apk".
        int dirIndex = filePath.lastIndexOf("/");
        String installFileParentDir = FileUtils.getCanonicalPath(context.getExternalCacheDir());
        String installFilePath = installFileParentDir + filePath.substring(dirIndex);
        boolean isCopySuccess = FileUtils.copyFile(filePath, installFilePath);
        // Returns the copy only when FileUtils.copyFile reports success; otherwise the original
        // path is used.
        if (isCopySuccess) {
            Logger.d(TAG, "copyFile success");
            return new File(installFilePath);
        }
        Logger.d(TAG, "copyFile failed");
        return new File(filePath);
    }

    /**
     * Replaces the stored reference with a new callback tied to this listener. A session that
     * becomes inactive reports 20000013, and a finished session with success false reports
     * 20000014. A successful finish does nothing here.
     */
    static void registerSessionCallback(PackageInstaller packageInstaller, final InstallListener installListener) {
        sessionCallback = new PackageInstaller.SessionCallback() {
            @Override
            public void onCreated(int sessionId) {
                Logger.d(TAG, "SessionCallback onCreated sessionId:" + sessionId);
            }

            @Override
            public void onBadgingChanged(int sessionId) {
                Logger.d(TAG, "SessionCallback onBadgingChanged sessionId:" + sessionId);
            }

            @Override
            public void onActiveChanged(int sessionId, boolean active) {
                Logger.d(TAG, "SessionCallback onActiveChanged sessionId:" + sessionId + " active:" + active);
                if (!active) {
                    unregisterReceiver();
                    notifyInstallResultInMain(installListener, 20000013);
                }
            }

            @Override
            public void onProgressChanged(int sessionId, float progress) {
                Logger.d(TAG, "SessionCallback onProgressChanged sessionId:" + sessionId + " progress:" + progress);
            }

            @Override
            public void onFinished(int sessionId, boolean success) {
                Logger.d(TAG, "SessionCallback onFinished sessionId:" + sessionId + " success:" + success);
                if (!success) {
                    unregisterReceiver();
                    notifyInstallResultInMain(installListener, 20000014);
                }
            }
        };
        // The callbacks run on the main looper, so their notifyInstallResultInMain calls reach the
        // listener directly, without a post.
        packageInstaller.registerSessionCallback(sessionCallback, new Handler(Looper.getMainLooper()));
    }

    /**
     * Needs AppContext to reach the PackageInstaller. When the context is null, it returns early,
     * the field stays set and the callback stays registered.
     */
    private static void unregisterSessionCallback() {
        if (sessionCallback != null) {
            Context context = AppContext.getContext();
            if (context == null) {
                Logger.w(TAG, "AppContext is null");
                return;
            }
            context.getPackageManager().getPackageInstaller().unregisterSessionCallback(sessionCallback);
            sessionCallback = null;
        }
    }

    /**
     * 获取HSF版本号
     *
     * @return HSF版本号
     */
    public static int getHsfVersion() {
        // Returns 0 when there is no context or the HSF package is not found, so 0 means
        // unavailable; installApkViaHsf compares the same versionCode against 90000300.
        Context context = AppContext.getContext();
        if (context == null) {
            Logger.e(TAG, "getHsfVersion AppContext is null");
            return 0;
        }

        PackageInfo hsfPackageInfo = getPackageInfo(context, "com.huawei.android.hsf");
        if (hsfPackageInfo == null) {
            Logger.e(TAG, "getHsfVersion hsfPackageInfo is null");
            return 0;
        }

        return hsfPackageInfo.versionCode;
    }
}
