/*
 * Groups the album SDK's shared constants into nested holders: reasons a sync stops, share album
 * kinds, result codes, paging and batch defaults, battery percentage thresholds and risk label
 * strings. The stop reasons in State are each a single distinct bit, from 0x0001 up to 0x1000, so
 * several can be OR-ed into one int mask and tested with AND, and STATE_CAN_START_SYNC at 0 is the
 * mask with no bit set. Result codes fall into two bands: ERROR_BASE_ID (150) up to 165 for SDK
 * and service outcomes, and 1000 to 1012 for network failures. Every value is a compile-time
 * constant, so code that reads them inlines them when compiled.
 */
package com.huawei.android.hicloud.album.sdk.constant;

/**
 * Acts only as a namespace: it declares no instance state, and callers reach the values as
 * SyncConstant.Holder.NAME.
 */
public class SyncConstant {
    /**
     * Callers compiled against this string copy it into their own class files, so changing it
     * takes effect there only after they are rebuilt.
     */
    public static final String SDK_VERSION = "11.1.8.301";

    /**
     * 同步中断原因
     */
    public static class State {
        /** 可以进行发起同步的req类型 */
        static final int STATE_CAN_START_SYNC = 0;

        /** 同步中断原因-登出 */
        public static final int SYNC_LOGOFF = 0x0001;

        /** 同步中断原因-开关关闭 */
        public static final int SYNC_SWITCH_OFF = 0x0002;

        /** 同步中断原因-系统电量低 */
        public static final int SYSTEM_BATTERY_LEVEL_TOO_LOW = 0x0004;

        /** 同步中断原因-系统电量消耗快 */
        static final int SYSTEM_POWER_CONSUMPTION_TOO_FAST = 0x0008;

        /** 同步中断原因-断开和远程服务的关联 */
        static final int SYSTEM_REMOTE_SERVICE_DISCONNECT = 0x0020;

        /** 同步中断原因-SIM卡加锁 */
        static final int SYSTEM_SIM_CARD_LOCK = 0x0040;

        /** 同步中断原因-云空间不足 */
        static final int SYNC_CLOUD_STORAGE_FULL = 0x0080;

        /** 同步中断原因-未充电 */
        static final int BATTERY_NOT_CHARGING = 0x0100;

        /** 同步中断原因-ST无效 */
        static final int ST_INVALID = 0x0200;

        /** 同步中断原因-版本需要升级 */
        static final int NEED_UPGRADE = 0x0400;

        /** 同步中断原因-用户wifi开关被关闭 */
        public static final int WIFI_DISABLED = 0x0010;

        /** 同步中断原因-当前网络连接被禁止 */
        public static final int NETWORK_DISABLE = 0x0800;

        /** 同步中断原因-用户流量开关关闭 */
        public static final int MOBILE_SWITCH_OFF = 0x1000;
    }

    /**
     * 共享相册类型
     */
    public static class ShareAlbumType {
        /** 共享相册 */
        public static final int TYPE_SHARE = 1;

        /** 收到的共享 */
        public static final int TYPE_RECEIVE = 2;

        /** 亲友共享相册 */
        public static final int TYPE_FAMILY = 4;
    }

    /**
     * 返回码
     */
    public static class ResultCode {
        /** 成功 */
        public static final int SUCCESS = 0;

        /** 网络错误 */
        public static final int ERROR_NETWORK_OTHER_IOEXCEPTION = 1000;

        /** 网络错误 */
        public static final int ERROR_NETWORK_CONNECTEXCEPTION = 1001;

        /** 网络错误 */
        public static final int ERROR_NETWORK_MALFORMEDURL = 1002;

        /** 网络错误 */
        public static final int ERROR_NETWORK_UNKWOWNHOST = 1003;

        /** 网络错误 */
        public static final int ERROR_NETWORK_NOROUTETOHOST = 1004;

        /** 网络错误 */
        public static final int ERROR_NETWORK_PROTOCOLEXCEPTION = 1005;

        /** 网络错误 */
        public static final int ERROR_NETWORK_SOCKETTIMEOUT = 1006;

        /** 网络错误 */
        public static final int ERROR_NETWORK_OTHEREXCEPTION = 1007;

        /** 网络错误 */
        public static final int ERROR_NETWORK_SOCKETEXCEPTION = 1008;

        /** 网络错误，SSL证书认证出错 */
        public static final int ERROR_NETWORK_SSLEXCEPTION = 1009;

        /** 网络超时 */
        public static final int ERROR_NETWORK_TIMEOUT = 1010;

        /** 网络错误 */
        public static final int ERROR_NETWORK_INTERRUPTEDIO = 1011;

        /** 网络超时 */
        public static final int ERROR_NETWORK_HANDSHAKETIMEOUT = 1012;

        /** 服务器返回参数错误 */
        public static final int SERVICE_RETURN_ILLEGAL = 153;

        /** 系统检测到服务返回错误 */
        public static final int SERVICE_ERROR = 154;

        /** 文件传输未全部完成 */
        public static final int FILE_TRANSFER_NOT_COMPLETE = 155;

        /** 服务已断开 */
        public static final int SERVICE_DISCONNECTED = 156;

        /** 查询空间错误 */
        public static final int QUERY_SPACE_ERROR = 157;

        /** 云数据被清除 */
        public static final int CLOUD_DATE_CLEARED = 158;

        /** 废弃接口 */
        public static final int CLOUD_ALBUM_DISUSED = 159;

        /** 版本重置 */
        public static final int CLOUD_ALBUM_VERSION_RESETED = 160;

