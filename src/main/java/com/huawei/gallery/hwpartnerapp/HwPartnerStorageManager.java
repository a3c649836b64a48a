/*
 * Holds the mount flag, label and storage id of the outer volume carrying partner data, and
 * answers whether a media object or file path belongs to it. initMountState scans mounted outer
 * storages and reports matches through setHwPartnerStatus. That method also pushes the root path
 * into HwPartnerPath on mount, or resets HwPartnerPath otherwise. Both isHwPartnerData overloads
 * return false unless the mount flag is set and a root path is present.
 */
package com.huawei.gallery.hwpartnerapp;

import android.content.Context;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.storage.GalleryOuterStorage;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;

import java.util.ArrayList;

public class HwPartnerStorageManager {
    public static final String ISHWPARTNER = "isHwPartner";
    /**
     * Initial storage id, and the default passed to parseIntSafely when a storage id is converted.
     */
    public static final int STORAGE_ID_INVALID = 0;
    private static HwPartnerStorageManager sInstance = null;
    private static final String TAG = LogTags.getHwPartnerTag("HwPartnerStorageManager");
    private String isHwPartnerDescription = "huawei partner";
    private int isHwPartnerStorageId = 0;
    private boolean isHwPartnerVolume = false;

    private HwPartnerStorageManager() {
    }

    public static synchronized HwPartnerStorageManager getInstance() {
        HwPartnerStorageManager hwPartnerStorageManager;
        synchronized (HwPartnerStorageManager.class) {
            if (sInstance == null) {
                sInstance = new HwPartnerStorageManager();
            }
            hwPartnerStorageManager = sInstance;
        }
        return hwPartnerStorageManager;
    }

    public boolean isHwPartnerData(MediaObject mediaObject) {
        String partnerRootPath = HwPartnerPath.getInstance().getRootPath();
        boolean isPartnerData = false;
        // Media sets are matched by their media path prefix and media items by their file path
        // under the root; any other MediaObject type returns false.
        if (!getMountState() || mediaObject == null || partnerRootPath == null) {
            return false;
        }
        if (mediaObject instanceof MediaSet) {
            MediaSet mediaSet = (MediaSet) mediaObject;
            // Sets are tested against a fixed media-path prefix, not the storage root, so no file
            // path is needed for them.
            if (mediaSet.getPath() != null && mediaSet.getPath().toString().startsWith("/local/all/hwpartner")) {
                isPartnerData = true;
            }
            return isPartnerData;
        } else if (!(mediaObject instanceof MediaItem)) {
            return false;
        } else {
            MediaItem mediaItem = (MediaItem) mediaObject;
            // Plain string prefix test: with root '/storage/X', the file path '/storage/X/a.jpg'
            // matches.
            if (mediaItem.getFilePath() != null && mediaItem.getFilePath().startsWith(partnerRootPath)) {
                isPartnerData = true;
            }
            return isPartnerData;
        }
    }

    public boolean isHwPartnerData(String filePath) {
        String partnerRootPath = HwPartnerPath.getInstance().getRootPath();
        // Applies the same file-path rule as the MediaItem case, for callers that hold only a path
        // string.
        if (!getMountState() || filePath == null || partnerRootPath == null || !filePath.startsWith(partnerRootPath)) {
            return false;
        }
        return true;
    }

    public boolean getMountState() {
        return this.isHwPartnerVolume;
    }

    public String getDescription() {
        return this.isHwPartnerDescription;
    }

    public int getStorageId() {
        return this.isHwPartnerStorageId;
    }

    public void initMountState(Context context) {
        GalleryStorageManager manager = GalleryStorageManager.getInstance();
        // The outer storage list is captured before initializeStorageVolume refreshes the volumes.
        // The comparison that follows therefore tells whether the refresh changed anything, and
        // the scan is skipped if it did not.
        ArrayList<GalleryStorage> storageList = manager.getOuterGalleryStorageList();
        GalleryUtils.initializeStorageVolume(context);
        if (manager.equalsOfOuterGalleryStorageList(storageList)) {
            GalleryLog.debug(TAG, "outerVolume have not changed");
            return;
        }
        // Only storages reporting partner data call setHwPartnerStatus; if several do, the last
        // one in the list wins. This loop never marks the volume unmounted.
        for (GalleryStorage storage : manager.getOuterGalleryStorageListMountedOnCurrentUser()) {
            if (storage instanceof GalleryOuterStorage) {
                boolean hasHwPartner = ((GalleryOuterStorage) storage).hasHwPartner();
                if (hasHwPartner) {
                    setHwPartnerStatus(true, storage.getName(), Utils.parseIntSafely(storage.getStorageId(), 0), storage.getPath());
                }
            }
        }
    }

    /**
     * Description and id are overwritten in both cases; unmounting also clears the paths and album
     * sets held by HwPartnerPath.
     */
    public void setHwPartnerStatus(boolean isMounted, String description, int storageId, String rootPath) {
        this.isHwPartnerDescription = description;
        this.isHwPartnerVolume = isMounted;
        this.isHwPartnerStorageId = storageId;
        if (isMounted) {
            HwPartnerPath.getInstance().setRootPath(rootPath);
        } else {
            HwPartnerPath.getInstance().reset();
        }
    }

    public String getFileName(MediaItem item) {
        if (item == null) {
            return "";
        }
        String fileName = item.getFilePath();
        if (fileName == null) {
            return "";
        }
        // Returns the text after the last '/'. Because split drops trailing empty parts, '/a/b/'
        // gives 'b', and a path with no '/' comes back whole.
        String[] fileNames = fileName.split("/");
        return fileNames[fileNames.length - 1];
    }
}
