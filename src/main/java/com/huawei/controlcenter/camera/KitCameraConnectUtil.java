/*
 * Static entry points for binding to the camera register service and for showing or dismissing its
 * device-list window, all through the CameraConnectorMgr singleton cached in sConnector. A show
 * request records its parameters in static fields. It then either calls the service directly if
 * connected, or starts a bind. In the bind case, CameraConnectorMgr reads those fields back
 * through getIsExternalCall and getCameraStatus once the connection comes up, and sends the
 * request then. The context arguments are only null-checked and used to obtain the singleton the
 * first time.
 */
package com.huawei.controlcenter.camera;

import android.content.Context;
import android.util.Log;

/**
 * KitCameraConnectUtil
 *
 */
public class KitCameraConnectUtil {
    private static final String TAG = "KitCameraConnectUtil";

    /**
     * Starts true and changes only through setIsFirstShow.
     */
    private static boolean sIsFirstShow = true;

    /**
     * Set lazily from the first non-null context; after that, other contexts are not used to
     * obtain it.
     */
    private static CameraConnectorMgr sConnector;

    /**
     * Read back by CameraConnectorMgr.onServiceConnected to replay a request after binding.
     */
    private static boolean sIsExternalCall;

    private static String sCameraStatus;

    private KitCameraConnectUtil() {
    }

    /**
     * 是否是首次绑定相机中枢功能的相机服务
     *
     * @param isFirst 是否是首次绑定相机中枢功能的相机服务
     */
    public static void setIsFirstShow(boolean isFirst) {
        sIsFirstShow = isFirst;
    }

    /**
     * 获取是否是首次绑定相机中枢功能的相机服务
     *
     * @return 是否是首次绑定相机中枢功能的相机服务
     */
    public static boolean getIsFirstShow() {
        return sIsFirstShow;
    }

    /**
     * 绑定相机中枢功能的相机服务
     *
     * @param context context
     */
    public static void bindService(Context context) {
        if (context == null) {
            Log.e(TAG, "bindService: context is null");
            return;
        }

        if (sConnector == null) {
            // getInstance returns the existing singleton if CameraConnectorMgr was already created
            // elsewhere.
            sConnector = CameraConnectorMgr.getInstance(context);
            Log.e(TAG, "bindService:   sConnector  is  null");
        }
        sConnector.bindCameraService();
    }

    /**
     * 解绑相机中枢功能的相机服务
     *
     * @param context context
     */
    public static void unbindService(Context context) {
        if (context == null) {
            Log.e(TAG, "unbindService: context is null");
            return;
        }

        if (sConnector == null) {
            sConnector = CameraConnectorMgr.getInstance(context);
        }
        // Clears the stored proxy whether or not a binding exists.
        sConnector.unbindRemoteRegisterService();
    }

    /**
     * 显示可以连接相机的设备窗口
     *
     * @param context        context
     * @param isExternalCall 是否是非Camera开启模糊匹配功能
     */
    public static void showCameraDeviceList(Context context, boolean isExternalCall) {
        if (context == null) {
            Log.e(TAG, "showDeviceList: context is null");
            return;
        }
        // sCameraStatus is left unchanged here. A direct call passes null as the status, while a
        // replay after binding passes whatever showDeviceList stored last.
        sIsExternalCall = isExternalCall;
        sendRequest(context, isExternalCall, null);
    }

    /**
     * 获取是否是非Camera开启模糊匹配功能
     *
     * @return 是否是非Camera开启模糊匹配功能
     */
    public static boolean getIsExternalCall() {
        return sIsExternalCall;
    }

    /**
     * 设置是否显示自己手机型号
     *
     * @param isExternalCall 是否显示自己手机型号
     */
    public static void setMyDevice(boolean isExternalCall) {
        sIsExternalCall = isExternalCall;
    }

    /**
     * 获取非本手机模糊匹配请求接口调用相机的类型
     *
     * @return 非本手机模糊匹配请求接口调用相机的类型
     */
    public static String getCameraStatus() {
        return sCameraStatus;
    }

    /**
     * 显示模糊匹配的相机设备窗口
     *
     * @param cameraStatus   非本手机模糊匹配请求接口调用相机的类型
     * @param context context
     */
    public static void showDeviceList(Context context, String cameraStatus) {
        if (context == null) {
            Log.e(TAG, "showDeviceList: context is null");
            return;
        }
        Log.i(TAG, "showDeviceList CameraStatus = " + cameraStatus);
        sCameraStatus = cameraStatus;
        // This path always requests with the external flag false, and stores that value so a
        // replay after binding uses the same pair.
        setMyDevice(false);
        sendRequest(context, false, cameraStatus);
    }

    private static void sendRequest(Context context, boolean isExternalCall, String cameraStatus) {
        if (context == null) {
            Log.e(TAG, "unbindService: context is null");
            return;
        }
        if (sConnector == null) {
            sConnector = CameraConnectorMgr.getInstance(context);
            Log.i(TAG, "sendRequest: CameraConnectorMgr is null ");
        }
        // When disconnected, this only binds. The request is not sent now but replayed from the
        // static fields in onServiceConnected.
        if (!sConnector.isServiceConnected()) {
            sConnector.bindCameraService();
        } else {
            sConnector.showDeviceList(isExternalCall, cameraStatus);
        }
    }

    /**
     * 关闭相机设备窗口
     * @param context context
     */
    public static void dismissDeviceDialog(Context context) {
        if (context == null) {
            Log.e(TAG, "showDeviceList: context is null");
            return;
        }
        if (sConnector == null) {
            sConnector = CameraConnectorMgr.getInstance(context);
            Log.i(TAG, "sendRequest: CameraConnectorMgr is null ");
        }
        // Both branches call dismissDialog, which logs and returns when no proxy is held, so
        // dismissing while disconnected sends nothing to the service.
        if (!sConnector.isServiceConnected()) {
            Log.i(TAG, "bindRemoteRegisterService: dismissDialog ");
            sConnector.dismissDialog();
        } else {
            sConnector.dismissDialog();
            Log.i(TAG, "dismissDialog: dismissDialog ");
        }
    }
}
