/*
 * Forwards each non-null broadcast intent to PhotoShareDealPackageChangedService, retargeting the
 * intent at that service class before its singleton starts async handling.
 */
package com.huawei.gallery.photoshare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageAddedOrRemovedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        intent.setClass(context, PhotoShareDealPackageChangedService.class);
        PhotoShareDealPackageChangedService.getInstance().startAsyncService(intent);
    }
}
