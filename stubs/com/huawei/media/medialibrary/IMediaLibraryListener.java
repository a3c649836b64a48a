/*
 * Stand-in for the device media library's listener interface (com.huawei.media.medialibrary
 * .IMediaLibraryListener): the calls the library service makes on its clients.
 */

package com.huawei.media.medialibrary;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Told about devices, albums and remote files the media library sees change.
 */
public interface IMediaLibraryListener extends IInterface {
    void noticeDeviceAdd(String deviceId, String deviceName);

    void noticeDeviceRemove(String deviceId, String deviceName);

    void noticeAlbumChange(String albumName, String path);

    void noticeAlbumListChange(String albumName, String path);

    void noticeRemoteFileChange(String cid, String fileUri);

    /**
     * Local implementation base.
     */
    abstract class Stub extends Binder implements IMediaLibraryListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
