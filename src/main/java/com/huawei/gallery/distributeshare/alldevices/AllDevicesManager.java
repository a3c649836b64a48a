/*
 * Builds the view, model and presenters of the all-devices screen and passes device-change events
 * from the distributed data SDK to a UI listener. createView and createModel keep what they build,
 * and both presenter factories attach the new presenter to the given view.
 * setOnDeviceChangedListener adds a DeviceListener to the SDK listener holder. That listener holds
 * the UI listener weakly and posts each change through mHandler.
 */
package com.huawei.gallery.distributeshare.alldevices;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.android.gallery3d.data.DistributeDeviceWindow;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.distributeshare.DistributedDataSdkHelper;
import com.huawei.gallery.distributeshare.alldevices.selectionmodel.AllDevicesSelectionPresenter;
import com.huawei.gallery.feature.distributeshare.OnDeviceChangeListener;
import com.huawei.gallery.feature.distributeshare.alldevices.AllDevicesContract;

import java.lang.ref.WeakReference;

/**
 * The manager of all devices view, model, presenter and manager sdk listener.
 */
public class AllDevicesManager implements AllDevicesContract {

    private static final String TAG = LogTags.getDistributeSharedTag("AllDevicesManager");

    private AllDevicesContract.OnDeviceChangedListener mListener;

    private AllDevicesContract.InterfaceModel mModel;

    private AllDevicesContract.InterfaceView mView;

    private Activity mContext;

    private DeviceListener mDeviceListener;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructed this manager.
     */
    private Handler mHandler;

    public AllDevicesManager(Activity mContext) {
        this.mContext = mContext;
        mHandler = new Handler();
    }

    @Override
    public void setOnDeviceChangedListener(AllDevicesContract.OnDeviceChangedListener listener) {
        this.mListener = listener;
        // Each call creates and adds another DeviceListener to the SDK listener holder.
        mDeviceListener = new DeviceListener(mHandler, this.mListener);
        DistributedDataSdkHelper.getsInstance().getSdkListenerHolder().addListener(mDeviceListener);
    }

    @Override
    public AllDevicesContract.InterfaceView getView() {
        return this.mView;
    }

    @Override
    public boolean hasDevice() {
        // The window is closed by try-with-resources after counting; any exception while opening
        // or counting is reported as having no device.
        try (DistributeDeviceWindow deviceWindow = new DistributeDeviceWindow()) {
            return deviceWindow.getCount() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public AllDevicesContract.InterfaceView createView(Activity activity, View rootView, GalleryActionBar actionBar) {
        mView = new AllDevicesView(activity, rootView, actionBar);
        return mView;
    }

    @Override
    public AllDevicesContract.InterfaceModel createModel() {
        mModel = new AllDevicesModel(mContext);
        return mModel;
    }

    @Override
    public AllDevicesContract.InterfacePresenter createPresenter(InterfaceView view) {
        // The presenter is attached to the view only when one is given; a null view still gets a
        // presenter back.
        AllDevicesContract.InterfacePresenter presenter = new AllDevicesPresenter(mContext, view);
        if (view != null) {
            view.setPresenter(presenter);
        }
        return presenter;
    }

    @Override
    public AllDevicesContract.InterfacePresenter createSelectionPresenter(InterfaceView view) {
        AllDevicesContract.InterfacePresenter presenter = new AllDevicesSelectionPresenter(mContext,
                view);
        if (view != null) {
            view.setPresenter(presenter);
        }
        return presenter;
    }

    /**
     * Static, so it holds no reference to the manager; the weak reference means a collected UI
     * listener just stops receiving changes.
     */
    private static class DeviceListener implements OnDeviceChangeListener {
        private WeakReference<AllDevicesContract.OnDeviceChangedListener> mListener;

        private Handler mHandler;

        private DeviceListener(Handler handler, AllDevicesContract.OnDeviceChangedListener listener) {
            this.mHandler = handler;
            this.mListener = new WeakReference<>(listener);
        }

        @Override
        public void onDeviceChanged() {
            AllDevicesContract.OnDeviceChangedListener listener = mListener.get();
            GalleryLog.debug(TAG, "send device change callback to listener " + listener);
            if (listener != null) {
                // The SDK callback may arrive on another thread; posting moves onDeviceChanged
                // onto the handler's looper.
                mHandler.post(listener::onDeviceChanged);
            }
        }
    }
}