        /** 同步详细信息失败 */
        public static final int SYNC_DETAILED_INFO_FAIL = 161;

        /** 同步无效 */
        public static final int SYNC_INVALID = 162;

        /** 版本切换 */
        public static final int SYNC_VERSION_CHANGED = 163;

        /**
         * Sits in the same band as 153 to 163 above ERROR_BASE_ID; 165 is 150 plus 15, well clear
         * of the 1000-based network codes.
         */
        public static final int SDK_CURRENT_LIMITING = 165;

        /** 定义错误号的基础值 */
        public static final int ERROR_BASE_ID = 150;

        /** 取消错误 */
        public static final int CANCEL = ERROR_BASE_ID + 2;
        /**
         * Derived from the base: 150 + 1 gives 151 for FAIL and 150 + 2 gives 152 for CANCEL,
         * while the codes 153 to 165 are literals, so ERROR_BASE_ID must stay at or below 150 to
         * keep CANCEL under 153 and the two sets distinct.
         */
        public static final int FAIL = ERROR_BASE_ID + 1;

        /** 网络.其他I/O异常错误 */
        public static final int ERROR_NETWORK_BASE_ID = 1000;
    }

    /**
     * Defaults and limits for the sync branch: batch and page sizes, sentinel versions, interface
     * result codes and package names; INTERFACE_SUCCESS is 0 and the failures are negative, unlike
     * ResultCode where errors are positive.
     */
    public static class Constant {
        public static final String HICLOUD_VERSION_CODE = "com.huawei.hicloud.ability.version";
        public static final int HICLOUD_SETTING_VERSION_CODE = 1101;
        public static final int DEFAULT_GENERAL_SIGN = 0;
        public static final int DEFAULT_SHARE_SIGN = 1;
        /** 同步分支云相册对外接口成功 */
        public static final int INTERFACE_SUCCESS = 0;
        /** 同步分支云相册对外接口失败 */
        public static final int INTERFACE_FAIL = -1;
        /** 同步分支云相册对外接口不支持 */
        public static final int INTERFACE_NOT_SUPPORT = -2;
        /** 记录最后一次同步分支相册最新版本号的默认值 */
        public static final long DEFAULT_FILE_VERSION = -1L;

        /** 默认查询最新版本文件文件数量 */
        public static final int DEFAULT_QUERY_MODIFY_FILE_LIMIT = 500;

        /** 同步分支默认下载元数据数量 */
        public static final int DEFAULT_DOWNLOAD_METADATA_NUMS = 100;

        /** 同步分支默认下载文件数量 */
        public static final int DEFAULT_DOWNLOAD_FILE_NUMS = 100;

        /**
         * The _TV entry differs from this one only by its .tv suffix, so an exact string match on
         * one name never matches the other.
         */
        public static final String HIDISK_PACKAGE_NAME = "com.huawei.hidisk";
        public static final String HIDISK_PACKAGE_NAME_TV = "com.huawei.hidisk.tv";

        public static final int DEFAULT_SHORT_COUNT = 50;

        public static final int DEFAULT_OPERATE_FILE_NUM = 50;

        /**
         * Albums are handled ten at a time against fifty for files, so album batches are five
         * times smaller than DEFAULT_OPERATE_FILE_NUM.
         */
        public static final int DEFAULT_OPERATE_ALBUM_NUM = 10;

        /**
         * Tag version is a string defaulting to "0", whereas DEFAULT_FILE_VERSION above is a long
         * defaulting to -1, so the two cannot be compared or swapped without conversion.
         */
        public static final String DEFAULT_TAG_VERSION = "0";

        public static final String DEFAULT_SHARE_VERSION = "";

        public static final int DEFAULT_SYNC_ALBUM_NUM = 50;

        /**
         * A fixed album ID string, so code can recognise this album by equality with the literal
         * rather than by looking it up.
         */
        public static final String DEFAULT_RECYCLE_ALBUM_ID = "default-album-3";

        /** 单次上传的文件数量 */
        public static final int DEFAULT_UPLOAD_FILE_NUM = 10;
    }

    /**
     * 判断电池阈值 单位:percent
     */
    public interface Battery {
        /** 电池电量过低 */
        int LEVEL_TOO_LOW = 10;

        /** 电池电量恢复 */
        int LEVEL_RESUME = 30;
    }

    /**
     * 智能识别风险标签类型
     */
    public static final class RiskLabels {
        /** 敏感图片 */
        public static final String SENSITIVE = "SENSITIVE";

        /** 广告图片 */
        public static final String AD = "AD";

        /** 涉恐暴恐图片 */
        public static final String TERRORISM = "TERRORISM";

        /** 色情图片 */
        public static final String PORN = "PORN";

        /** 宗教图片 */
        public static final String RELIGION = "RELIGION";

        /** 自定义对象 */
        public static final String CUSTOMIZE_OBJECT = "CUSTOMIZE_OBJECT";

        /** 自定义人脸 */
        public static final String CUSTOMIZE_FACE = "CUSTOMIZE_FACE";

        /** 反感图片 */
        public static final String DISGUST = "DISGUST";

        /** 违禁图片 */
        public static final String PROHIBIT = "PROHIBIT";

        /** 图片异常行为 */
        public static final String ABNORMAL_BEHAVIOR = "ABNORMAL_BEHAVIOR";

        /** 儿童虐待 */
        public static final String CHILD_ABUSE = "CHILD_ABUSE";

        /** 包含违禁文字图片 */
        public static final String TEXT = "TEXT";
    }
}
