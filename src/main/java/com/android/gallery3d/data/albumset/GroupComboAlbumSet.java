/*
 * Combines several media sets into one album set. When a positive limit is set, it caps how many
 * sub sets the type-15 sets contribute, and other sets stay uncapped. The setter stores the limit,
 * raises a pending flag and notifies listeners of a content change. The next reload turns that
 * flag into a new data version. Counting and index lookup both walk mSets in order.
 */
package com.android.gallery3d.data.albumset;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;

import java.util.Optional;

public class GroupComboAlbumSet extends ComboAlbumSet {
    private GalleryApp mApplication;

    //mGroupReloadLimitCount <= 0 means show all sub sets;
    //otherwise the sub sets of group albums are capped at mGroupReloadLimitCount;
    private int mGroupReloadLimitCount;
    /**
     * Set by the limit setter and cleared by reload, so one limit change costs exactly one version
     * bump.
     */
    private boolean mGroupReloadLimitCountChanged;

    public GroupComboAlbumSet(Path path,GalleryApp application,MediaSet[] mediaSets) {
        super(path,application,mediaSets);
        mApplication = application;
        mGroupReloadLimitCount = 0;
        mGroupReloadLimitCountChanged = false;
    }

    public void setGroupReloadLimitCount(int mGroupReloadLimitCount) {
        this.mGroupReloadLimitCount = mGroupReloadLimitCount;
        mGroupReloadLimitCountChanged = true;
        notifyContentChanged();
    }

    @Override
    public long reload() {
        super.reload();
        if (mGroupReloadLimitCountChanged) {
            // Forces a fresh version even if the superclass reload kept the old one, so a change
            // in the cap alone still reads as changed data.
            mDataVersion = nextVersionNumber();
            mGroupReloadLimitCountChanged = false;
        }
        return mDataVersion;
    }

    public int getTotalGroupCount() {
        int count = 0;
        for (MediaSet set : mSets) {
            if (set.getAlbumType() == 15) {
                count += set.getSubMediaSetCount();
            }
        }
        return count;
    }

    public int getTotalFaceCount() {
        int count = 0;
        for (MediaSet set : mSets) {
            if (set.getAlbumType() == 14) {
                count += set.getSubMediaSetCount();
            }
        }
        return count;
    }

    @Override
    public int getSubMediaSetCount() {
        if (mGroupReloadLimitCount <= 0) {
            return super.getSubMediaSetCount();
        }
        // Example: limit 3, type-15 sets with 2 and 4 sub sets and a type-14 set with 5 gives
        // min(6, 3) + 5 = 8.
        int totalGroupCount = getTotalGroupCount();
        if (totalGroupCount > mGroupReloadLimitCount) {
            totalGroupCount = mGroupReloadLimitCount;
        }
        return totalGroupCount + getTotalFaceCount();
    }

    @Override
    public Optional<MediaSet> getSubMediaSet(int index){
        if (mGroupReloadLimitCount <= 0){
            return super.getSubMediaSet(index);
        }
        // Example: limit 3, a type-15 set of 5 then a set of 2, index 4: the first counts as 3, so
        // index becomes 1 in the second set.
        for (MediaSet set : mSets) {
            int size = set.getSubMediaSetCount();
            if (set.getAlbumType() == 15) {
                if(size > mGroupReloadLimitCount) {
                    size = mGroupReloadLimitCount;
                }
            }
            if (index < size) {
                return set.getSubMediaSet(index);
            }
            index -= size;
        }
        // Reached when the index is past every set's share, including negative-free overruns.
        return Optional.empty();
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(
                R.string.photoshare_classify_people);
    }

    @Override
    public int getAlbumType(){
        return 16;
    }
}
