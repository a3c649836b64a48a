/*
 * Defines the integer error codes for discovery, connection, session and transport, grouped into
 * numeric ranges, and keeps the last error code for each thread. Many codes are a range base plus
 * a small offset; others are literals placed inside a range. The proxy bridge (403000-403099), P2P
 * (401000-401999), WiFi (402000-402999) and common (410000-429999) ranges all sit inside the
 * transport range 400000-499999, so a test against the transport bounds also matches them.
 * setErrorCode, getErrorCode and clearErrorCode share one ThreadLocal, so a code set on one thread
 * is seen only by later calls on that same thread.
 */
package com.huawei.hwddmp.errcode;

import android.util.Log;

public class SoftBusErrCode {
    private static final String TAG = "SoftBusErrCode";

    /**
     * Unlike the other codes this field is not final, so an assignment anywhere changes it for
     * every reader. Its value 900001 lies above every range declared below.
     */
    public static int FATAL_ERR = 900001;

    /***********************************错误范围区间***********************************/

    //发现错误 100000 -- 199999
    public static final int DISCOVER_BASE_ERROR = 100000;
    /**
     * Each _END constant is the last value of its range, so a discovery code satisfies 100000 <=
     * code <= 199999.
     */
    public static final int DISCOVER_BASE_ERROR_END = 199999;

    //连接创建过程中错误  200000 -- 299999
    public static final int CONNECT_BASE_ERROR = 200000;
    /**
     * The connection codes below, such as 220100-220155, 220202-220206, 220401, 220501, 220600,
     * 220700 and 240301, are written as literals inside this range rather than as offsets from
     * CONNECT_BASE_ERROR.
     */
    public static final int CONNECT_BASE_ERROR_END = 299999;

    //会话管理错误
    public static final int OPEN_SESSION_BASE_ERROR = 20000;

    //网络错误   300000 -- 399999
    public static final int NETWORK_BASE_ERROR = 300000;
    public static final int NETWORK_BASE_ERROR_END = 399999;

    //传输错误  400000 -- 499999
    public static final int TRANSPORT_BASE_ERROR = 400000;
    /**
     * Offsets from TRANSPORT_BASE_ERROR give the open-channel and session codes 400001-400009.
     */
    public static final int TRANSPORT_BASE_ERROR_END = 499999;

    //公用错误 410000 -- 429999
    public static final int TRANSPORT_COMMON_ERROR_BEGIN = 410000;
    /**
     * Holds the BUS_ codes 410001-410025 and the UDP, direct, proxy and permission channel codes
     * between 421001 and 421302.
     */
    public static final int TRANSPORT_COMMON_ERROR_END = 429999;

    //OH http代理桥接错误  403000-403099
    public static final int SPE_BASE_ERROR_BEGIN = 403000;
    /**
     * The bridge codes use offsets 1 to 11 from this base, giving 403001-403011. That count
     * includes the three CTRLBUS_ codes declared further down.
     */
    public static final int SPE_BASE_ERROR_END = 403099;

    //p2p错误码   401000 -- 401999
    public static final int P2P_BASE_ERROR = 401000;
    /**
     * The P2P codes below use offsets 1 to 23, so they span 401001-401023 of this range.
     */
    public static final int P2P_ERROR_END = 401999;

    //WiFi错误码   402000 -- 402999
    public static final int WIFI_BASE_ERROR = 402000;
    /**
     * Only offsets 13 and 16 are used, giving 402013 and 402016.
     */
    public static final int WIFI_ERROR_END = 402999;

    /***********************************错误码***********************************/

    //错误返回值
    public static final int NONE_ERROR = 0;
    /**
     * getErrorCode also returns NONE_ERROR when the thread has nothing stored, so callers cannot
     * tell a stored 0 from no stored value.
     */
    public static final int FAIL_RET = -1;

    //公共错误码范围
    public static final int BUS_BAD_PARAM = TRANSPORT_COMMON_ERROR_BEGIN + 1;

    /**
     * The common codes count up from TRANSPORT_COMMON_ERROR_BEGIN. BUS_BAD_PARAM is 410001, this
     * one is 410002, and the sequence runs to BUS_POST_MESSAGE_ERROR at 410020. Literals
     * 410021-410025 then continue it.
     */
    public static final int BUS_PERMISSION_BAD_PARAM = TRANSPORT_COMMON_ERROR_BEGIN + 2;

