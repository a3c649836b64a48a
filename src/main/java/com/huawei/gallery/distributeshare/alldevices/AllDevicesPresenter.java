/*
 * Connects the all-devices view to an AllDevicesModel that it creates and links back to itself.
 * Lifecycle calls are passed on to the model and the view, and mIsShowing remembers whether the
 * view should reappear after resume. When its list changes, the model calls updateDeviceInfo on
 * the main thread, and the presenter pulls the list and hands it to the view. Device clicks are
 * debounced by a TimedClicker before jumping to that device's album set.
 */
package com.huawei.gallery.distributeshare.alldevices;

import android.app.Activity;
import android.content.res.Configuration;

import com.android.gallery3d.data.DeviceModel;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.distributeshare.utils.TimedClicker;
import com.huawei.gallery.feature.distributeshare.alldevices.AllDevicesContract;
import com.huawei.gallery.feature.distributeshare.alldevices.DeviceEntry;

import java.util.List;

public class AllDevicesPresenter implements AllDevicesContract.InterfacePresenter {

    private static final String TAG = LogTags.getDistributeSharedTag("AllDevicesPresenter");

    protected Activity mContext;

    private AllDevicesContract.InterfaceModel mModel;

    private AllDevicesContract.InterfaceView mView;

    // whether the page is currently shown
    private boolean mIsShowing = false;

    protected TimedClicker mTimedClicker;

    public AllDevicesPresenter(Activity context, AllDevicesContract.InterfaceView view) {
        mContext = context;
        mTimedClicker = new TimedClicker(TAG);
        AllDevicesModel model = new AllDevicesModel(context);
        model.setPresenter(this);
        mModel = model;
        mView = view;
    }

    @Override
    public void show() {
        mView.show();
        mIsShowing = true;
    }

    @Override
    public void hide() {
        mView.hide();
        mIsShowing = false;
    }

    @Override
    public void resume() {
        // Resuming the model first starts a reload and registers its listeners before the view
        // resumes.
        mModel.resume();
        mView.onResume();
        if (mIsShowing) {
            mView.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        mView.onConfigurationChanged(newConfiguration);
    }

    @Override
    public void pause() {
        // Hides the view but keeps mIsShowing, so resume shows the page again.
        if (mIsShowing) {
            mView.hide();
        }
        mModel.pause();
    }

    @Override
    public void stop() {
        mModel.stop();
        mView.stop();
    }

    @Override
    public void updateDeviceInfo() {
        List<DeviceEntry> deviceEntries = mModel.loadDeviceInfo();
        // The list may be null if the model has not finished its first reload.
        mView.showDevices(deviceEntries);
    }

    @Override
    public void jumpToDeviceAlbumSet(final String deviceId) {
        final String deviceName = DeviceModel.getInstance().getDeviceName(deviceId);
        // A click that arrives while the previous one is still in progress is only logged and
        // ignored.
        if (mTimedClicker.isClicking()) {
            GalleryLog.debug(TAG, "clicked device already " + deviceName);
            return;
        }
        mTimedClicker.performClick("jump to " + deviceName);
        DeviceAlbumSetJumper.jumpToDeviceAlbumSet(mContext, deviceId, deviceName);
    }
}
