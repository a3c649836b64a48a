/*
 * Stand-in for the file transfer SDK's HmtpClientStatesListener (com.huawei.hwddmp.dfilesdk): what a
 * user of HmtpClient hears about its sends.
 */

package com.huawei.hwddmp.dfilesdk;

/**
 * Events of a file send.
 */
public interface HmtpClientStatesListener {
    void onStarted(int result, String info);

    void onStopped(int reason, String info);

    void onUploadOneFileStart(String srcPath, String dstPath);

    void onUploadOneFileProgress(String srcPath, long complete, long total);

    void onUploadOneFileFinished(int retCode, String srcPath, String dstPath);

    void onError(int module, int errorCode);

    void onReceiveTarPath(String targetPath);

    void onReceiveFile(String filePath);

    void onProgress(long progress);
}
