/*
 * Sets up a permission-message bus for the calling app, sends permission messages to a remote
 * receiver, and passes incoming messages to one registered callback. The single shared instance
 * must be initialized first: initialize stores the context, derives the bus name from the package
 * name, registers the stub API and starts the server. sendMessage refuses to run until that
 * context and bus name exist. setCallback, unInitialize and notifyCallBack share the callback
 * field under LOCK_CALLBACK, and unInitialize clears the callback before stopping the server.
 */
package com.huawei.distributed.data.client;

import android.content.Context;

import com.huawei.distributed.data.kvstore.common.TextUtils;
import com.huawei.distributed.data.utils.log.RSLog;
import com.huawei.hwddmp.RObject;

/**
 * 权限管理服务帮助类.
 * <p>
 * PermissionHelper提供权限控制服务初始化，权限控制消息发送等操作。
 * 该类采用单例模式，通过static方法 {@link #getInstance} 获取唯一的管理类实例。
 */
public class PermissionHelper {

    private static final String TAG = "PermissionHelper";
    private static final String GALLERY_NAME_OLD = "com.android.gallery3d";
    private static final String GALLERY_NAME_NEW = "com.huawei.photos";
    /**
     * Guards only the lazy creation of the single instance.
     */
    private static final Object LOCK = new Object();
    /**
     * Guards permissionCallback so that setting it, clearing it and notifying through it do not
     * interleave.
     */
    private static final Object LOCK_CALLBACK = new Object();
    /**
     * Appended to the package name to form the bus name, e.g. "com.example.app" becomes
     * "com.example.app_PERMISSION_CHECK".
     */
    private static final String BUSNAME_SUFFIX = "_PERMISSION_CHECK";

    private static PermissionHelper instance = null; // 单例

    /**
     * Set by initialize; sendMessage needs both context and busName, so it fails until initialize
     * has stored them.
     */
    private Context context;
    private PermissionCallback permissionCallback;
    private String busName;

    private PermissionHelper() {
    }

    /**
     * 获取PermissionHelper 实例
     *
     * @return PermissionHelper实例
     */
    public static PermissionHelper getInstance() {
        // Creating the instance inside the lock means concurrent first calls all receive the same
        // object.
        synchronized (LOCK) {
            if (instance == null) {
                instance = new PermissionHelper();
            }
            return instance;
        }
    }

    /**
     * 权限控制服务初始化
     *
     * @param context 上下文，该字段不能为空
     * @return DistributedDataStatus 初始化结果
     */

    public DistributedDataStatus initialize(Context context) {
        RSLog.i(TAG, "initialize");
        // The null check comes first, so getPackageName is never called on a null context.
        if (context == null || TextUtils.isEmpty(context.getPackageName())) {
            RSLog.e(TAG, "initialize param context is null or package name is empty");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }

        this.context = context;
        // 相册应用和总的服务名称保持一致
        String packageName = context.getPackageName();
        // The old and the new gallery package both map to the new package's bus name, e.g.
        // "com.android.gallery3d" yields "com.huawei.photos_PERMISSION_CHECK".
        if (GALLERY_NAME_OLD.equals(packageName) || GALLERY_NAME_NEW.equals(packageName)) {
            busName = GALLERY_NAME_NEW + BUSNAME_SUFFIX;
        } else {
            busName = packageName + BUSNAME_SUFFIX;
        }
        RSLog.i(TAG, "initialize busName == " + busName);

        // 注册api
        registerApi(busName);
        // run server
        boolean result = RObject.startServer(context, busName);
        // On failure, context and busName stay set, so later sendMessage calls still pass their
        // own checks.
        if (!result) {
            RSLog.e(TAG, "Start bus by busName failed.");
            return DistributedDataStatus.UNKNOWN_ERROR;
        }

        return DistributedDataStatus.SUCCESS;
    }

