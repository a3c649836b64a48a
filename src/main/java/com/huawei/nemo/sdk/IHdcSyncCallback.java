package com.huawei.nemo.sdk;

import com.huawei.nemo.sdk.vo.HdcFileData;

/**
 * Only the two connection callbacks must be implemented. Every other method has an empty default,
 * so an implementer overrides just the events it needs. photoType in the download callbacks uses
 * the HdcConst.PHOTO_* values 0, 1 and 2, and dlTotal and dlNow are byte counts.
 * onSyncStrategyStateChanged reports SyncStrategy values: 0 can upload, 1 cannot.
 */
public interface IHdcSyncCallback {
    /**
     * SDK连接服务成功回调
     */
    void onServiceConnected();

    /**
     * SDK与服务断开连接回调
     */
    void onServiceDisconnected();

    // --------------------------同步开始，结束回调

    /**
     * 同步开始回调
     */
    default void onSyncStart() {
    }

    /**
     * 同步失败回调
     *
     * @param errorCode 错误码
     */
    default void onSyncFailure(int errorCode) {
    }

    /**
     * 同步成功回调
     */
    default void onSyncSuccess() {
    }

    // --------------------------上传开始，结束回调

    /**
     * 上传开始回调
     */
    default void onUploadStart() {
    }

    /**
     * 上传失败回调
     *
     * @param errorCode 错误码
     */
    default void onUploadFailure(int errorCode) {
    }

    /**
     * 上传成功回调
     */
    default void onUploadSuccess() {
    }

    // --------------------------下载状态回调

    /**
     * 云图下载至端侧成功回调
     *
     * @param fileData  下载文件信息
     * @param photoType 图片类型: 0--原图；1--压缩图；2--小缩略图
     */
    default void onDownloadGeneralFileSuccess(HdcFileData fileData, int photoType) {
    }

    /**
     * 云图下载至端侧失败回调
     *
     * @param fileData  下载文件信息
     * @param photoType 图片类型: 0--原图；1--压缩图；2--小缩略图
     * @param errorCode 导致下载失败的错误码
     */
    default void onDownloadGeneralFileFail(HdcFileData fileData, int photoType, int errorCode) {
    }

    /**
     * 云图下载至端侧进度回调
     *
     * @param fileData  下载文件信息
     * @param photoType 图片类型: 0--原图；1--压缩图；2--小缩略图
     * @param dlTotal   本次下载总字节数
     * @param dlNow     当前已下载字节数
     */
    default void onDownloadGeneralFileProgress(HdcFileData fileData, int photoType, long dlTotal, long dlNow) {
    }

    // --------------------------上传状态回调

    /**
     * 上传成功回调
     *
     * @param fileData 上传文件信息
     */
    default void onUploadFileSuccess(HdcFileData fileData) {
    }

    /**
     * 上传失败回调
     *
     * @param fileData  上传文件信息
     * @param errorCode 错误码
     */
    default void onUploadFileFail(HdcFileData fileData, int errorCode) {
    }

    /**
     * 上传进度回调
     *
     * @param fileData 上传文件信息
     * @param dlTotal  本次上传总字节数
     * @param dlNow    当前已上传字节数
     */
    default void onUploadFileProgress(HdcFileData fileData, long dlTotal, long dlNow) {
    }

    /**
     *上传策略变化回调，策略：
     *0：可上传
     *1：不可上传
     * @param oldState 上次策略
     * @param newState 当前策略
     */
    default void onSyncStrategyStateChanged(int oldState, int newState) {
    }
}
