/*
 * Turns service-side device, album and remote-file notices into change events and passes them to
 * the client's changeListener, doing nothing while none is registered. Device add uses change type
 * 0, device remove uses 1, and the album, album list and remote file notices use -1.
 */
package com.huawei.multimedia.camerakit;

import com.huawei.media.medialibrary.IMediaLibraryListener;

/**
 * LibraryListener
 */
class LibraryListener extends IMediaLibraryListener.Stub {
    final MediaLibraryClient client;

    LibraryListener(MediaLibraryClient libraryClient) {
        client = libraryClient;
    }

    @Override
    public void noticeDeviceAdd(String deviceId, String deviceName) {
        // changeListener stays null until registerChangeListener receives a non-empty type list.
        if (client.changeListener != null) {
            // The device id fills the type slot of the event, which TypeFilteringListener then
            // checks against registeredTypes.
            ChangeEvent changeEvent = client.createChangeEvent(deviceId, deviceName, 0);
            client.changeListener.onChange(changeEvent);
        }
    }

    @Override
    public void noticeDeviceRemove(String deviceId, String deviceName) {
        if (client.changeListener != null) {
            ChangeEvent changeEvent = client.createChangeEvent(deviceId, deviceName, 1);
            client.changeListener.onChange(changeEvent);
        }
    }

    @Override
    public void noticeAlbumChange(String albumName, String path) {
        if (client.changeListener != null) {
            ChangeEvent changeEvent = client.createChangeEvent(albumName, path, -1);
            client.changeListener.onChange(changeEvent);
        }
    }

    @Override
    public void noticeAlbumListChange(String albumName, String path) {
        if (client.changeListener != null) {
            ChangeEvent changeEvent = client.createChangeEvent(albumName, path, -1);
            client.changeListener.onChange(changeEvent);
        }
    }

    @Override
    public void noticeRemoteFileChange(String cid, String fileUri) {
        if (client.changeListener != null) {
            ChangeEvent changeEvent = client.createChangeEvent(cid, fileUri, -1);
            client.changeListener.onChange(changeEvent);
        }
    }
}
