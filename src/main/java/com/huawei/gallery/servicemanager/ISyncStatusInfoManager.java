/*
 * Contract for a sync status source that keeps separate HDC and cloud prompt and stopped states,
 * exposes message, summary and link texts, and reports changes with a delay to a registered
 * UploadListener.
 */
package com.huawei.gallery.servicemanager;

import java.util.List;

public interface ISyncStatusInfoManager {

    void resume();

    void pause();

    void notifyUploadStatus(int delayDuration);

    void registerUploadListener(final UploadListener listener);

    void forceRefresh();

    int getHdcSyncPromptState();

    int getCloudSyncPromptState();

    int getHdcStoppedState();

    int getCloudStoppedState();

    String getMessage();

    List<String> getSummary();

    List<String> getLinkText();

    public interface UploadListener {
        void onStatusChanged(ISyncStatusInfoManager states, int delaytime);
    }
}