    public static final int BUS_DATABUS_BAD_PARAM = TRANSPORT_COMMON_ERROR_BEGIN + 3;

    public static final int BUS_PERMISSION_DENIED = TRANSPORT_COMMON_ERROR_BEGIN + 4;

    public static final int BUS_ENTRY_EXIST = TRANSPORT_COMMON_ERROR_BEGIN + 5;

    public static final int BUS_NO_SUCH_ENTRY = TRANSPORT_COMMON_ERROR_BEGIN + 6;

    public static final int BUS_NOT_READY = TRANSPORT_COMMON_ERROR_BEGIN + 7;

    //注册部分的错误码
    public static final int BUS_APP_REJECT = TRANSPORT_COMMON_ERROR_BEGIN + 8;

    public static final int BUS_INVALID_PKGNAME = TRANSPORT_COMMON_ERROR_BEGIN + 9;

    public static final int BUS_INVALID_BUSNAME = TRANSPORT_COMMON_ERROR_BEGIN + 10;

    public static final int BUS_INVALID_APPINFO = TRANSPORT_COMMON_ERROR_BEGIN + 11;

    //注册监听器的错误码
    public static final int BUS_NO_LISTENER = TRANSPORT_COMMON_ERROR_BEGIN + 12;

    //文件描述错误
    public static final int BUS_PACK_PROP_ERROR = TRANSPORT_COMMON_ERROR_BEGIN + 13;

    /**
     * 410000 + 14 gives 410014, between BUS_PACK_PROP_ERROR (410013) and BUS_DEVID_EMPTY (410015).
     */
    public static final int BUS_DUP_FD = TRANSPORT_COMMON_ERROR_BEGIN + 14;

    //文件传输获取设备id失败
    public static final int BUS_DEVID_EMPTY = TRANSPORT_COMMON_ERROR_BEGIN + 15;

    //已经达到会话上限
    public static final int BUS_REACHED_LIMIT = TRANSPORT_COMMON_ERROR_BEGIN + 16;

    //未认证的设备授权
    public static final int BUS_VERIFY_DEVICE_SESS_ERROR = TRANSPORT_COMMON_ERROR_BEGIN + 17;

    //ms 收到的参数有问题，参数错误
    public static final int BUS_NOTIFY_PARAM_ERROR = TRANSPORT_COMMON_ERROR_BEGIN + 18;

    //会话建立后反向认证状态出错
    public static final int BUS_AUTH_STATE_ERROR = TRANSPORT_COMMON_ERROR_BEGIN + 19;

    //发送消息失败
    public static final int BUS_POST_MESSAGE_ERROR = TRANSPORT_COMMON_ERROR_BEGIN + 20;

    /* 本地端与对端的应用类型或版本号不一致 */
    public static final int BUS_APP_TYPE_NOT_MATCH = 410021;

    /* 通道为空*/
    public static final int BUS_CHANNEL_NULL = 410022;

    /* 本地端与对端的api版本号不一致*/
    public static final int BUS_API_VERSION_NOT_MATCH = 410023;

    /* 关闭UDP通道出错*/
    public static final int BUS_CLOSE_UDP_CHANNEL_ERROR = 410024;

    /* 请求中的进程ID和用户ID不匹配*/
    public static final int BUS_UID_PID_NOT_MATCH = 410025;

    //ddmpBridge 桥接部分的错误码
    public static final int SPE_REMOTE_INVALID_SERVICE_ERROR = SPE_BASE_ERROR_BEGIN + 1;

    public static final int SPE_REMOTE_SECURITY_EXCEPTION_ERROR = SPE_BASE_ERROR_BEGIN + 2;

    public static final int SPE_REMOTE_TIMEOUT_ERROR = SPE_BASE_ERROR_BEGIN + 3;

    /**
     * 403004 and 403005 both report a missing permission on the local side. The first is the
     * bridge's own permission and the second is the bus permission.
     */
    public static final int SPE_LOCAL_NO_SPE_PERMISSION_ERROR = SPE_BASE_ERROR_BEGIN + 4;

    public static final int SPE_LOCAL_NO_SOFTBUS_PERMISSION_ERROR = SPE_BASE_ERROR_BEGIN + 5;

    public static final int SPE_LOCAL_INVALID_PARAMETER_ERROR = SPE_BASE_ERROR_BEGIN + 6;

