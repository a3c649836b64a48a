/*
 * Handles a broadcast by asking the distributed-share feature to check its connection. When the
 * action matches the first-online event (ignoring case), it also starts the distributed sync
 * service in its first-online mode.
 */
package com.huawei.gallery.distributeshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.util.MyPrinter;

public class DistributedDeviceOnlineReceiver extends BroadcastReceiver {

    private static final String TAG = LogTags.getDistributeSharedTag("Data_DeviceOnlineReceiver");
    private static final MyPrinter LOG = new MyPrinter(TAG);

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or intent is logged and ignored, so the connection check is skipped too.
        if (context == null || intent == null) {
            LOG.e("parameter err");
            return;
        }

        DistributeSharePolicy.getDistributeShareFeatureInstance().checkConnection();
        String action = intent.getAction();
        LOG.d("onReceive intent=" + intent + ", action=" + action);
        if ("com.huawei.hwddmp.dms.FIRST_ONLINE".equalsIgnoreCase(intent.getAction())) {
            DistributeSharePolicy.getDistributeShareFeatureInstance().startDistributedSyncService(context, DistributedDataSyncService.FIRST_ONLINE_START);
        }
    }
}
