package com.huawei.gallery.photoshare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.gallery3d.util.GalleryLog;

/**
 * Receives the tap on a shared album notification that opens nothing (the accepted, rejected and
 * receiver changed notices, action com.huawei.gallery.action.DO_NOTHING): the notification
 * cancels itself, and the tap needs no more work.
 */
public class PhotoShareNotificationDeleteIntentReceiver extends BroadcastReceiver {
    private static final String TAG = "PhotoShareNotificationDeleteIntentReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        GalleryLog.debug(TAG, "onReceive " + (intent == null ? null : intent.getAction()));
    }
}
