/*
 * Watches the system sharing switch and forwards every change to DistributedInterfaceTrigger.
 * register picks the secure setting URI on home-vision products and the switch provider URI
 * elsewhere, the same sources DistributedShareSwitchUtils reads. Right after registering it checks
 * whether distributed data is waiting to be cleared and, if so, asks for a connection check.
 */
package com.huawei.gallery.distributeshare.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.distributeshare.DistributedDataSdkHelper;
import com.huawei.gallery.distributeshare.DistributedInterfaceTrigger;
import com.huawei.util.ProductShape;

public class DistributedSwitchObserver extends ContentObserver {

    private static final String TAG = LogTags.getDistributeSharedTag("Data_Observer");
    private static final Uri PERSONAL_DEVICE_SWITCH_URI = Uri.parse(
            "content://com.huawei.controlcenter.SwitchProvider/controlSwitch");
    private static final Uri HOME_DEVICE_SWITCH_URI = Settings.Secure.getUriFor("collaborationSwitch");

    private final Context mContext;

    public DistributedSwitchObserver(Context context, Handler handler) {
        super(handler);
        // Keeps only the application context, so a long-lived observer does not hold the caller's
        // component.
        mContext = context.getApplicationContext();
        GalleryLog.debug(TAG, "distributed switch Provider onCreate with observer " + this);
    }

    public void register() {
        ContentResolver resolver = mContext.getContentResolver();
        Uri uri = ProductShape.isHomeVision() ? HOME_DEVICE_SWITCH_URI : PERSONAL_DEVICE_SWITCH_URI;
        try {
            // notifyForDescendants is true, so changes under the chosen URI also reach onChange.
            // If registration throws SecurityException, the pending-clear check is skipped as
            // well.
            resolver.registerContentObserver(uri, true, this);
            if (DistributedShareSwitchUtils.isClearDistributedData()) {
                DistributedDataSdkHelper.getsInstance().checkConnection(false, null, true);
            }
        } catch (SecurityException e) {
            GalleryLog.debug(TAG, "distributed switch Provider register observer SecurityException");
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        GalleryLog.debug(TAG, "distributed switch Provider onChange " + selfChange);
        // Runs on the handler passed to the constructor, which DistributedShareSwitchUtils sets to
        // the main looper.
        DistributedInterfaceTrigger.getsInstance().triggerMainControlChange();
    }
}
