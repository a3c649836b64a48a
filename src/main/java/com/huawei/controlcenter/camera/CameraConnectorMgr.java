/*
 * Holds one process-wide binding to the camera register service in another package, and forwards
 * show and dismiss requests for its device-list window over that binding. bindCameraService starts
 * the binding. When it connects, the service proxy is stored and the last request recorded in
 * KitCameraConnectUtil is replayed through showDeviceList. Every loss of the connection
 * (disconnect, died binding or null binding) goes through unbindRemoteRegisterService, which
 * clears the proxy. The proxy and the connected flag are updated together under one lock.
 */
package com.huawei.controlcenter.camera;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 相机模糊匹配绑定变幻中枢功能的工具类
 *
 */
public class CameraConnectorMgr implements ServiceConnection {
    private static final String TAG = "CameraConnectorMgr";

    /**
     * Created by the first getInstance call; later calls return the same object whatever context
     * they pass.
     */
    private static CameraConnectorMgr sInstance;

    /**
     * Guards the proxy and flag pair, so isServiceConnected never sees one updated without the
     * other.
     */
    private final Object mServiceInstanceLock = new Object();

    private final Context mContext;

    private final AtomicBoolean mIsConnected = new AtomicBoolean(false);

    private ICameraRegisterService mRemoteRegisterService;

    private CameraConnectorMgr(Context context) {
        if (context == null) {
            mContext = null;
            return;
        }

        // The application context is kept, so the singleton does not hold on to whichever activity
        // was passed in.
        mContext = context.getApplicationContext();
    }

    /**
     * 获取CameraConnectorMgr实例
     *
     * @param context context
     * @return CameraConnectorMgr 实例
     */
    public static synchronized CameraConnectorMgr getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CameraConnectorMgr(context);
        }
        return sInstance;
    }

    /**
     * 绑定相机中枢功能的相机服务
     */
    public void bindCameraService() {
        Intent intent = new Intent();
        // An explicit component, so only that service in that package is bound. BIND_AUTO_CREATE
        // starts the service if it is not running.
        intent.setComponent(new ComponentName("com.huawei.controlcenter",
                "com.huawei.controlcenter.camera.service.CameraRegisterService"));
        try {
            // The logged boolean is bindService's immediate result; the connection itself arrives
            // later through onServiceConnected.
            Log.i(TAG, "bindFeatureAbilityService "
                    + mContext.bindService(intent, this, Context.BIND_AUTO_CREATE));
        } catch (SecurityException exception) {
            Log.e(TAG, "bindCameraService  exception is " + exception.toString());
        }
    }

    /**
     * 解绑相机中枢功能的相机服务
     */
    public void unbindRemoteRegisterService() {
        Log.i(TAG, "unbindRemoteCardService.");
        // unbindService throws IllegalArgumentException when nothing is bound, for example after
        // an earlier disconnect callback already unbound. Catching it lets repeated calls pass.
        try {
            mContext.unbindService(this);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "unbindService find a IllegalArgumentException." + e.getMessage());
        }

        synchronized (mServiceInstanceLock) {
            mIsConnected.set(false);
            mRemoteRegisterService = null;
        }
    }

    @Override
    public void onServiceConnected(ComponentName component, IBinder binder) {
        Log.i(TAG, "onServiceConnected: component = " + component);
        // A null binder leaves the state disconnected.
        if (binder == null) {
            Log.i(TAG, "in onServiceConnected IBinder is null");
            return;
        }

        synchronized (mServiceInstanceLock) {
            mRemoteRegisterService = ICameraRegisterService.Stub.asInterface(binder);
            mIsConnected.set(true);
        }

        // Replays the request stored before the bind, so a show request made while disconnected
        // appears once the connection is up.
        showDeviceList(KitCameraConnectUtil.getIsExternalCall(), KitCameraConnectUtil.getCameraStatus());
    }

    @Override
    public void onServiceDisconnected(ComponentName component) {
        Log.i(TAG, "onServiceDisconnected: component = " + component);
        // Disconnects also unbind, so another bindCameraService call is needed to connect again.
        unbindRemoteRegisterService();
    }

    @Override
    public void onBindingDied(ComponentName component) {
        Log.i(TAG, "onBindingDied: component = " + component);
        unbindRemoteRegisterService();
    }

    @Override
    public void onNullBinding(ComponentName component) {
        Log.i(TAG, "onNullBinding: component = " + component);
        unbindRemoteRegisterService();
    }

    /**
     * 判断相机中枢的相机服务是否已绑定
     *
     * @return 相机中枢的相机服务是否已绑定
     */
    public boolean isServiceConnected() {
        synchronized (mServiceInstanceLock) {
            // True only between onServiceConnected and the next unbind.
            return mRemoteRegisterService != null && mIsConnected.get();
        }
    }

    /**
     * 显示模糊匹配的相机设备窗口
     *
     * @param isExternalCall 是否非Camera的外部接口调用模糊匹配功能
     * @param cameraStatus   非本手机模糊匹配请求接口调用相机的类型
     * @return 显示模糊匹配的相机设备窗口是否成功
     */
    public boolean showDeviceList(boolean isExternalCall, String cameraStatus) {
        Log.i(TAG, "showDeviceList:  show device list isExternalCall = " + isExternalCall);
        // Read once into a local so a concurrent unbind cannot null it between the check and the
        // call. Returns false when disconnected or when the remote call throws.
        ICameraRegisterService remoteRegisterService = mRemoteRegisterService;
        if (remoteRegisterService == null) {
            Log.e(TAG, "showDeviceList: service is not connected!");
            return false;
        }

        boolean result = false;
        try {
            result = remoteRegisterService.showDeviceList(isExternalCall, cameraStatus);
        } catch (RemoteException e) {
            Log.w(TAG, "register find a remote exception!" + e.getMessage());
        }

        return result;
    }

    /**
     * 关闭模糊匹配的相机设备窗口
     */
    public void dismissDialog() {
        // Uses the same single read as showDeviceList; a remote failure is only logged.
        ICameraRegisterService remoteRegisterService = mRemoteRegisterService;
        if (remoteRegisterService == null) {
            Log.e(TAG, "showDeviceList: service is not connected!");
            return;
        }

        try {
            remoteRegisterService.dismissDeviceList();
        } catch (RemoteException e) {
            Log.w(TAG, "register find a remote exception!" + e.getMessage());
        }
    }
}
