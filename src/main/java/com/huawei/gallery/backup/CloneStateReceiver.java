package com.huawei.gallery.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.MyPrinter;

/**
 * <br> Class description: This class is a broadcast that is used to monitor the cloned actions.
 * <br> Func List:         onReceive().
 */
public class CloneStateReceiver extends BroadcastReceiver {
    private static final String TAG = LogTags.getGalleryCloneTag("CloneStateReceiver");

    private static final MyPrinter LOG = new MyPrinter(TAG);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both the context and the intent are needed to start the service; otherwise the broadcast
        // is ignored.
        if (context == null || intent == null) {
            LOG.e("parameter err");
            return;
        }

        String action = intent.getAction();
        LOG.d("onReceive intent=" + intent + ", action=" + action);

        // do restore work
        if ("com.huawei.KoBackup.intent.action.RESTORE_PICTURE_COMPLETE".equalsIgnoreCase(action)) {
            RestoreCloneDataService.startRestoreBackupData(context);
        }
    }
}
