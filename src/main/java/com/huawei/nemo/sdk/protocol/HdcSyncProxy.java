/*
 * Binds to a media sync service in another app and relays that service's events to the
 * IHdcSyncCallback passed in by the caller. connectService only starts the bind. When the system
 * later calls onServiceConnected, the inner connection stores the remote interface in a volatile
 * field, registers the inner Stub callback with the service and asks the service for its apk
 * version. The remote side then fires events on that Stub, and each one is forwarded to the
 * caller's callback. disconnectService unregisters the Stub and clears the field before it
 * unbinds. While the field is null, getService returns a Default instance instead of null.
 */
package com.huawei.nemo.sdk.protocol;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.nemo.media.IHdcMediaSyncService;
import com.huawei.nemo.media.IHdcMediaSyncServiceCallback;
import com.huawei.nemo.sdk.IHdcSyncCallback;
import com.huawei.nemo.sdk.vo.HdcFileData;

public class HdcSyncProxy {
    private static final String TAG = "HdcSyncProxy";

    private static final String HDC_SYNC_APK_PACKAGE_NAME = "com.huawei.nemo";

    /**
     * The service class name is put into the explicit intent, and onServiceConnected also checks
     * the connected component's class name against it, so a binding to any other class is
     * rejected.
     */
    public static final String HDC_SYNC_APK_SERVICE_NAME =
            "com.huawei.nemo.media.HdcMediaSyncService";

    private static final String HDC_SYNC_APK_ACTION_NAME = "com.huawei.nemo.action.HDC_SYNC";

    private final Context mContext;

    private final IHdcSyncCallback mHdcSyncCallback;

    private final ServiceConnection mConnection;

    private final IHdcMediaSyncServiceCallback mHdcSyncServiceCallback;

    /**
     * Null whenever no service is connected. It is volatile so that a write made in the connection
     * callbacks is seen by other threads reading it in isServiceConnected, getService or
     * disconnectService.
     */
    private volatile IHdcMediaSyncService mHdcMediaSyncService;

    /**
     * Stays 0 until a GetApkVersion reply arrives. A non-null reply without the apk_version key
     * also gives 0, because Bundle.getInt falls back to 0.
     */
    private int mApkVersion = 0;

    public HdcSyncProxy(Context context, IHdcSyncCallback callback) {
        mContext = context;
        mHdcSyncCallback = callback;
        // Both objects are created once and reused. unbindService must receive the same
        // ServiceConnection that bindService got, and unregisterCallback must receive the same
        // Stub that was registered.
        mConnection = new HdcSyncServiceConnection(); //初始化内部类
        mHdcSyncServiceCallback = new HdcSyncServiceCallback();
    }

    /**
     * 连接其它app的service
     */
    public int connectService() {
        Log.i(TAG, "begin connectService");
        Intent intent = new Intent();
        intent.setClassName(HDC_SYNC_APK_PACKAGE_NAME, HDC_SYNC_APK_SERVICE_NAME);
        intent.setAction(HDC_SYNC_APK_ACTION_NAME);
        boolean isBindSucceed = false;
        //主动去连接其它app，进而会触发HdcSyncServiceConnection中onServiceConnected方法
        try {
            // bindService returns at once. True only means the bind has started, and the interface
            // arrives later in onServiceConnected. A SecurityException is thrown when this app may
            // not bind to that service, and it maps to -8.
            isBindSucceed = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException se) {
            Log.e(TAG, "failed to bind service cause by securityException");
            return -8;
        }
        Log.i(TAG, "isBindSucceed : " + isBindSucceed);
        // Returns 0 when the bind started and -3 when bindService returned false.
        return isBindSucceed ? 0 :
                -3;
    }

    /**
     * 与同步服务断开连接
     */
    public void disconnectService() {
        // Unregisters before unbinding so the remote side stops calling back first. When the field
        // is already null, unregistering is skipped and only unbindService is called.
        Log.i(TAG, "disConnectService");
        // The volatile field is read once into a local, so the null check and the unregister call
        // both use the same value even if a connection callback changes the field in between.
        IHdcMediaSyncService service = mHdcMediaSyncService;
        if (service == null) {
            Log.w(TAG, "Service has disconnect!");
        }
        try {
            if (service != null) {
                service.unregisterCallback(mHdcSyncServiceCallback);
            }
        } catch (RemoteException re) {
            Log.w(TAG, "service was already disconnected.");
        } finally {
            // The field is cleared in finally, so isServiceConnected reports false even when
            // unregistering throws a RemoteException.
            mHdcMediaSyncService = null;
        }

        try {
            // unbindService throws IllegalArgumentException when this connection is not bound, for
            // example on a second disconnect or a disconnect before any connect. The exception is
            // caught and logged so the call does not throw.
            mContext.unbindService(mConnection);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Unbind service error. Service not registered.");
        }
    }

    public boolean isServiceConnected() {
        return mHdcMediaSyncService != null;
    }

    public IHdcMediaSyncService getService() {
        IHdcMediaSyncService service = mHdcMediaSyncService;
        // Callers can call methods on the result without a null check. With no connection they
        // reach the AIDL Default implementation, not a remote service.
        return service != null ? service : new IHdcMediaSyncService.Default();
    }

    /**
     * 跟同步服务连接成功后，注册的回调监听
     */
    private class HdcSyncServiceCallback extends IHdcMediaSyncServiceCallback.Stub {

