package com.huawei.android.hicloud.album.sdk.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * Interface used to receive events such as network changes and battery
 *
 */
public interface ReceiverListener {
    /**
     * Called when the network changes
     *
     * @param context external parameter
     * @param intent broadcast received
     */
    void onNetChanged(Context context, Intent intent);

    /**
     * Called when the power changes
     *
     * @param context external parameter
     * @param intent broadcast received
     */
    void onBatteryChanged(Context context, Intent intent);
}