    // 设备离线
    public static final int SPE_DEVICE_OFFLINE_ERROR = SPE_BASE_ERROR_BEGIN + 7;


    /** bind service fail. */
    public static final int SPE_BINDER_ERROR = SPE_BASE_ERROR_BEGIN + 8;

    //openSession错误码范围
    public static final int OPEN_CHANNEL_INVALID_PARAM = TRANSPORT_BASE_ERROR + 1;

    //会话个数超过上限
    public static final int OPEN_CHANNEL_SESSION_CNT_EXCEEDS_LIMIT = TRANSPORT_BASE_ERROR + 2;

    //打开会话失败
    public static final int OPEN_CHANNEL_FAILED = TRANSPORT_BASE_ERROR + 3;

    //软总线数据异常
    public static final int OPEN_CHANNEL_DATA_BUS_NULL = TRANSPORT_BASE_ERROR + 4;

    //发送失败，pendingSession为空
    public static final int PENDING_SESSION_NULL = TRANSPORT_BASE_ERROR + 5;

    //发送失败，pendingSession为空，会话已经被软总线取消了
    public static final int PENDING_SESSION_NULL_CAUSE_BY_CANCELLED = TRANSPORT_BASE_ERROR + 7;

    //binder 调用发生异常的codes
    public static final int BINDER_REMOTE_EXCEPTION = TRANSPORT_BASE_ERROR + 6;

    //构造AllocateHandle 失败
    public static final int ALLOCATE_HANDLE_FAIL = TRANSPORT_BASE_ERROR + 8;

    //会话已经关闭，通道处于关闭状态
    public static final int OPEN_CHANNEL_CLOSED_WITH_CONDITION = TRANSPORT_BASE_ERROR + 9;

    //创建会话参数错误
    public static final int OPEN_CONNECT_INVALID_LISTENER = 220150;

    //openConn连接参数错误
    public static final int OPEN_CONNECT_INVALID_CONNINFO = 220151;

    // open connect socketlistener is null
    public static final int OPEN_CONNECT_INVALID_SLISTENER = 220152;

    // open authConn type is invalid or null
    public static final int OPEN_CONNECT_INVALID_AUTHCONN_TYPE = 220154;

    /**
     * 220153 is numbered between OPEN_CONNECT_INVALID_SLISTENER (220152) and
     * OPEN_CONNECT_INVALID_AUTHCONN_TYPE (220154), although it is declared after them.
     */
    public static final int OPEN_CONNECT_NULL = 220153;

    /**
     * 220155 is the highest value in the 22015x group of open-connect errors.
     */
    public static final int OPEN_CONNECT_RESET_ERROR = 220155;

    //get connection failed
    public static final int CONNECT_GET_CONNECTION_FAIL = 220100;

    //当前连接结构体不存在
    public static final int CONNECT_NOT_EXIST_ERROR = 220102;

    //P2P通道建立失败
    public static final int OPEN_CONNECT_P2P_AUTHCONN_FAIL = 220501;

    //wiFi直连未连接
    public static final int OPEN_WIFI_CONN_NO_AUTHCONN = 220203;

    //P2P直连未连接
    public static final int CONNECT_NO_P2P_ONN_ERROR = 220117;

    //wifi直连目标设备离线
    public static final int OPEN_WIFI_CONN_DEVICE_OFFLINE = 220202;

    /** 连接时没有对等方信息 */
    public static final int CONNECT_NO_PEER_DEVICE_ERROR = 220101;

    /**
     * 220111 sits between CONNECT_BR_ADDRESS_ERROR (220110) and CONNECT_NOT_ACTIVE_BR_CONN
     * (220112) in the 2201xx group of link-specific connection failures.
     */
    public static final int CONNECT_NOT_SUPPORT_BR_ERROR = 220111;

    /** WiFi直连连接时IP地址为空 */
    public static final int OPEN_WIFI_CONN_MY_IP_EMPTY = 220204;

    /** BLE直连连接时拒绝非法的配置 */
    public static final int OPEN_CONNECT_INVALID_BLE_DEVINFO = 220401;

    /** 无效或空的BR设备信息  */
    public static final int OPEN_CONNECT_INVALID_BR_DEVINFO = 240301;

