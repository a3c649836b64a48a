/*
 * Presenter for the device album set screen. Its constructor registers it with the view, so the
 * fragment can ask it for the device name and have it open an album. Opening an album reports the
 * photo count in the background, then starts the device album activity with the album's media
 * path, ignoring repeated calls while a click is still being handled.
 */
package com.huawei.gallery.distributeshare.devicealbumset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.distributeshare.DistributeShareUtils;
import com.huawei.gallery.distributeshare.devicealbum.DeviceAlbumActivity;
import com.huawei.gallery.distributeshare.utils.ReporterUtils;
import com.huawei.gallery.distributeshare.utils.TimedClicker;
import com.huawei.gallery.feature.distributeshare.devicealbumset.DeviceAlbumSetContract;

public class DeviceAlbumSetPresenter implements DeviceAlbumSetContract.InterfacePresenter {
    private static final String TAG = LogTags.getDistributeSharedTag("DeviceAlbumSetPresenter");
    private TimedClicker mTimedClicker;
    private String mDeviceId;
    private String mDeviceName;
    private Context mContext;

    DeviceAlbumSetPresenter(Context context,
                            DeviceAlbumSetContract.InterfaceView view,
                            String deviceId) {
        mContext = context;
        mDeviceId = deviceId;
        // Debounces jumpToDeviceAlbum so a double tap does not start the album screen twice.
        mTimedClicker = new TimedClicker(TAG);
        // The view receives the presenter during construction, so the view must already be able to
        // accept it.
        view.setPresenter(this);
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    @Override
    public String getDeviceName() {
        // Null until setDeviceName is called, and the fragment uses it as its title.
        return mDeviceName;
    }

    @Override
    public void jumpToDeviceAlbum(MediaSet mediaSet) {
        if (mediaSet == null) {
            GalleryLog.debug(TAG, "mediaset is null, can't jump to device album");
            return;
        }
        // While the clicker reports a click in progress, further calls return without reporting or
        // launching.
        if (mTimedClicker.isClicking()) {
            GalleryLog.debug(TAG, "already called jump to device album");
            return;
        }
        // The count is reported on another thread, so reading the media item count does not block
        // the tap.
        DistributeShareUtils.runAsync(() ->
                ReporterUtils.reportPhotoCount(mediaSet.getMediaItemCount()));
        mTimedClicker.performClick("jump to device album");
        Bundle data = new Bundle();
        // Uses the same "media-path" key that DeviceAlbumSetFragment reads from its arguments.
        data.putString("media-path",
                mediaSet.getPath().toString());
        Intent intent = new Intent();
        intent.setClass(mContext, DeviceAlbumActivity.class);
        intent.putExtras(data);
        GalleryUtils.startActivityCatchSecurityEx(mContext, intent);
    }

    public void setDeviceName(String deviceName) {
        GalleryLog.debug(TAG, "set device name " + deviceName);
        mDeviceName = deviceName;
    }
}