        //实现IHdcMediaSyncServiceCallback.aidl定义的方法
        @Override
        public void onSyncStart() throws RemoteException {
            // 同步开始
            if (mHdcSyncCallback != null) {
                // Each Stub method runs on a binder thread of this process, not necessarily the
                // main thread. It passes its arguments unchanged to the caller's callback, and the
                // event is dropped when that callback is null.
                mHdcSyncCallback.onSyncStart();
            }
        }

        @Override
        public void onSyncFailure(int error) throws RemoteException {
            // 同步失败
            if (mHdcSyncCallback != null) {
                mHdcSyncCallback.onSyncFailure(error);
            }
        }

        @Override
        public void onSyncSuccess() throws RemoteException {
            // 同步成功
            if (mHdcSyncCallback != null) {
                mHdcSyncCallback.onSyncSuccess();
            }
        }

        @Override
        public void onDownloadGeneralFileSuccess(HdcFileData fileData, int downloadType)
                throws RemoteException {
            // 通用接口下载文件成功
            if (mHdcSyncCallback != null) {
                mHdcSyncCallback.onDownloadGeneralFileSuccess(fileData, downloadType);
            }
        }

        @Override
        public void onDownloadGeneralFileFail(HdcFileData fileData, int downloadType, int error)
                throws RemoteException {
            // 通用接口下载文件失败
            if (mHdcSyncCallback != null) {
                mHdcSyncCallback.onDownloadGeneralFileFail(fileData, downloadType, error);
            }
        }

        @Override
        public void onDownloadGeneralFileProgress(HdcFileData fileData, int syncType, long currentSize, long totalSize)
                throws RemoteException {
            // 通用接口下载文件进度
            if (mHdcSyncCallback != null) {
                mHdcSyncCallback.onDownloadGeneralFileProgress(fileData, syncType, currentSize, totalSize);
            }
        }

        @Override
        public void onUploadFileSuccess(HdcFileData fileData) throws RemoteException {
            // 上传文件成功回调
            if (mHdcSyncCallback != null) {
                mHdcSyncCallback.onUploadFileSuccess(fileData);
            }
        }

        @Override
        public void onUploadFileFail(HdcFileData fileData, int errorCode) throws RemoteException {
            // 上传文件失败回调
            if (mHdcSyncCallback != null) {
                mHdcSyncCallback.onUploadFileFail(fileData, errorCode);
            }
        }

        @Override
        public void onUploadFileProgress(HdcFileData fileData, long currentSize, long totalSize)
                throws RemoteException {
            // 上传文件进度回调
            if (mHdcSyncCallback != null) {
                mHdcSyncCallback.onUploadFileProgress(fileData, currentSize, totalSize);
            }
        }

        @Override
        public void onUploadStart() throws RemoteException {
            // 上传开始
            if (mHdcSyncCallback != null) {
                mHdcSyncCallback.onUploadStart();
            }
        }

        @Override
        public void onUploadFailure(int error) throws RemoteException {
            // 上传失败
            if (mHdcSyncCallback != null) {
                mHdcSyncCallback.onUploadFailure(error);
            }
        }

        @Override
        public void onUploadSuccess() throws RemoteException {
            // 上传成功
            if (mHdcSyncCallback != null) {
                mHdcSyncCallback.onUploadSuccess();
            }
        }

        @Override
        public void onSyncStrategyStateChanged(int state, int err) throws RemoteException {
            // 同步策略状态改变
            if (mHdcSyncCallback != null) {
                mHdcSyncCallback.onSyncStrategyStateChanged(state, err);
            }
        }
    }

    /**
     * 与其它app的消息服务绑定连接时，初始化监听回调
     */
    private class HdcSyncServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.i(TAG, "onServiceConnected");
            // The interface is accepted only if the component and binder are non-null and the
            // class name matches. Otherwise the field stays as it was and the caller is not told.
            if (componentName != null && iBinder != null && HDC_SYNC_APK_SERVICE_NAME
                    .equals(componentName.getClassName())) {
                IHdcMediaSyncService service = IHdcMediaSyncService.Stub.asInterface(iBinder);
                // The field is stored before the remote calls, so isServiceConnected is true even
                // if registering the callback then throws.
                mHdcMediaSyncService = service;
                try {
                    // 注册对同步服务的回调，服务有触发事件后，会在这里进行接受监听
                    service.registerCallbackWithVersion(mHdcSyncServiceCallback, 1);

                    // The version query is made with a null argument bundle. If the reply is null,
                    // mApkVersion keeps its earlier value.
                    Bundle bundle = service.syncCall("GetApkVersion", null);
                    if (bundle != null) {
                        mApkVersion = bundle.getInt("apk_version");
                    }
                    Log.i(TAG, "Apk version is " + mApkVersion);
                } catch (RemoteException re) {
                    Log.e(TAG, "registerCallback failed");
                }
                // The caller is told the service is connected even when registration or the
                // version query threw a RemoteException.
                if (mHdcSyncCallback != null) {
                    mHdcSyncCallback.onServiceConnected();
                }
            } else {
                Log.e(TAG, "service connect invalid");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "onServiceDisconnected");
            // If the field is already null, because disconnectService ran or the connection was
            // rejected, the caller is not notified a second time.
            if (mHdcMediaSyncService == null) {
                Log.i(TAG, "service has already disconnected");
                return;
            }
            // The system calls this when the remote process dies, and the binding itself remains.
            // On a restart, onServiceConnected runs again, sets the field again and registers the
            // callback again.
            mHdcMediaSyncService = null;
            if (mHdcSyncCallback != null) {
                mHdcSyncCallback.onServiceDisconnected();
            }
        }
    }

    @Override
    public String toString() {
        // Returns only the log tag, with no connection state.
        return TAG;
    }
}
