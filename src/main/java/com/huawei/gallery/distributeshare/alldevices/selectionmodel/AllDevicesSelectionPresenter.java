/*
 * Selection-mode presenter. It replaces the jump to a device's album set with a jump that returns
 * a result, guarded by the inherited click timer.
 */
package com.huawei.gallery.distributeshare.alldevices.selectionmodel;

import android.app.Activity;

import com.android.gallery3d.data.DeviceModel;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.distributeshare.alldevices.AllDevicesPresenter;
import com.huawei.gallery.distributeshare.alldevices.DeviceAlbumSetJumper;
import com.huawei.gallery.feature.distributeshare.alldevices.AllDevicesContract;

public class AllDevicesSelectionPresenter extends AllDevicesPresenter {
    private static final String TAG = LogTags.getSelectTag("AllDevicesSelectionPres");

    public AllDevicesSelectionPresenter(Activity activity, AllDevicesContract.InterfaceView view) {
        super(activity, view);
    }

    /**
     * While mTimedClicker still counts a click as in progress, the tap is logged and dropped, so a
     * quick double tap starts only one jump. The name is looked up once and used for the log, the
     * click label and the jump.
     */
    @Override
    public void jumpToDeviceAlbumSet(String id) {
        String name = DeviceModel.getInstance().getDeviceName(id);
        if (mTimedClicker.isClicking()) {
            GalleryLog.debug(TAG, "clicked device already " + name);
            return;
        }
        mTimedClicker.performClick("jump to " + name);
        DeviceAlbumSetJumper.jumpToDeviceAlbumSetForResult(mContext, id, name);
    }
}
