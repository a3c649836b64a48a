/*
 * Lists the other devices as media sets. Reload takes the current device list from a
 * DistributeDeviceWindow and resolves each device id to its "/distribute/device/<id>" set through
 * the data manager. It swaps in the new list only when it differs, and then gives the set a new
 * data version. The count and sub-set getters read that list under the same lock as reload, so
 * they see whatever the last reload left. Before the first reload the list is empty.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.huawei.gallery.distributeshare.device.DistributedDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The other devices the gallery can show the albums of (DistributeShareMediaSource.ALL_DEVICE_PATH),
 * one DistributeDevice each, as they are when the set reloads.
 */
public class DistributeDeviceSet extends MediaSet {
    private final GalleryApp mApplication;
    /**
     * Replaced as a whole by reload and only read or written under the object lock.
     */
    private List<MediaSet> mDevices = new ArrayList<>();

    public DistributeDeviceSet(Path path, GalleryApp application) {
        super(path, nextVersionNumber());
        mApplication = application;
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.distribute_share_other_devices);
    }

    @Override
    public synchronized long reload() {
        List<MediaSet> devices = new ArrayList<>();
        DataManager dataManager = mApplication.getDataManager();
        Path devicePath = Path.fromString("/distribute/device");
        try (DistributeDeviceWindow window = new DistributeDeviceWindow()) {
            for (DistributedDeviceInfo device : window.getAllDevices()) {
                // Ids the data manager cannot resolve are skipped, so the list can be shorter than
                // the device list.
                dataManager.getMediaSet(devicePath.getChild(device.getDeviceId())).ifPresent(devices::add);
            }
        }
        // Compared element by element with List.equals. Only a difference swaps the list and draws
        // a new version, so an unchanged reload returns the same version as before.
        if (!devices.equals(mDevices)) {
            mDevices = devices;
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    @Override
    public synchronized int getSubMediaSetCount() {
        return mDevices.size();
    }

    @Override
    public synchronized Optional<MediaSet> getSubMediaSet(int index) {
        // An index outside 0..size-1 gives an empty Optional rather than an exception.
        return index >= 0 && index < mDevices.size() ? Optional.of(mDevices.get(index)) : Optional.empty();
    }
}