    // 注册api
    private void registerApi(String busName) {
        RSLog.i(TAG, "registerApi");
        // The stub class is registered twice on the bus: once with an empty method name and no
        // parameter types, and once for sendMessage taking two strings. API checking is then
        // switched on for the bus.
        String stubName = PermissionControlStub.class.getName();
        RObject.registerApi(busName, stubName, "", new Class[] {});
        RObject.registerApi(busName, stubName, "sendMessage",
            new Class[] {String.class, String.class});
        RObject.enableCheckApi(busName, true);
    }

    /**
     * 权限服务资源释放.
     *
     * @return DistributedDataStatus 释放结果
     */
    public DistributedDataStatus unInitialize() {
        RSLog.i(TAG, "unInitialize");
        // Calling this before a successful initialize returns INVALID_ARGUMENT and leaves the
        // server untouched.
        if (TextUtils.isEmpty(busName)) {
            RSLog.e(TAG, "unInitialize busName is empty");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }

        // Once the callback is cleared, notifyCallBack returns false for any message that arrives
        // while the server is stopping.
        synchronized (LOCK_CALLBACK) {
            permissionCallback = null;
        }

        RObject.stopServer(busName);

        return DistributedDataStatus.SUCCESS;
    }

    /**
     * 设置新增回调.
     *
     * @param callback 待设置的权限管理服务消息回调实例
     * @return DistributedDataStatus 设置结果
     */
    public DistributedDataStatus setCallback(PermissionCallback callback) {
        RSLog.i(TAG, "setCallback");
        // Only one callback is held; a new non-null callback replaces the previous one.
        if (callback == null) {
            RSLog.e(TAG, "setCallback param permissionCallback is null");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }
        synchronized (LOCK_CALLBACK) {
            this.permissionCallback = callback;
        }
        return DistributedDataStatus.SUCCESS;
    }

    /**
     * 发送权限变更信息到指定的接收端.
     *
     * @param reqAppId 请求方应用ID
     * @param rspAppId 接收方ID
     * @param type     消息类型
     * @param message  通知消息内容
     * @return DistributedDataStatus 消息发送结果
     */
    public DistributedDataStatus sendMessage(String reqAppId, String rspAppId, String type, String message) {
        // All four strings must be non-null and non-empty.
        if (TextUtils.isEmpty(reqAppId) || TextUtils.isEmpty(rspAppId)
            || TextUtils.isEmpty(type) || TextUtils.isEmpty(message)) {
            RSLog.e(TAG, "sendMessage param is null or empty");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }
        // Requires initialize to have stored a context and bus name first.
        if (context == null || TextUtils.isEmpty(busName)) {
            RSLog.e(TAG, "sendMessage context is null or busName is empty");
            return DistributedDataStatus.INVALID_ARGUMENT;
        }
        // A new proxy is built for each call and released after sending; its int result is mapped
        // to a status through getStatus.
        IPermissionControlProxy iPermissionControlProxy =
            new IPermissionControlProxyImpl(context, rspAppId, type, busName);
        int result = iPermissionControlProxy.sendMessage(reqAppId, message);
        RSLog.i(TAG, "sendMessage result: " + result);
        RObject.release(iPermissionControlProxy);
        return DistributedDataStatus.getStatus(result);
    }

    /**
     * 处理远端发过来的权限通知消息,通知 PermissionCallback 的监听方法
     *
     * @param type    消息类型
     * @param message 通知消息的内容
     * @return 消息通知结果
     */
    boolean notifyCallBack(String type, String message) {
        // onResult runs while the lock is held, so the callback cannot be cleared mid-call. A slow
        // callback also delays setCallback and unInitialize. The method returns false when no
        // callback is set.
        synchronized (LOCK_CALLBACK) {
            if (permissionCallback == null) {
                RSLog.e(TAG, "notifyCallBack permissionCallback is null");
                return false;
            }
            // 通知消息给 callback 中实现的监听方法
            permissionCallback.onResult(type, message);
            return true;
        }
    }

    /**
     * 权限管理服务消息回调接口.
     */
    public interface PermissionCallback {
        /**
         * 权限变化通知
         *
         * @param type    消息类型
         * @param message 消息内容信息
         */
        void onResult(String type, String message);
    }
}
