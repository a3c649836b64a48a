/*
 * Stand-in for the file transfer SDK's HmtpStateCallback (com.huawei.hwddmp.dfilesdk): the callback
 * that HmtpClient and HmtpServer hand to the native transfer library.
 */

package com.huawei.hwddmp.dfilesdk;

/**
 * Events of a native file transfer.
 */
public interface HmtpStateCallback {
    void onProgress(long progress);

    void onError(int type, int error);

    void onStarted(int value, String path);

    void onStopped(int value, String path);

    void onUploadOneFileStart(String localPath, String uploadPath);

    void onUploadOneFileProgress(String localPath, long progress, long fileSize);

    void onUploadOneFileFinished(int result, String localPath, String uploadPath);

    void onFileListReceived(String[] fileList);

    void onFileReceiveFinished(String[] filePaths);

    String onRenameFile(String fileName);

    void onRecvFile(String path);

    void onRecvTarPath(String path);
}
