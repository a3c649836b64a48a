package com.huawei.hvi.ability.util.network;

/**
 * 网络状态接口
 */
@Deprecated
public interface INetwork {

    /**
     * Interface fields are implicitly public static final, so every implementer inherits this TAG
     * unless it declares its own, which then hides this one.
     */
    String TAG = "INetwork";

    /**
     * 更新当前网络状态
     *
     * @return 更新结果
     */
    boolean updateConn(boolean wifiConn, boolean mobileConn, boolean ethernetConn, boolean bluetoothConn,
                       boolean isForceNotify);

    /**
     * 获取当前是否有网
     *
     * @return 是否有网
     */
    boolean isNetworkConnInner();

    /**
     * 获取当前是否有网，强制查询
     *
     * @return 是否有网
     */
    boolean isNetworkConnForce();

    /**
     * 获取当前是否有Wi-Fi
     *
     * @return 是否有Wi-Fi
     */
    boolean isWifiConnInner();

    /**
     * 获取当前是否有Wi-Fi，强制查询
     *
     * @return 是否有Wi-Fi
     */
    boolean isWifiConnForce();

    /**
     * 获取当前是否有移动网络
     *
     * @return 是否有移动网络
     */
    boolean isMobileConnInner();

    /**
     * 获取当前是否有移动网络，强制查询
     *
     * @return 是否有移动网络
     */
    boolean isMobileConnForce();

    /**
     * 判断是否有以太网
     *
     * @return 是否有以太网
     */
    boolean isEthernetConnInner();

    /**
     * 判断是否有以太网，强制查询
     *
     * @return 是否有以太网
     */
    boolean isEthernetForce();

    /**
     * 判断是否有蓝牙连接
     *
     * @return 是否有蓝牙连接
     */
    boolean isBluetoothConnInner();

    /**
     * 判断是否有蓝牙连接，强制查询
     *
     * @return 是否有蓝牙连接
     */
    boolean isBluetoothConnForce();

    /**
     * 获取网络变化后的回调信息，用于打印
     *
     * @return 网络变化后的回调信息
     */
    String getNetworkChangeCallbackInfoInner();
}
