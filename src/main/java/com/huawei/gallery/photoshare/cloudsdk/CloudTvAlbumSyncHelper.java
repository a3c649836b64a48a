/*
 * Disables four CloudAlbumSyncHelper sync-scheduling overrides for TV: each only logs and starts
 * or cancels nothing. startGeneralAlbumSyncDelay also clears CloudManager's prompt status.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.logutils.MyPrinter;

public class CloudTvAlbumSyncHelper extends CloudAlbumSyncHelper {
    private static final String CLOUD_TAG = "CloudTvAlbumSyncHelper";
    private static final MyPrinter LOG_TV = new MyPrinter(LogTags.getCloudShareTag(CLOUD_TAG));

    @Override
    public void startGeneralAlbumSyncDelay(int msg, long delay, int limit, int nTriggerType) {
        // Clearing the prompt status keeps CloudManager from showing a status for a general sync
        // that never starts.
        CloudSyncState.clearSyncPromptStatus();
        LOG_TV.i("startGeneralAlbumSyncDelay tv done nothing" + msg);
    }

    @Override
    public void cancelGeneralAlbumSyncDelay(int msg) {
        LOG_TV.i("cancelGeneralAlbumSyncDelay tv done nothing" + msg);
    }

    @Override
    public void startSmartAlbumSyncDelay(long delay, int msg) {
        LOG_TV.i("startSmartAlbumSyncDelay tv done nothing");
    }

    @Override
    public void startGeneralAlbumAndFaceSync(int msg) {
        LOG_TV.i("startGeneralAlbumAndFaceSync tv done nothing");
    }
}
