package com.huawei.gallery.storage;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Knows the device's storages: the inner (primary) storage and the outer (removable) ones, with
 * their ids, paths and mount state. initialize(Context) reads them from the storage volumes; until
 * then, and when the system reports no primary volume, the inner storage is the external storage
 * directory.
 */
public class GalleryStorageManager {
    private static final String TAG = LogTags.getAppTag("GalleryStorageManager");
    private static final String CAMERA_PATH = "/DCIM/Camera";
    private static final String SCREENSHOTS_PATH = "/Pictures/Screenshots";
    private static final GalleryStorageManager INSTANCE = new GalleryStorageManager();

    private GalleryStorage mInnerStorage;
    private final ArrayList<GalleryStorage> mOuterStorageList = new ArrayList<GalleryStorage>();

    private GalleryStorageManager() {
        mInnerStorage = createDefaultInnerStorage();
    }

    public static GalleryStorageManager getInstance() {
        return INSTANCE;
    }

    /**
     * Rereads the storage volumes. Outer storages that are gone stay in the list as unmounted, so
     * their ids keep their meaning for rows on them.
     */
    public synchronized void initialize(Context context) {
        if (context == null) {
            return;
        }
        Object service = context.getSystemService(Context.STORAGE_SERVICE);
        if (!(service instanceof StorageManager)) {
            GalleryLog.warning(TAG, "no storage manager");
            return;
        }
        List<StorageVolume> volumes = ((StorageManager) service).getStorageVolumes();
        ArrayList<GalleryStorage> outers = new ArrayList<GalleryStorage>();
        for (StorageVolume volume : volumes) {
            if (volume == null) {
                continue;
            }
            if (volume.isPrimary()) {
                if (!TextUtils.isEmpty(com.huawei.android.os.storage.StorageVolumeEx.getPath(volume))) {
                    mInnerStorage = new GalleryInnerStorage(context, volume);
                }
            } else if (volume.isRemovable()) {
                outers.add(new GalleryOuterStorage(context, volume));
            } else {
                GalleryLog.debug(TAG, "skip volume that is neither primary nor removable");
            }
        }
        for (GalleryStorage old : mOuterStorageList) {
            if (!containsPath(outers, old.getPath())) {
                GalleryOuterStorage unmounted = new GalleryOuterStorage();
                unmounted.copy(old);
                unmounted.mIsMounted = false;
                outers.add(unmounted);
            }
        }
        mOuterStorageList.clear();
        mOuterStorageList.addAll(outers);
        GalleryLog.info(TAG, "storages: inner " + mInnerStorage + ", outer " + mOuterStorageList);
    }

    private static boolean containsPath(List<GalleryStorage> storages, String path) {
        for (GalleryStorage storage : storages) {
            if (TextUtils.equals(storage.getPath(), path)) {
                return true;
            }
        }
        return false;
    }

    private static GalleryStorage createDefaultInnerStorage() {
        GalleryInnerStorage storage = new GalleryInnerStorage();
        File root = Environment.getExternalStorageDirectory();
        storage.mPath = (root == null) ? "" : root.getAbsolutePath();
        storage.mName = "";
        storage.mIsMounted = true;
        storage.mStorageId = StorageUtils.getStorageId(null);
        storage.mRootBucketId = GalleryUtils.getBucketId(storage.mPath);
        return storage;
    }

    public synchronized GalleryStorage getInnerGalleryStorage() {
        return mInnerStorage;
    }

    public synchronized ArrayList<GalleryStorage> getOuterGalleryStorageList() {
        return new ArrayList<GalleryStorage>(mOuterStorageList);
    }

    public synchronized ArrayList<GalleryStorage> getOuterGalleryStorageListMountedOnCurrentUser() {
        ArrayList<GalleryStorage> result = new ArrayList<GalleryStorage>();
        for (GalleryStorage storage : mOuterStorageList) {
            if (storage.isMountedOnCurrentUser()) {
                result.add(storage);
            }
        }
        return result;
    }

    public synchronized ArrayList<String> getOuterGalleryStorageIdsMountedOnCurrentUser() {
        ArrayList<String> ids = new ArrayList<String>();
        for (GalleryStorage storage : getOuterGalleryStorageListMountedOnCurrentUser()) {
            ids.add(storage.getStorageId());
        }
        return ids;
    }

    /**
     * The inner storage followed by the outer storages mounted for the current user.
     */
    public synchronized ArrayList<GalleryStorage> getInnerAndOuterStorage() {
        ArrayList<GalleryStorage> result = new ArrayList<GalleryStorage>();
        if (mInnerStorage != null) {
            result.add(mInnerStorage);
        }
        result.addAll(getOuterGalleryStorageListMountedOnCurrentUser());
        return result;
    }

    public synchronized ArrayList<String> getInnerAndOuterStorageIds() {
        ArrayList<String> ids = new ArrayList<String>();
        for (GalleryStorage storage : getInnerAndOuterStorage()) {
            if (!TextUtils.isEmpty(storage.getStorageId())) {
                ids.add(storage.getStorageId());
            }
        }
        return ids;
    }

    public synchronized boolean hasAnyMountedOuterGalleryStorage() {
        return !getOuterGalleryStorageListMountedOnCurrentUser().isEmpty();
    }

    /**
     * True when the given list holds the same outer storages, in the same state, as now.
     */
    public synchronized boolean equalsOfOuterGalleryStorageList(ArrayList<GalleryStorage> storages) {
        return storages != null && storages.equals(mOuterStorageList);
    }

    public synchronized boolean isOuterGalleryStorageCameraBucketID(int bucketId) {
        return isOuterBucketId(CAMERA_PATH, bucketId);
    }

    public synchronized boolean isOuterGalleryStorageScreenshotsBucketID(int bucketId) {
        return isOuterBucketId(SCREENSHOTS_PATH, bucketId);
    }

    private boolean isOuterBucketId(String relativePath, int bucketId) {
        for (GalleryStorage storage : mOuterStorageList) {
            if (storage.getBucketId(relativePath) == bucketId) {
                return true;
            }
        }
        return false;
    }

    /**
     * The camera bucket ids of the outer storages, comma separated, for an SQL IN list; with no
     * outer storage it is "-1", which no bucket has, so the list stays valid.
     */
    public synchronized String getOuterGalleryStorageCameraBucketIDs() {
        StringBuilder ids = new StringBuilder();
        for (GalleryStorage storage : mOuterStorageList) {
            if (ids.length() > 0) {
                ids.append(" , ");
            }
            ids.append(storage.getBucketId(CAMERA_PATH));
        }
        return (ids.length() == 0) ? "-1" : ids.toString();
    }

    /**
     * The root path of the storage with this id, or "" when no storage has it.
     */
    public synchronized String getPathByStorageId(int storageId) {
        String id = String.valueOf(storageId);
        for (GalleryStorage storage : getInnerAndOuterStorage()) {
            if (id.equals(storage.getStorageId())) {
                return storage.getPath();
            }
        }
        return "";
    }
}
