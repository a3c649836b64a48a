package com.huawei.gallery.storage;

import android.content.Context;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The common state of a gallery storage: id, root path, display name and mount state. Storage ids
 * are cached per path, so a volume keeps its id after it is unmounted and mounted again.
 */
public abstract class AbsGalleryStorage implements GalleryStorage {
    protected static final Map<String, String> sStorageIdMap = new ConcurrentHashMap<String, String>();

    protected String mStorageId;
    protected String mPath;
    protected String mName;
    protected boolean mIsMounted;
    protected int mRootBucketId;

    @Override
    public String getStorageId() {
        return mStorageId;
    }

    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int getRootBucketId() {
        return mRootBucketId;
    }

    /**
     * The bucket id of a folder given relative to this storage's root, e.g. "/DCIM/Camera".
     */
    @Override
    public int getBucketId(String path) {
        return GalleryUtils.getBucketId(mPath + path);
    }

    /**
     * Takes over the other storage's state and remembers its id for its path.
     */
    @Override
    public void copy(GalleryStorage other) {
        if (other == null) {
            return;
        }
        mStorageId = other.getStorageId();
        mPath = other.getPath();
        mName = other.getName();
        mIsMounted = other.isMounted();
        mRootBucketId = other.getRootBucketId();
        if (!TextUtils.isEmpty(mPath) && !TextUtils.isEmpty(mStorageId)) {
            sStorageIdMap.put(mPath, mStorageId);
        }
    }

    @Override
    public boolean isMounted() {
        return mIsMounted;
    }

    @Override
    public void updateName(Context context) {
        // The name of a storage comes from its volume or a fixed resource and has nothing to reload.
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof GalleryStorage)) {
            return false;
        }
        GalleryStorage other = (GalleryStorage) object;
        return TextUtils.equals(mPath, other.getPath()) && TextUtils.equals(mStorageId, other.getStorageId())
                && mIsMounted == other.isMounted();
    }

    @Override
    public int hashCode() {
        return (mPath == null) ? 0 : mPath.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + mStorageId + ", mounted=" + mIsMounted + "}";
    }
}
