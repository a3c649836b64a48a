/*
 * Combines face and group-photo album sets under one people entry and can cap how many group
 * albums count as its sub-sets. With a limit of zero or less, counting and lookup fall through to
 * ComboAlbumSet. With a positive limit, each group child contributes at most the limit, while face
 * children count in full.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryApp;
import com.fyusion.sdk.R;

public class GroupComboAlbumSet extends ComboAlbumSet {

    private int mGroupReloadLimitCount;
    private GalleryApp mApplication;
    /**
     * When true, the next reload issues a new data version and clears the flag.
     */
    private boolean mGroupReloadLimitCountChanged = false;

    public GroupComboAlbumSet(Path path, GalleryApp application, MediaSet[] mediaSets) {
        super(path, application, mediaSets);
        mApplication = application;
        mGroupReloadLimitCount = 0;
        mGroupReloadLimitCountChanged = false;
    }

    @Override
    public long reload() {
        super.reload();
        // Forces a new version even when super.reload found no change, so observers refresh after
        // a change to the cap.
        if (mGroupReloadLimitCountChanged) {
            mDataVersion = nextVersionNumber();
            mGroupReloadLimitCountChanged = false;
        }
        return mDataVersion;
    }

    public int getTotalGroupCount() {
        int groupCount = 0;
        for (MediaSet child : mSets) {
            // album type 15: group photo album
            if (child.getAlbumType() == 15) {
                groupCount += child.getSubMediaSetCount();
            }
        }
        return groupCount;
    }

    public int getTotalFaceCount() {
        int faceCount = 0;
        for (MediaSet child : mSets) {
            // album type 14: face album
            if (child.getAlbumType() == 14) {
                faceCount += child.getSubMediaSetCount();
            }
        }
        return faceCount;
    }

    @Override
    public int getSubMediaSetCount() {
        if (mGroupReloadLimitCount <= 0) {
            return super.getSubMediaSetCount();
        }
        // Only group and face children are summed here, with the group total capped; for example,
        // a limit of 5 with 8 group and 3 face sets gives 8.
        int groupCount = getTotalGroupCount();
        int faceCount = getTotalFaceCount();
        if (groupCount > mGroupReloadLimitCount) {
            groupCount = mGroupReloadLimitCount;
        }
        return groupCount + faceCount;
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        if (mGroupReloadLimitCount <= 0) {
            return super.getSubMediaSet(index);
        }
        // Walks children in order, subtracting each one's capped count from index. Example: limit
        // 5, a group child with 8 sets and a face child with 3: index 6 skips the group child (6 -
        // 5 = 1) and returns the face child's set at 1. An index past the end returns null.
        for (MediaSet child : mSets) {
            int count = child.getSubMediaSetCount();
            if (child.getAlbumType() == 15
                    && count > mGroupReloadLimitCount) {
                count = mGroupReloadLimitCount;
            }
            if (index >= count) {
                index -= count;
            } else {
                return child.getSubMediaSet(index);
            }
        }
        return null;
    }

    @Override
    public String getName() {
        String allName = mApplication.getResources().getString(R.string.photoshare_classify_people);
        return allName;
    }

    @Override
    public int getAlbumType() {
        return 16;
    }
}