    /** 获取会话Fd失败 */
    public static final int OPEN_WIFI_GET_SESSIONFD_FAIL = 220205;

    /** 无效或空的WiFi设备信息 */
    public static final int OPEN_CONNECT_INVALID_WIFI_DEVINFO = 220206;

    //该版本不支持5G连接
    public static final int CONNECT_NOT_SUPPORT_5G_ERROR = 220107;

    /** 5G WLAN 连接地址出错 */
    public static final int CONNECT_WLAN_5G_ADDRESS_ERROR = 220106;

    /** 2.4G WLAN 连接地址出错 */
    public static final int CONNECT_WLAN_24G_ADDRESS_ERROR = 220108;

    /** 该版本不支持24G连接 */
    public static final int CONNECT_NOT_SUPPORT_24G_ERROR = 220109;

    /** 当期连接不在alive状态 */
    public static final int CONNECT_NOT_ACTIVE_BR_CONN = 220112;

    /** BR 连接地址出错 */
    public static final int CONNECT_BR_ADDRESS_ERROR = 220110;

    /** BLE连接地址出错 */
    public static final int CONNECT_BLE_ADDRESS_ERROR = 220113;

    /** BLE 通道未激活 */
    public static final int CONNECT_NOT_ACTIVE_BLE_CONN = 220115;

    /** BLE 对端地址出错 */
    public static final int CONNECT_BLE_PEER_ADDRESS_ERROR = 220114;

    /** 集合内没有P2P的连接 */
    public static final int CONNECT_NOT_P2P_REUSE_AUTHCONN = 220116;

    /** WiFi P2P 的连接 */
    public static final int CONNECT_NOT_SUPPORT_WIFI_P2P = 220118;

    /** WiFi P2P 的复用连接 */
    public static final int CONNECT_NOT_SUPPORT_WIFI_P2P_REUSE = 220119;

    /** P2P 已连接冲突 */
    public static final int CONNECT_P2P_CONNECTED_CONFLICT = 220103;

    /** P2P 未连接冲突 */
    public static final int CONNECT_P2P_NO_CONNECTED_CONFLICT = 220104;

    /** P2P 被其他业务占用 */
    public static final int CONNECT_P2P_USED_BY_ANOTHER = 220105;

    //p2p同时连接失败的错误码
    public static final int P2P_ERROR_CONNECTED_WITH_MISMATCHED_ROLE = P2P_BASE_ERROR + 1;

    /**
     * P2P codes count up from P2P_BASE_ERROR. P2P_ERROR_CONNECTED_WITH_MISMATCHED_ROLE is 401001
     * and this one is 401002.
     */
    public static final int P2P_ERROR_GC_CONNECTED_TO_ANOTHER_DEVICE = P2P_BASE_ERROR + 2;

    public static final int P2P_ERROR_AVAILABLE_WITH_MISMATCHED_ROLE = P2P_BASE_ERROR + 3;

    public static final int P2P_ERROR_PEER_GC_CONNECTED_TO_ANOTHER_DEVICE = P2P_BASE_ERROR + 4;

    public static final int P2P_ERROR_BOTH_GO = P2P_BASE_ERROR + 5;

    //双向连接
    public static final int P2P_ERROR_TWO_WAY_SIMULTANEOUS_CONNECTION = P2P_BASE_ERROR + 6;

    //p2p连接超时
    public static final int P2P_ERROR_CONNECT_TIMEOUT = P2P_BASE_ERROR + 7;

    //p2p重用失败
    public static final int P2P_ERROR_REUSE_FAILED = P2P_BASE_ERROR + 8;

    //p2p链路被其他服务使用
    public static final int P2P_ERROR_LINK_USED_BY_ANOTHER_SERVICE = P2P_BASE_ERROR + 9;

    /**
     * 401010 and 401011 separate a bad group-owner description from a bad group-client
     * description.
     */
    public static final int P2P_ERROR_WRONG_GO_INFO = P2P_BASE_ERROR + 10;

    public static final int P2P_ERROR_WRONG_GC_INFO = P2P_BASE_ERROR + 11;

    public static final int P2P_ERROR_POST_MESSAGE_FAILED = P2P_BASE_ERROR + 12;

    public static final int P2P_ERROR_AUTH_CHANNEL_CONNECT_FAILED = P2P_BASE_ERROR + 13;

