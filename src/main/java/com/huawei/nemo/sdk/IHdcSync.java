package com.huawei.nemo.sdk;

import android.os.Bundle;

import com.huawei.nemo.sdk.vo.DownloadOption;
import com.huawei.nemo.sdk.vo.HdcFileData;
import com.huawei.nemo.sdk.vo.HdcSyncState;

import java.util.List;

/**
 * Contract for the sync client. Integer results are 0 on success and a negative HdcConst code on
 * failure. Boolean, String and object results use false, "" and null for failure. Every call
 * except init and jumpToAppSetting fails until the service is connected, and release disconnects
 * it. Download results come later through IHdcSyncCallback.
 */
public interface IHdcSync {
    /**
     * 初始化，并连接服务端
     *
     * @return 初始化是否成功：0 -- 初始化成功；
     * -4 -- 无法获取包信息；
     * -6 -- 包校验失败；
     * -7 -- 包版本过老；
     * 其他 -- 连接服务的结果
     */
    int init();

    // 释放资源
    void release();

    /**
     * 开始同步
     *
     * @param operationCode 操作码
     * @param needSync      是否需要立即同步
     * @param extras        同步操作所需参数包
     * @return 成功返回0，失败返回错误码
     */
    int startSync(int operationCode, boolean needSync, Bundle extras);

    /**
     * 停止同步
     *
     * @return 是否成功：0--停止成功；<0--停止失败
     */
    int stopSync();

    /**
     * 设置图库的同步开关为关闭状态
     *
     * @return 是否设置成功，true--设置成功；false--设置失败
     */
    boolean setGallerySyncSettingOff();

    /**
     * 设置设备id
     *
     * @param deviceId 设备id
     * @return 是否设置成功：true--设置成功；false--设置失败
     */
    boolean setHdcDeviceId(String deviceId);

    /**
     * 获取设备id
     *
     * @return 设备id
     */
    String getHdcDeviceId();

    /**
     * 设置节电策略
     *
     * @param isPowerControl     控制开关，true--开启节电策略；false--关闭节电策略
     * @param powerLimitInMinute 节电策略时间：单位为分钟
     * @param extras             额外参数，如电量使用百分比（key为NORMALIZED_USAGE）
     */
    void setPowerControlPolicy(boolean isPowerControl, int powerLimitInMinute, Bundle extras);

    /**
     * 获取服务全局状态数据
     *
     * @return 服务全局状态数据
     */
    HdcSyncState getSyncState();

    /**
     * 获取电量使用信息
     */
    Bundle getUsedPower();

    /**
     * 下载云图至端侧
     *
     * @param files          要下载的文件
     * @param downloadOption 下载选项
     * @return 下发操作结果：0--下发成功，不代表已完成下载，需进行状态、进度监听回调返回；负数--下发失败
     */
    int downloadFiles(List<HdcFileData> files, DownloadOption downloadOption);

    /**
     * 取消下载端侧备份的云图
     *
     * @param files     要取消下载的文件
     * @param photoType 要取消下载的图片类型
     * @return 取消下载操作结果：0--取消下载成功；负数--取消下载失败
     */
    int cancelDownload(List<HdcFileData> files, int photoType);

    /**
     * 跳转到应用详情页
     *
     * @return 是否跳转成功：true--跳转成功；false--跳转失败
     */
    boolean jumpToAppSetting();
}
