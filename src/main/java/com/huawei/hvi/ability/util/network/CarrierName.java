package com.huawei.hvi.ability.util.network;

/**
 * 运营商名称表
 */
@Deprecated
public interface CarrierName {
    /**
     * 未知
     */
    String UNKNOWN = "unknown";

    /**
     * 中国电信
     */
    String CTCC = "ChinaTelecom";

    /**
     * 中国移动
     */
    String CMCC = "ChinaMobile";

    /**
     * 中国联通
     */
    String CUCC = "ChinaUnicom";
}
