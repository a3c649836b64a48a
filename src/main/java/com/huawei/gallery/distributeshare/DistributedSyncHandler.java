/*
 * Runs on the distributed-sync-trigger thread and sends each message back to its
 * DistributedInterfaceTrigger by number range. 1-99 are connection messages, 101-199 device,
 * 201-299 data, 301-399 group, 401-499 timeout, and anything above 500 is thumbnail.
 */
package com.huawei.gallery.distributeshare;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class DistributedSyncHandler extends Handler {
    final DistributedInterfaceTrigger trigger;

    DistributedSyncHandler(DistributedInterfaceTrigger trigger, Looper looper) {
        super(looper);
        this.trigger = trigger;
    }

    @Override
    public void handleMessage(final Message msg) {
        if (msg == null) {
            DistributedInterfaceTrigger.LOG.e("empty msg");
            return;
        }

        // connection messages
        if (msg.what > 0 && msg.what < 100) {
            trigger.handleConnectionMessage(msg.what);
            return;
        }

        // device messages
        if (msg.what > 100 && msg.what < 200) {
            trigger.handleDeviceMessage(msg);
            return;
        }

        // data messages
        if (msg.what > 200 && msg.what < 300) {
            trigger.handlerDataMessage(msg);
        }

        // group messages
        if (msg.what > 300 && msg.what < 400) {
            trigger.handleGroupMessage(msg.what);
        }

        // time out messages
        if (msg.what > 400 && msg.what < 500) {
            trigger.handleTimeOutMessage(msg.what);
        }

        // thumbnail download messages
        if (msg.what > 500) {
            trigger.handleThumbDownloadMessage(msg.what);
        }
    }
}
