/*
 * Stand-in for the device media library service interface (com.huawei.media.medialibrary
 * .IMediaLibraryService). The service belongs to the device's media provider and is not present
 * here; only a local binder implementing this interface is usable.
 */

package com.huawei.media.medialibrary;

import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Thumbnail store of the media library, keyed by thumbnail key.
 */
public interface IMediaLibraryService extends IInterface {
    String DESCRIPTOR = "com.huawei.media.medialibrary.IMediaLibraryService";

    void registerListener(IMediaLibraryListener listener) throws RemoteException;

    void unRegisterListener(IMediaLibraryListener listener) throws RemoteException;

    boolean hasThumbnail(String key) throws RemoteException;

    /**
     * 0 on success, an error code otherwise.
     */
    int putThumbnail(String key, byte[] data) throws RemoteException;

    ParcelFileDescriptor getThumbnail(String key) throws RemoteException;

    int deleteThumbnail(String key) throws RemoteException;

    int setReference(String key) throws RemoteException;

    int removeReference(String key) throws RemoteException;

    String getPath(String key) throws RemoteException;

    /**
     * Binder conversion.
     */
    final class Stub {
        private Stub() {
        }

        /**
         * The local service behind the binder, or null for none or a remote one.
         */
        public static IMediaLibraryService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMediaLibraryService ? (IMediaLibraryService) local : null;
        }
    }
}