    public static final int P2P_ERROR_TRY_OPEN_CHANNEL_FAILED = P2P_BASE_ERROR + 14;

    /**
     * 401015 in the P2P range, where this base plus an offset gives every value.
     */
    public static final int P2P_ERROR_BUSY = P2P_BASE_ERROR + 15;

    public static final int P2P_ERROR_UDP_FAILED = P2P_BASE_ERROR + 16;

    public static final int P2P_ERROR_NOT_TRUSTED_DEVICE = P2P_BASE_ERROR + 17;

    public static final int P2P_ERROR_CONNECT_GROUP_FAILED = P2P_BASE_ERROR + 18;

    public static final int P2P_ERROR_CREATE_GROUP_FAILED = P2P_BASE_ERROR + 19;

    public static final int P2P_ERROR_PEER_CONNECT_GROUP_FAILED = P2P_BASE_ERROR + 20;

    public static final int P2P_ERROR_PEER_CREATE_GROUP_FAILED = P2P_BASE_ERROR + 21;

    //本端已启用RPT
    public static final int P2P_ERROR_RPT_ENABLED = P2P_BASE_ERROR + 22;

    /**
     * 401023 is the peer-side counterpart of P2P_ERROR_RPT_ENABLED (401022) and uses the highest
     * P2P offset.
     */
    public static final int P2P_PEER_ERROR_RPT_ENABLED = P2P_BASE_ERROR + 23;

    //wiFi同时连接失败的错误码
    public static final int WIFI_ERROR_AUTH_CHANNEL_CONNECT_FAILED = WIFI_BASE_ERROR + 13;

    // 软总线创建单例对象失败
    public static final int CTRLBUS_CREATE_SINGLETON_ERROR = SPE_BASE_ERROR_BEGIN + 9;

    // 传输数据对端返回错误
    public static final int CTRLBUS_TRANSMIT_DATA_ERROR = SPE_BASE_ERROR_BEGIN + 10;

    /**
     * 403011 in the bridge range, following the two CTRLBUS codes above at 403009 and 403010.
     */
    public static final int CTRLBUS_DESTORYED_ROBJECT_ERROR = SPE_BASE_ERROR_BEGIN + 11;

    /**
     * 402016 uses the same offset 16 as P2P_ERROR_UDP_FAILED (401016), so the two codes differ
     * only in their range base.
     */
    public static final int WIFI_ERROR_UDP_FAILED = WIFI_BASE_ERROR + 16;

    /**
     * The UDP channel codes span 421001-421015. This one, 421007, is declared ahead of 421001.
     */
    public static final int OPEN_CHANNEL_UDP_INVALID_CONNTYPE = 421007;

    public static final int OPEN_CHANNEL_UDP_PARAM_ERROR = 421001;

    public static final int OPEN_CHANNEL_UDP_NO_ENTRY = 421002;

    public static final int OPEN_CHANNEL_UDP_NO_LISTENER = 421003;

    public static final int OPEN_CHANNEL_UDP_UPID_NOT_MATCH = 421004;

    public static final int OPEN_CHANNEL_UDP_P2P_DEVICE_OFFLINE = 421005;

    public static final int OPEN_CHANNEL_UDP_WIFI_DEVICE_OFFLINE = 421006;

    /**
     * Direct-channel codes occupy 421201-421212 and proxy codes 421101-421111. The blocks lie a
     * hundred apart inside the common range.
     */
    public static final int OPEN_CHANNEL_DIRECT_PARAM_ERROR = 421201;

    public static final int OPEN_CHANNEL_DIRECT_NO_ENTRY = 421202;

    public static final int OPEN_CHANNEL_DIRECT_NO_LISTENER = 421203;

    public static final int OPEN_CHANNEL_DIRECT_UPID_NOT_MATCH = 421204;

    public static final int OPEN_CHANNEL_DIRECT_NO_PEER_ENTRY = 421205;

    public static final int OPEN_CHANNEL_DIRECT_SAME_PROCESS_BLOCK = 421206;

    public static final int OPEN_CHANNEL_DIRECT_CONNTYPE_ERROR = 421207;

    public static final int OPEN_CHANNEL_DIRECT_DEVINFO_ERROR = 421208;

    public static final int OPEN_CHANNEL_DIRECT_OPENCONN_FAIL = 421209;

    public static final int OPEN_CHANNEL_DIRECT_ADDCONN_FAIL = 421210;

