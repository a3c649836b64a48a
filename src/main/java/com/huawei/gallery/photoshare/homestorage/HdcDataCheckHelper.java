/*
 * Holds HDC startup checks behind a lazily created singleton. checkAndRemoveHdcData queues
 * ClearHdcDataService again when a previous clear left the clearing flag raised, but only while
 * the smart-store sync switch is off. checkHdcConfig loads the sync configuration and starts a
 * sync when the switch is on. The isNeedCheckAndRemoveHdcData field is only stored and returned
 * here, and checkAndRemoveHdcData does not read it.
 */
package com.huawei.gallery.photoshare.homestorage;

import android.content.Context;
import android.content.Intent;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photoshare.utils.HdcUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;

public class HdcDataCheckHelper {
    private static final String TAG = LogTags.getHdcTag("CheckAndRemoveHdcDataHelper");

    private static HdcDataCheckHelper sInstance;
    private boolean isNeedCheckAndRemoveHdcData = true;

    public static synchronized HdcDataCheckHelper getInstance() {
        if (sInstance == null) {
            sInstance = new HdcDataCheckHelper();
        }
        return sInstance;
    }

    /**
     * Does nothing for a null context or an open sync switch. The clearing flag stays true only if
     * an earlier ClearHdcDataService run did not reach its end.
     */
    public void checkAndRemoveHdcData(Context context) {
        if (context == null) {
            return;
        }
        if (PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            return;
        }
        if (HdcSyncStateUtils.getClearingHdcDataStatus()) {
            Intent intent = new Intent();
            intent.setClass(context, ClearHdcDataService.class);
            ClearHdcDataService.getInstance().startAsyncService(intent);
            GalleryLog.debug(TAG, "begin clear hdc data");
        }
    }

    /**
     * The configuration is initialized before the switch is read, so the check sees freshly loaded
     * settings.
     */
    public void checkHdcConfig(Context context) {
        if (context == null) {
            return;
        }
        HdcUtils.initSyncConfigInfo(context);
        if (PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            HdcSdkProxy.getInstance().startSync(2, true);
        }
    }

    public void setNeedCheckAndRemoveHdcData(boolean isNeedCheckAndRemoveHdcData) {
        this.isNeedCheckAndRemoveHdcData = isNeedCheckAndRemoveHdcData;
    }

    public boolean isNeedCheckAndRemoveHdcData() {
        return isNeedCheckAndRemoveHdcData;
    }
}
