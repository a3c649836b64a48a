/*
 * Shared integer codes and Bundle keys for the SDK. They cover result codes (0 success, -1 to -8
 * failures, and 12), sync-strategy reason codes, download priority and photo-type values, and
 * string keys for power-related Bundle extras. Values repeat across groups, e.g. 1 is
 * HW_ACCOUNT_QUIT, PRIORITY_HIGHEST and PHOTO_LCD, so a number has meaning only together with the
 * API that produced it.
 */
package com.huawei.nemo.sdk.constant;

public final class HdcConst {
    public static final int SERVICE_WORKING_CORRECTLY = 0; // 服务连接正常可使用

    /**
     * HdcSyncClient returns this both when the proxy reports no connection and when a remote call
     * throws RemoteException.
     */
    public static final int SERVICE_DISCONNECTED = -1; // 服务未连接

    /**
     * Returned by downloadFiles and cancelDownload for null or empty lists, lists holding only
     * nulls, or an unsupported priority or photo type.
     */
    public static final int REQUEST_PARAMS_INVALID = -2; // 请求参数异常

    public static final int BIND_SERVICE_FAILED = -3; // 绑定服务失败

    /**
     * init returns this when the package lookup throws or yields null.
     */
    public static final int HDC_SYNC_APK_REMOVED = -4; // 获取申请包信息失败，申请包不存在

    public static final int SYNC_IS_RUNNING = -5; // 同步中

    public static final int APK_VERIFY_FAIL = -6; // 包校验失败

    public static final int APK_NEED_UPGRADE = -7; // 包版本过老

    public static final int HDC_ACCESS_DENY = -8; // 无访问权限

    public static final int ACCESS_PERMISSION_DENY = 12; // 无访问权限

    /*
     * ------------------------ 同步策略情况 ---------------------------
     */
    // 用户已退出华为账号
    public static final int HW_ACCOUNT_QUIT = 1;

    // 无网络
    public static final int NO_NETWORK = 3;

    // Wi-Fi已禁用
    public static final int WIFI_DISABLED = 4;

    // 云空间满
    public static final int HDC_DISK_FULL = 5;

    // 本地电量低
    public static final int BATTERY_TOO_LOW = 2;

    // 本地电量极低
    public static final int BATTERY_EXTREME_LOW = 10;

    // 设备未绑定
    public static final int HDC_DEVICE_UNBINDED = 11;

    // 超出处理能力
    public static final int HDC_IS_BUSY = 6;

    // 命中风控
    public static final int CONTROL_LIMIT = 7;

    public static final int PRIORITY_DEFAULT = 0; // 使用缺省优先级

    public static final int PRIORITY_HIGHEST = 1; // 使用最高优先级

    public static final int PHOTO_ORIGINAL = 0; // 原图

    public static final int PHOTO_LCD = 1; // 缩略图

    public static final int PHOTO_THUMB = 2; // 小缩略图

    public static final String EXTRA_REMAINING_POWER = "remainingPower"; // 剩余电量的key

    public static final String EXTRA_START_CTRL_TIME = "startControlTime"; // 开始节电控制时间的key

    public static final String KEY_AVAILABLE_POWER = "availablePower";//剩余电量
    public static final String KEY_AVAILABLE_TIME = "availableTime";//剩余上传时间
    public static final String KEY_CONTROL_TYPE = "controlType";//节电模式
    public static final String KEY_DISCOUNT_MOBILE = "discountMobile";//4G5G流量权益
    public static final String KEY_DISCOUNT_WIFI = "discountWifi";//wifi流量权益
    public static final String USED_UPLOAD_TIME = "usedUploadTime";//已上传任务时间

    public static final String NORMALIZED_USAGE = "normalizedUsage"; //设置节电策略时的参数，电量使用百分比

    public static final String START_TIME = "startTime"; // 起始时间
}
