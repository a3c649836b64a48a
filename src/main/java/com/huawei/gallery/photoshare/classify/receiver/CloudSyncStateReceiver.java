/*
 * Listens for the cloud sync broadcast and starts a general album and face sync through the shared
 * CloudAlbumSyncHelper, but only when the intent's scene extra marks a switch opening or a server
 * push. A null context or intent, a null action, any other action and any other scene value are
 * ignored.
 */
package com.huawei.gallery.photoshare.classify.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.logutils.MyPrinter;

public class CloudSyncStateReceiver extends BroadcastReceiver {
    private static final String ACTION_SCENE = "syncScene";
    public static final String ACTION_SYNC_NEW = "com.huawei.android.hicloud.intent.STARTSYNC";
    private static final long DELAY_TIME = 2000;
    /**
     * Returned when the scene extra is absent, so such an intent never matches an accepted scene
     * and starts no sync.
     */
    private static final int DEFAULT_VALUE = -1;
    public static final String PERMISSION_HICLOUD_BROADCAST = "com.huawei.hicloud.permission.hicloudSync";
    private static final int ACTION_OPEN_SWITCH = 1;
    private static final int ACTION_PUSH_FROM_SERVER = 2;

    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudFaceTag("CloudSyncStateReceiver"));

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            LOG.e("parameter err");
            return;
        }
        String action = intent.getAction();
        SafeIntent safeIntent = new SafeIntent(intent);
        LOG.i("onReceive action: " + action + "  " + safeIntent.getExtras());

        if (action == null) {
            return;
        }

        switch (action) {
            case ACTION_SYNC_NEW:
                int intExtra = safeIntent.getIntExtra(ACTION_SCENE, DEFAULT_VALUE);
                LOG.i("onReceive intExtra " + intExtra);
                // Only scene values 1 and 2 start a sync; e.g. a scene of 3, or an absent extra
                // read as -1, falls through and does nothing.
                if (intExtra == ACTION_OPEN_SWITCH || intExtra == ACTION_PUSH_FROM_SERVER) {
                    CloudAlbumSyncHelper.getsInstance().startGeneralAlbumAndFaceSync(7, DELAY_TIME);
                }
                break;
            default:
        }
    }
}
