/*
 * Listens for the cloud sync trigger broadcast and, when its syncScene extra is the account scene
 * (1) or the auto scene (2), starts the classify sync through CloudSDKSyncHelper. Every other
 * action or scene value is ignored.
 */
package com.huawei.gallery.photoshare.classify.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photoshare.classify.newsdk.CloudSDKSyncHelper;
import com.huawei.gallery.util.MyPrinter;

/**
 * This class is used to watch cloud sync state change.
 */
public class NewCloudStateReceiver extends BroadcastReceiver {

    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudFaceTag("NewCloudStateReceiver"));

    private static final String START_SCENE = "syncScene";

    private static final String ACTION_TRIGGER_SYNC = "com.huawei.android.hicloud.intent.STARTSYNC";

    private static final int SYNC_SCENE_ACCOUNT = 1;

    private static final int SYNC_SCENE_AUTO = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or intent is logged and ignored.
        if (context == null || intent == null) {
            LOG.e("parameter err");
            return;
        }
        String action = intent.getAction();
        LOG.i("onReceive action: " + action + "  " + intent.getExtras());
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_TRIGGER_SYNC:
                // A missing syncScene extra yields -1, which matches neither scene, so no sync
                // starts.
                int intExtra = intent.getIntExtra(START_SCENE, -1);
                LOG.i("onReceive intExtra " + intExtra);
                if (intExtra == SYNC_SCENE_ACCOUNT || intExtra == SYNC_SCENE_AUTO) {
                    CloudSDKSyncHelper.startClassifySync(true, 1);
                }
                break;
            default:
                break;
        }
    }
}
