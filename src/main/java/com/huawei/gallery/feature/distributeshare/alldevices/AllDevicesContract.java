/*
 * Declares a device-list screen split into model, view and presenter roles, plus the factory
 * methods that build and link them. createView takes the activity, a container view and the action
 * bar. createPresenter and createSelectionPresenter each take a view, and the view's setPresenter
 * takes a presenter, so the two can be linked both ways. Code that owns the screen can be told of
 * device changes through an OnDeviceChangedListener and can ask whether any device exists.
 */
package com.huawei.gallery.feature.distributeshare.alldevices;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.gallery.actionbar.GalleryActionBar;

import java.util.List;

public interface AllDevicesContract {

    InterfaceModel createModel();

    InterfaceView createView(Activity activity, View container, GalleryActionBar actionBar);

    InterfacePresenter createPresenter(InterfaceView interfaceView);

    InterfacePresenter createSelectionPresenter(InterfaceView interfaceView);

    boolean hasDevice();

    InterfaceView getView();

    void setOnDeviceChangedListener(OnDeviceChangedListener onDeviceChangeLinstener);

    /**
     * The data side has its own pause, stop and resume calls, and hands back the devices as a list
     * of DeviceEntry items.
     */
    interface InterfaceModel {
        void pause();

        void stop();

        void resume();

        List<DeviceEntry> loadDeviceInfo();
    }

    /**
     * The presenter mirrors the view's show, hide and configuration calls, and
     * jumpToDeviceAlbumSet takes a single device id.
     */
    interface InterfacePresenter {
        void resume();

        void pause();

        void stop();

        void hide();

        void show();

        void updateDeviceInfo();

        void jumpToDeviceAlbumSet(String deviceId);

        void onConfigurationChanged(Configuration configuration);
    }

    /**
     * showDevices takes the same DeviceEntry list type that the model's loadDeviceInfo returns.
     */
    interface InterfaceView {
        void onResume();

        void stop();

        void setPresenter(InterfacePresenter interfacePresenter);

        void show();

        void hide();

        void showDevices(List<DeviceEntry> list);

        View getFooterView();

        void onConfigurationChanged(Configuration configuration);

        void setSearchSupported(boolean isSearchSupported);

        void setScrollListener(RecyclerView.OnScrollListener onScrollListener);
    }

    interface OnDeviceChangedListener {
        void onDeviceChanged();
    }
}
