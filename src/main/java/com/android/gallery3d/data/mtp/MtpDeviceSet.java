/*
 * Lists the USB devices that expose a still-image interface and that the app already has
 * permission to use, giving each one an album of its JPEG photos. reload rebuilds the list under
 * the object's lock, reusing albums already registered at a device's path and opening the rest. It
 * takes a new data version only when the list changed, and the getters read that same list under
 * the same lock. Each album queries its device afresh on every count or page request, so results
 * follow the device's current contents.
 */
package com.android.gallery3d.data.mtp;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.mtp.MtpConstants;
import android.mtp.MtpDevice;
import android.mtp.MtpObjectInfo;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.MtpImage;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The cameras and phones connected by USB that offer their photos (MTP), one album each, as they
 * are when the set reloads. Only devices the user let the gallery use are opened.
 */
public class MtpDeviceSet extends MediaSet {
    private static final String TAG = LogTags.getAppTag("MtpDeviceSet");

    private final GalleryApp mApplication;
    private final List<MediaSet> mDevices = new ArrayList<>();

    public MtpDeviceSet(Path path, GalleryApp application) {
        super(path, nextVersionNumber());
        mApplication = application;
    }

    @Override
    public String getName() {
        // The set itself has no name; only its albums, named after their devices, carry one.
        return "";
    }

    private static boolean isMtpDevice(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_STILL_IMAGE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized long reload() {
        UsbManager usbManager = (UsbManager) mApplication.getAndroidContext().getSystemService(Context.USB_SERVICE);
        List<MediaSet> devices = new ArrayList<>();
        if (usbManager != null) {
            for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
                // Devices without permission are skipped, not asked for it, so they appear only
                // after permission is granted elsewhere and the set reloads.
                if (!isMtpDevice(usbDevice) || !usbManager.hasPermission(usbDevice)) {
                    continue;
                }
                Path path = mPath.getChild(usbDevice.getDeviceId());
                MediaObject object = path.getObject();
                // An album already at this path keeps its open device, so reloading does not
                // reopen devices that already have an album.
                if (object instanceof DeviceAlbum) {
                    devices.add((MediaSet) object);
                    continue;
                }
                UsbDeviceConnection connection = usbManager.openDevice(usbDevice);
                MtpDevice mtpDevice = new MtpDevice(usbDevice);
                // A device whose connection or MTP session cannot be opened is left out and
                // logged; the next reload tries it again.
                if (connection != null && mtpDevice.open(connection)) {
                    devices.add(new DeviceAlbum(path, mApplication, mtpDevice));
                } else {
                    GalleryLog.warning(TAG, "cannot open mtp device " + usbDevice.getDeviceName());
                }
            }
        }
        // Comparing with the last list keeps the version stable when nothing was plugged or
        // unplugged. For example, unplugging the only camera leaves an empty list, which differs,
        // so a new version is returned.
        if (!devices.equals(mDevices)) {
            mDevices.clear();
            mDevices.addAll(devices);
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
        // Out-of-range indexes yield an empty Optional instead of throwing.
        return index >= 0 && index < mDevices.size() ? Optional.of(mDevices.get(index)) : Optional.empty();
    }

    /**
     * The photos of one device, from all its storages.
     */
    private static class DeviceAlbum extends MediaSet {
        private final GalleryApp mApplication;
        private final MtpDevice mDevice;

        DeviceAlbum(Path path, GalleryApp application, MtpDevice device) {
            super(path, nextVersionNumber());
            mApplication = application;
            mDevice = device;
        }

        @Override
        public String getName() {
            return mDevice.getDeviceName();
        }

        private List<MtpObjectInfo> getPhotos() {
            List<MtpObjectInfo> photos = new ArrayList<>();
            int[] storageIds = mDevice.getStorageIds();
            // Null storage or handle arrays are treated as empty, and objects whose info cannot be
            // read are dropped, so the list holds only readable JPEG objects.
            for (int i = 0; storageIds != null && i < storageIds.length; i++) {
                int[] handles = mDevice.getObjectHandles(storageIds[i], MtpConstants.FORMAT_EXIF_JPEG, 0);
                for (int j = 0; handles != null && j < handles.length; j++) {
                    MtpObjectInfo info = mDevice.getObjectInfo(handles[j]);
                    if (info != null) {
                        photos.add(info);
                    }
                }
            }
            return photos;
        }

        @Override
        public int getMediaItemCount() {
            return getPhotos().size();
        }

        @Override
        public ArrayList<MediaItem> getMediaItem(int start, int count) {
            ArrayList<MediaItem> items = new ArrayList<>();
            List<MtpObjectInfo> photos = getPhotos();
            Path itemParent = Path.fromString("/mtp/item").getChild(mDevice.getDeviceId());
            // A negative start is clamped to 0, and the page stops at count items or at the end.
            // For example, start 10 and count 5 on 12 photos returns photos 10 and 11.
            for (int i = Math.max(0, start); i < photos.size() && items.size() < count; i++) {
                Path path = itemParent.getChild(photos.get(i).getObjectHandle());
                MediaObject object = path.getObject();
                // Items already registered at their path are reused, so repeated paging yields the
                // same objects.
                items.add(object instanceof MtpImage ? (MtpImage) object
                        : new MtpImage(path, mApplication, mDevice, photos.get(i)));
            }
            return items;
        }

        @Override
        public boolean isLeafAlbum() {
            return true;
        }
    }
}
