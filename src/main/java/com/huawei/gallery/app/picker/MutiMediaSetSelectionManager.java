package com.huawei.gallery.app.picker;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.ArrayList;
import java.util.List;

/**
 * The selection of a picker whose user goes from album to album: what is picked in one album stays
 * picked in the next. The selection is always the list of the picked paths in the order they were
 * picked, never "all but these"; select-all and deselect-all work on the album shown now.
 */
public class MutiMediaSetSelectionManager extends SelectionManager {
    private static final String TAG = LogTags.getSelectTag("MutiMediaSetSelectionManager");

    /**
     * Whether the items go back at full size ("original image" in the dock bar).
     */
    private boolean mIsCheckedFullSize = false;
    private int mLimit = -1;

    public MutiMediaSetSelectionManager(GalleryContext context, boolean isAlbumSet) {
        super(context, isAlbumSet);
    }

    public void setCheckedFullSize(boolean isCheckedFullSize) {
        mIsCheckedFullSize = isCheckedFullSize;
    }

    @Override
    public boolean isCheckedFullSize() {
        return mIsCheckedFullSize;
    }

    @Override
    public void setLimitExceedNum(int limit) {
        super.setLimitExceedNum(limit);
        mLimit = limit;
    }

    /**
     * With notify, picks every item of the album shown, as far as the limit lets. Without it, as
     * when the picked items happen to count as many as the album holds, nothing changes: the
     * selection of other albums must not turn into "all of this album".
     */
    @Override
    public void selectAll(boolean notify) {
        if (!notify) {
            return;
        }
        List<Path> paths = getCurrentSetPaths();
        for (Path path : paths) {
            if (mLimit > 0 && mClickedSet.size() >= mLimit) {
                GalleryLog.debug(TAG, "select all stops at the limit " + mLimit);
                break;
            }
            mClickedSet.add(path);
        }
        enterSelectionMode();
        notifyModeChange(SELECT_ALL_MODE);
    }

    /**
     * Unpicks the items of the album shown; those of other albums stay picked.
     */
    @Override
    public void deSelectAll() {
        mClickedSet.removeAll(getCurrentSetPaths());
        notifyModeChange(DESELECT_ALL_MODE);
    }

    /**
     * Whether every item of the album shown is picked.
     */
    @Override
    public boolean inSelectAllMode() {
        List<Path> paths = getCurrentSetPaths();
        return !paths.isEmpty() && mClickedSet.containsAll(paths);
    }

    @Override
    public void modifyAllSelection() {
        if (inSelectAllMode()) {
            deSelectAll();
        } else {
            selectAll(true);
        }
    }

    private List<Path> getCurrentSetPaths() {
        List<Path> paths = new ArrayList<>();
        MediaSet set = getSourceMediaSet();
        if (set == null) {
            return paths;
        }
        for (MediaItem item : set.getMediaItem(0, set.getMediaItemCount())) {
            if (item != null) {
                paths.add(item.getPath());
            }
        }
        return paths;
    }
}
