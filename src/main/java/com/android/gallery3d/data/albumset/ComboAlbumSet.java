/*
 * Concatenates the sub-sets of an ordered array of media sets into one index space, named after
 * the first set. It registers as content listener on each non-null set and passes their dirty
 * signals on to its own listeners. Counts are summed over the sets. Index lookup walks the sets in
 * order, subtracting each set's count until the index falls inside one.
 */
package com.android.gallery3d.data.albumset;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.ListAlbumPreloadingData;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.datainterface.ContentListener;

import java.util.Optional;

/**
 * A set made of other sets: its sub-sets are those of each set in turn, and it changes whenever
 * one of them changes.
 */
public class ComboAlbumSet extends MediaSet implements ContentListener {
    protected final MediaSet[] mSets;
    private final String mName;

    public ComboAlbumSet(Path path, GalleryApp application, MediaSet[] mediaSets) {
        super(path, nextVersionNumber());
        // The array is kept as given, and getMediaSets hands out this same array.
        mSets = mediaSets;
        for (MediaSet set : mSets) {
            if (set != null) {
                set.addContentListener(this);
            }
        }
        // The name is fixed here: empty when there are no sets or the first entry is null.
        mName = mSets.length > 0 && mSets[0] != null ? mSets[0].getName() : "";
    }

    public MediaSet[] getMediaSets() {
        return mSets;
    }

    public int getMediaSetSize() {
        return mSets.length;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int getSubMediaSetCount() {
        int count = 0;
        for (MediaSet set : mSets) {
            count += set.getSubMediaSetCount();
        }
        return count;
    }

    /**
     * Counts with the album list's preloaded counts, handed on to each set.
     */
    @Override
    public int getSubMediaSetCount(ListAlbumPreloadingData data) {
        int count = 0;
        for (MediaSet set : mSets) {
            count += set.getSubMediaSetCount(data);
        }
        return count;
    }

    @Override
    public Optional<MediaSet> getSubMediaSet(int index) {
        for (MediaSet set : mSets) {
            int size = set.getSubMediaSetCount();
            // Example: with sets holding 3 and 5 sub-sets, index 4 is not below 3, becomes 1, and
            // is served by the second set. An index at or past the total gives empty.
            if (index < size) {
                return set.getSubMediaSet(index);
            }
            index -= size;
        }
        return Optional.empty();
    }

    /**
     * Reloads every set; the version advances when any of them changed.
     */
    @Override
    public long reload() {
        boolean changed = false;
        for (MediaSet set : mSets) {
            long version = set.reload();
            // Each set's returned version is compared with this set's current version, not with
            // that set's previous one.
            if (version > mDataVersion) {
                changed = true;
            }
        }
        if (changed) {
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    @Override
    public void onContentDirty() {
        notifyContentChanged();
    }
}
