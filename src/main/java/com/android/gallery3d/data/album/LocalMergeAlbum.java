/*
 * Presents several source media sets as one leaf album: item counts, item pages, reloads and
 * deletes each go to every source, and the results are combined. At construction it copies the
 * source array and registers as content listener on each source, so any source's dirty signal
 * reaches this album's own listeners. The bucket id and hidden flag come from the caller, while
 * the bucket path and display name come from the first source. The version advances only when some
 * source's reload returns a version above the one it had before.
 */
package com.android.gallery3d.data.album;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.datainterface.ContentListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Several albums shown as one, such as the camera folders of several storages. Its items are
 * those of all the albums, last by the comparator first (the albums list theirs the same way);
 * its name is the path's last segment until it is renamed.
 */
public class LocalMergeAlbum extends MediaSet implements ContentListener {
    private final Comparator<MediaItem> mComparator;
    private final MediaSet[] mSources;
    private final int mBucketId;
    private String mName;
    private boolean mIsHidden;
    private String mBucketPath = "";

    public LocalMergeAlbum(Path path, Comparator<MediaItem> comparator, MediaSet[] mediaSets, int bucketId,
            boolean isHidden) {
        super(path, nextVersionNumber());
        mComparator = comparator;
        // The array is copied, so replacing entries in the caller's array later does not change
        // which albums are merged.
        mSources = mediaSets.clone();
        mBucketId = bucketId;
        mIsHidden = isHidden;
        mName = path.getSuffix();
        // With no sources the bucket path stays empty.
        if (mSources.length > 0) {
            mBucketPath = mSources[0].getBucketPath();
        }
        for (MediaSet set : mSources) {
            // Without this registration, changes in a source would not reach this album's
            // listeners.
            set.addContentListener(this);
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    @Override
    public String getBucketDisplayName() {
        return mSources.length > 0 ? mSources[0].getBucketDisplayName() : mName;
    }

    @Override
    public int getBucketId() {
        return mBucketId;
    }

    @Override
    public String getBucketPath() {
        return mBucketPath;
    }

    @Override
    public void setBucketPath(String bucketPath) {
        mBucketPath = bucketPath == null ? "" : bucketPath;
    }

    @Override
    public boolean isHidden() {
        return mIsHidden;
    }

    @Override
    public void setHidden(boolean isHidden) {
        mIsHidden = isHidden;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public int getMediaItemCount() {
        int count = 0;
        for (MediaSet set : mSources) {
            count += set.getMediaItemCount();
        }
        return count;
    }

    /**
     * Takes the first start + count items of each album and merges them.
     */
    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        // A negative start or a count of zero or less gives an empty page.
        if (start < 0 || count <= 0) {
            return new ArrayList<>();
        }
        List<MediaItem> all = new ArrayList<>();
        for (MediaSet set : mSources) {
            // Each source lists its items in the same order as the merge, so an item at merged
            // position below start + count lies within the first start + count items of its own
            // source. For example, start 2 and count 3 over two sources takes up to 5 from each,
            // sorts the 10 together and returns positions 2 to 4.
            for (MediaItem item : set.getMediaItem(0, start + count)) {
                if (item != null) {
                    all.add(item);
                }
            }
        }
        // Reversed so that items greatest by the comparator come first.
        Collections.sort(all, Collections.reverseOrder(mComparator));
        // If fewer than start items exist, end is not above start and the page is empty.
        int end = Math.min(all.size(), start + count);
        return start >= end ? new ArrayList<>() : new ArrayList<>(all.subList(start, end));
    }

    @Override
    public long reload() {
        boolean isChanged = false;
        for (MediaSet set : mSources) {
            long version = set.getDataVersion();
            // The version is read before reload, so only a source that actually moved forward
            // counts as changed.
            if (set.reload() > version) {
                isChanged = true;
            }
        }
        if (isChanged) {
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    @Override
    public void onContentDirty() {
        notifyContentChanged();
    }

    @Override
    public void delete() {
        for (MediaSet set : mSources) {
            set.delete();
        }
    }
}
