package com.huawei.gallery.data;

import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.photoshare.PhotoShareMediaItem;
import com.huawei.gallery.util.shareutils.ShareUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what a share needs from the selected media objects, one update call per object: the
 * selected albums (an album share) or items, and for the items their content URIs, MIME types,
 * rotations, sizes and image/video counts, whether any is DRM protected, which must be downloaded
 * from the cloud first and which remote ones need a soft link. The index lists name each such
 * item's position in the URI list.
 */
public class MediaInfoExtractor {
    private final boolean mIsMassiveSupported;
    private final List<MediaSet> mSelectedAlbums = new ArrayList<MediaSet>();
    private final List<MediaItem> mSelectedItems = new ArrayList<MediaItem>();
    private final List<Integer> mItemAlbumIndexes = new ArrayList<Integer>();
    private final List<Uri> mUriList = new ArrayList<Uri>();
    private final List<String> mMimeTypeList = new ArrayList<String>();
    private final List<Integer> mRotationList = new ArrayList<Integer>();
    private final List<MediaItem> mToBeDownloadedItems = new ArrayList<MediaItem>();
    private final List<Integer> mToBeDownloadedItemIndexes = new ArrayList<Integer>();
    private final List<MediaItem> mNotReadyRemoteMedia = new ArrayList<MediaItem>();
    private final List<Integer> mNotReadyRemoteMediaIndexes = new ArrayList<Integer>();
    private boolean mIsAlbumShare;
    private boolean mHasExpanded;
    private boolean mHasDrm;
    private boolean mHasPhotoShare;
    private String mExcludeAlbumId;
    private long mTotalSize;
    private int mImageCount;
    private int mVideoCount;

    public MediaInfoExtractor(boolean isMassiveSupported) {
        mIsMassiveSupported = isMassiveSupported;
    }

    /**
     * An album share whose albums are known and are now expanded into their items; album shares
     * exist only where massive share is supported.
     */
    public MediaInfoExtractor(List<MediaSet> selectedAlbums) {
        mIsMassiveSupported = true;
        mIsAlbumShare = true;
        if (selectedAlbums != null) {
            mSelectedAlbums.addAll(selectedAlbums);
        }
    }

    /**
     * Takes one selected object; null objects are skipped.
     */
    public void update(MediaObject mediaObject) {
        if (mediaObject instanceof MediaSet) {
            mIsAlbumShare = true;
            mSelectedAlbums.add((MediaSet) mediaObject);
        } else if (mediaObject instanceof MediaItem) {
            addItem((MediaItem) mediaObject);
        }
    }

    private void addItem(MediaItem item) {
        int index = mUriList.size();
        mSelectedItems.add(item);
        Uri uri = item.getContentUri().orElse(Uri.EMPTY);
        mUriList.add(uri);
        mMimeTypeList.add(item.getMimeType());
        mRotationList.add(item.getRotation());
        mTotalSize += ShareUtils.getMediaItemSize(item);
        if (item.getMediaType() == MediaObject.MEDIA_TYPE_VIDEO) {
            mVideoCount++;
        } else {
            mImageCount++;
        }
        if (item.isDrm()) {
            mHasDrm = true;
        }
        if (item instanceof PhotoShareMediaItem) {
            mHasPhotoShare = true;
            Path parent = item.getPath().getParent();
            if (mExcludeAlbumId == null && parent != null) {
                mExcludeAlbumId = parent.getSuffix();
            }
        }
        if (uri != Uri.EMPTY) {
            return;
        }
        if (item instanceof RemoteMedia) {
            mNotReadyRemoteMedia.add(item);
            mNotReadyRemoteMediaIndexes.add(index);
        } else if (!TextUtils.isEmpty(ShareUtils.getUniqueId(item))) {
            mToBeDownloadedItems.add(item);
            mToBeDownloadedItemIndexes.add(index);
        }
    }

    public boolean isMassiveSupported() {
        return mIsMassiveSupported;
    }

    public boolean isAlbumShare() {
        return mIsAlbumShare;
    }

    public boolean hasExpanded() {
        return mHasExpanded;
    }

    public void setExpanded() {
        mHasExpanded = true;
    }

    public boolean hasDrm() {
        return mHasDrm;
    }

    public boolean hasPhotoShare() {
        return mHasPhotoShare;
    }

    /**
     * The shared album the photo share items come from, which the share target list leaves out.
     */
    public String getExcludeAlbumId() {
        return mExcludeAlbumId;
    }

    public List<MediaSet> getSelectedAlbums() {
        return mSelectedAlbums;
    }

    public List<MediaItem> getSelectedItems() {
        return mSelectedItems;
    }

    /**
     * For an expanded album share, the index of each item's album, parallel to the items.
     */
    public List<Integer> getItemAlbumIndexes() {
        return mItemAlbumIndexes;
    }

    public List<Uri> getUriList() {
        return mUriList;
    }

    public List<String> getMimeTypeList() {
        return mMimeTypeList;
    }

    public List<Integer> getRotationList() {
        return mRotationList;
    }

    public List<MediaItem> getToBeDownloadedItems() {
        return mToBeDownloadedItems;
    }

    public List<Integer> getToBeDownloadedItemIndexes() {
        return mToBeDownloadedItemIndexes;
    }

    public List<MediaItem> getNotReadyRemoteMedia() {
        return mNotReadyRemoteMedia;
    }

    public List<Integer> getNotReadyRemoteMediaIndexes() {
        return mNotReadyRemoteMediaIndexes;
    }

    /**
     * Remote items without a local copy get soft links made before the share.
     */
    public boolean isToCreateSoftLinks() {
        return !mNotReadyRemoteMedia.isEmpty();
    }

    public int getTotalCount() {
        return mSelectedItems.size();
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public int getImageCount() {
        return mImageCount;
    }

    public int getVideoCount() {
        return mVideoCount;
    }
}
