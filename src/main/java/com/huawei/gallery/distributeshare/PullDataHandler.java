/*
 * Runs on the pull-data-trigger thread and passes accelerated pull, package and prefetch messages
 * to the owning DistributedInterfaceTrigger, which does the work on this thread.
 */
package com.huawei.gallery.distributeshare;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PullDataHandler extends Handler {
    final DistributedInterfaceTrigger trigger;

    PullDataHandler(final DistributedInterfaceTrigger trigger,
            final Looper looper) {
        super(looper);
        this.trigger = trigger;
    }

    @Override
    public void handleMessage(final Message msg) {
        if (msg == null) {
            DistributedInterfaceTrigger.LOG.e("empty message");
            return;
        }
        switch (msg.what) {
        // These literals must equal the AP_ACCELERATE constants in DistributedInterfaceTrigger.
        // Any other number is only logged.
        case 1002: // prefetch media
            trigger.apAcceleratePrefetchMedia(msg);
            break;
        case 1001: // pull data
            trigger.apAcceleratePullData(msg);
            break;
        case 1003: // pull data package
            trigger.apAcceleratePullDataPackage(msg);
            break;
        default:
            DistributedInterfaceTrigger.LOG.i("mPullDataHandler unknown message " + msg.what);
            break;
        }
    }
}
