/*
 * Stand-in for the file transfer SDK's HmtpServerStatesListener (com.huawei.hwddmp.dfilesdk): what a
 * user of HmtpServer hears about the files it receives.
 */

package com.huawei.hwddmp.dfilesdk;

/**
 * Events of a file receive.
 */
public interface HmtpServerStatesListener {
    void onStarted(int result, String info);

    void onStopped(int reason, String info);

    void onError(int module, int errorCode);

    void onReceiveTarPath(String targetPath);

    void onReceiveFile(String filePath);

    String onRenameFile(String originalName);

    void onFileTransProgress(String fileName, long received, long total);

    void onFileListReceived(String[] fileList);

    void onFileReceiveFinished(String[] filePaths);

    void onProgress(long progress);
}