    public static final int OPEN_CHANNEL_DIRECT_DEVICE_OFFLINE = 421211;

    public static final int OPEN_CHANNEL_DIRECT_P2P_ADDCONN_FAIL = 421212;

    /**
     * 421107 belongs to the proxy block but is declared ahead of that block's first code, 421101.
     */
    public static final int OPEN_CHANNEL_PROXY_ADDRESS_ERROR = 421107;

    /**
     * 220600 and 220700 are literal values in the connection range, not offsets from a base.
     */
    public static final int OPEN_CONNECT_BASE_FAIL = 220600;

    public static final int OPEN_PROXY_CONNECT_BASE_FAIL = 220700;

    public static final int OPEN_CHANNEL_PROXY_PARAM_ERROR = 421101;

    public static final int OPEN_CHANNEL_PROXY_NO_ENTRY = 421102;

    public static final int OPEN_CHANNEL_PROXY_NO_LISTENER = 421103;

    public static final int OPEN_CHANNEL_PROXY_UPID_NOT_MATCH = 421104;

    public static final int OPEN_CHANNEL_PROXY_NO_PEER_ENTRY = 421105;

    public static final int OPEN_CHANNEL_PROXY_SAME_PROCESS_BLOCK = 421106;

    public static final int OPEN_CHANNEL_PROXY_CIPHER_FAIL = 421108;

    // 无法创建会话
    public static final int OPEN_CHANNEL_PROXY_ID_EXHAUSTED = 421109;

    // 对端不在线
    public static final int OPEN_CHANNEL_PROXY_NOT_SURVIVED = 421110;

    // 代理通道超时
    public static final int OPEN_CHANNEL_PROXY_TIMEOUT = 421111;

    // 打开通道权限不足
    public static final int OPEN_CHANNEL_PERMISSION_DENIED = 421301;

    // 打开通道时条目不存在
    public static final int OPEN_CHANNEL_NO_ENTRY = 421302;

    //UDP 建立链路持续信息失败
    public static final int OPEN_CHANNEL_UDP_EXCINFO_PACK_FAIL = 421008;

    //链路携带信息发送失败
    public static final int OPEN_CHANNEL_UDP_EXCINFO_SEND_MES_FAIL = 421009;

    //UDP 链路携带信息解包失败
    public static final int OPEN_CHANNEL_UDP_EXCINFO_UNPACK_FAIL = 421010;

    //UDP 链路携带信息库自行录入的与远端发送的状态不一致
    public static final int OPEN_CHANNEL_UDP_EXCINFO_STATE_FAIL = 421011;

    //UDP 建立链路持续信息失败
    public static final int OPEN_CHANNEL_UDP_ONEXC_INFO_PACK_FAIL = 421012;

    //获取不到本地的IP地址
    public static final int OPEN_CHANNEL_UDP_ONEXCINFO_INVALID_LOCAL_IP = 421013;

    //链路携带信息状态不一致
    public static final int OPEN_CHANNEL_UDP_ONEXCINFO_STATE_FAIL = 421014;

    //打包失败
    public static final int OPEN_CHANNEL_UDP_ONEXCINFO_PACK_ERROR = 421015;

    // 每个线程单独保存最近一次的错误码
    private static ThreadLocal<Integer> errCodePool = new ThreadLocal<>();

    /**
     * Stores the code for the calling thread only and replaces any earlier one. The value is not
     * checked against the ranges above.
     */
    public static void setErrorCode(int errorCode) {
        errCodePool.set(errorCode);
    }

    /**
     * Reads the calling thread's code without clearing it, so repeated calls return the same value
     * until setErrorCode or clearErrorCode runs on that thread. With nothing stored, it logs at
     * info level and returns NONE_ERROR (0).
     */
    public static int getErrorCode() {
        Integer errorCode = errCodePool.get();
        if (errorCode == null) {
            Log.i(TAG, "getErrCode: none error code obtained");
            return NONE_ERROR;
        }
        return errorCode;
    }

    /**
     * Removes the calling thread's entry, so a later getErrorCode on that thread returns
     * NONE_ERROR. The null check skips remove when nothing was set, so calling this on a thread
     * with no code has no effect.
     */
    public static void clearErrorCode() {
        if (errCodePool.get() != null) {
            errCodePool.remove();
        }
    }
}
