package com.android.gallery3d.ui;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.app.AlbumDataLoader;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.ui.ItemCoordinate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The multi-selection of a grid of items (or of albums): the clicked paths, a select-all mode that
 * keeps the clicked paths as exceptions (inverse selection), and the selection mode itself.
 * Listeners hear when the mode changes and when an item is toggled.
 */
public class SelectionManager {
    public static final int ENTER_SELECTION_MODE = 1;

    public static final int LEAVE_SELECTION_MODE = 2;

    public static final int SELECT_ALL_MODE = 3;

    public static final int DESELECT_ALL_MODE = 4;

    private static final String TAG = "SelectionManager";

    private static final int LOAD_BATCH = 500;

    protected final GalleryContext mContext;

    protected final Set<Path> mClickedSet = new LinkedHashSet<>();

    private final boolean mIsAlbumSet;

    private final DataManager mDataManager;

    private final List<SelectionListener> mListeners = new CopyOnWriteArrayList<>();

    private MediaSet mSourceMediaSet;

    private AlbumDataLoader mTotalCountDelegate;

    private boolean mInverseSelection;

    private boolean mInSelectionMode;

    private boolean mAutoLeave = true;

    private boolean mIsSingleMode;

    private int mTotal = -1;

    private int mLimitExceedNum = -1;

    private List<AbsGroupData> mGroupDatas;

    private boolean mIsMixedSelectionImageAndVideo;

    private boolean mIsCheckedFullSize;

    private String mJumpPackageName;

    private String mJumpActivityName;

    public SelectionManager(GalleryContext context, boolean isAlbumSet) {
        mContext = context;
        mIsAlbumSet = isAlbumSet;
        mDataManager = context == null ? null : context.getDataManager();
    }

    /**
     * Told of selection changes; each method has an empty default so that a listener takes only
     * what it needs.
     */
    public interface SelectionListener {
        /**
         * The mode changed (ENTER_SELECTION_MODE, LEAVE_SELECTION_MODE, SELECT_ALL_MODE,
         * DESELECT_ALL_MODE).
         */
        default void onSelectionModeChange(int mode) {
        }

        default void onSelectionChange(Path path, boolean selected) {
        }

        default void onSelectionLimitExceed() {
        }

        default void onSelectionLimitExceed(boolean exceed) {
        }
    }

    public void addSelectionListener(SelectionListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeSelectionListener(SelectionListener listener) {
        mListeners.remove(listener);
    }

    public void setSourceMediaSet(MediaSet set) {
        mSourceMediaSet = set;
        mTotal = -1;
    }

    public MediaSet getSourceMediaSet() {
        return mSourceMediaSet;
    }

    /**
     * The loader whose total count select-all counts against.
     */
    public void setTotalCountDelegate(AlbumDataLoader delegate) {
        mTotalCountDelegate = delegate;
        mTotal = -1;
    }

    /**
     * Whether the selection leaves selection mode once nothing is selected.
     */
    public void setAutoLeaveSelectionMode(boolean isEnabled) {
        mAutoLeave = isEnabled;
    }

    /**
     * A single pick (of one item) rather than a multi-selection.
     */
    public void setSingleMode(boolean isSingleMode) {
        mIsSingleMode = isSingleMode;
    }

    public boolean inSingleMode() {
        return mIsSingleMode;
    }

    public boolean isAlbumSet() {
        return mIsAlbumSet;
    }

    public boolean inSelectionMode() {
        return mInSelectionMode;
    }

    public boolean inSelectAllMode() {
        return mInverseSelection && mClickedSet.isEmpty();
    }

    /**
     * Whether the group (of a time line) has all its items selected.
     */
    public boolean inSelectAllGroupMode(int group) {
        List<Path> paths = getGroupPaths(group);
        if (paths.isEmpty()) {
            return false;
        }
        for (Path path : paths) {
            if (!isItemSelected(path)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The groups of the time line the items fall into (in the order of the source set).
     */
    public void setGroupData(List<AbsGroupData> groupDatas) {
        mGroupDatas = groupDatas;
    }

    public void updateGroupData(List<AbsGroupData> groupDatas) {
        setGroupData(groupDatas);
    }

    protected List<AbsGroupData> getGroupDatas() {
        return mGroupDatas;
    }

    /**
     * A screen that picks content for another app stays in selection mode, picking one item or
     * many as its start set them (setSingleMode).
     */
    public void updateSelectMode(boolean isGetContent) {
        if (isGetContent) {
            mAutoLeave = false;
            enterSelectionMode();
        }
    }

    public boolean isItemSelected(ItemCoordinate coordinate, Path path) {
        return isItemSelected(path);
    }

    public boolean toggle(ItemCoordinate coordinate, Path path) {
        return toggle(path);
    }

    /**
     * Selects every item of the coordinate's group, or deselects them all when all are selected.
     */
    public void toggleGroup(ItemCoordinate coordinate) {
        if (coordinate == null) {
            return;
        }
        boolean isAllSelected = inSelectAllGroupMode(coordinate.group);
        for (Path path : getGroupPaths(coordinate.group)) {
            if (isItemSelected(path) == isAllSelected) {
                toggle(path);
            }
        }
    }

    /**
     * The most items that may be selected (-1 for no limit).
     */
    public void setLimitExceedNum(int limit) {
        mLimitExceedNum = limit;
    }

    /**
     * Sets whether the clicked paths are the deselected ones (all others selected).
     */
    public void setInverse(boolean isInverse) {
        mInverseSelection = isInverse;
    }

    /**
     * Makes the given paths the selection.
     */
    public void setClickedSet(Set<Path> paths) {
        mInverseSelection = false;
        mClickedSet.clear();
        if (paths != null) {
            mClickedSet.addAll(paths);
        }
        if (!mClickedSet.isEmpty()) {
            enterSelectionMode();
        }
    }

    /**
     * The 1-based place of the path in the order it was selected; 0 when it is not selected.
     */
    public int getSelectedPosition(Path path) {
        int position = 1;
        for (Path clicked : mClickedSet) {
            if (clicked.equals(path)) {
                return mInverseSelection ? 0 : position;
            }
            position++;
        }
        return 0;
    }

    public boolean isMixedSelectionImageAndVideo() {
        return mIsMixedSelectionImageAndVideo;
    }

    public void setMixedSelectionImageAndVideo(boolean isMixed) {
        mIsMixedSelectionImageAndVideo = isMixed;
    }

    public boolean isCheckedFullSize() {
        return mIsCheckedFullSize;
    }

    public String getJumpPackageName() {
        return mJumpPackageName;
    }

    public void setJumpPackageName(String packageName) {
        mJumpPackageName = packageName;
    }

    public String getJumpActivityName() {
        return mJumpActivityName;
    }

    public void setJumpActivityName(String activityName) {
        mJumpActivityName = activityName;
    }

    public boolean isInverseSelection() {
        return mInverseSelection;
    }

    /**
     * The clicked paths: selected ones, or in select-all mode the excepted (deselected) ones.
     */
    public Set<Path> getClickedSet() {
        return new HashSet<>(mClickedSet);
    }

    public void enterSelectionMode() {
        if (mInSelectionMode) {
            return;
        }
        mInSelectionMode = true;
        notifyModeChange(ENTER_SELECTION_MODE);
    }

    public void leaveSelectionMode() {
        if (!mInSelectionMode) {
            return;
        }
        mInSelectionMode = false;
        mInverseSelection = false;
        mClickedSet.clear();
        notifyModeChange(LEAVE_SELECTION_MODE);
    }

    public void selectAll() {
        selectAll(true);
    }

    /**
     * Selects every item; with notify the listeners hear SELECT_ALL_MODE.
     */
    public void selectAll(boolean notify) {
        mInverseSelection = true;
        mClickedSet.clear();
        mTotal = -1;
        enterSelectionMode();
        if (notify) {
            notifyModeChange(SELECT_ALL_MODE);
        }
    }

    public void deSelectAll() {
        mInverseSelection = false;
        mClickedSet.clear();
        notifyModeChange(DESELECT_ALL_MODE);
        if (mAutoLeave) {
            leaveSelectionMode();
        }
    }

    /**
     * Empties the selection without leaving selection mode or telling the listeners.
     */
    public void clear() {
        mInverseSelection = false;
        mClickedSet.clear();
    }

    /**
     * Select-all when not everything is selected, else deselect all.
     */
    public void modifyAllSelection() {
        if (inSelectAllMode()) {
            deSelectAll();
        } else {
            selectAll();
        }
    }

    public boolean isItemSelected(Path path) {
        return mInverseSelection ^ mClickedSet.contains(path);
    }

    /**
     * Turns the item's selection over (entering selection mode); true when it is now selected.
     */
    public boolean toggle(Path path) {
        if (path == null) {
            return false;
        }
        if (mClickedSet.contains(path)) {
            mClickedSet.remove(path);
        } else {
            if (!mInverseSelection && mLimitExceedNum > 0 && mClickedSet.size() >= mLimitExceedNum) {
                for (SelectionListener listener : mListeners) {
                    listener.onSelectionLimitExceed();
                    listener.onSelectionLimitExceed(true);
                }
                return false;
            }
            enterSelectionMode();
            mClickedSet.add(path);
        }
        int count = getSelectedCount();
        if (count == getTotalCount()) {
            selectAll(false);
        }
        boolean isSelected = isItemSelected(path);
        for (SelectionListener listener : mListeners) {
            listener.onSelectionChange(path, isSelected);
        }
        if (count == 0 && mAutoLeave) {
            leaveSelectionMode();
        }
        return isSelected;
    }

    /**
     * How many items (or albums) are selected.
     */
    public int getSelectedCount() {
        int count = mClickedSet.size();
        if (mInverseSelection) {
            count = getTotalCount() - count;
        }
        return Math.max(count, 0);
    }

    /**
     * How many media items the selection stands for (the items inside selected albums).
     */
    public int getItemSelectCount() {
        if (!mIsAlbumSet) {
            return getSelectedCount();
        }
        int count = 0;
        for (Path path : getSelected(false)) {
            MediaObject object = getMediaObject(path);
            if (object instanceof MediaSet) {
                count += ((MediaSet) object).getMediaItemCount();
            } else if (object != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * The number of items (or albums) the selection is out of.
     */
    public int getTotalCount() {
        if (mTotalCountDelegate != null) {
            return mTotalCountDelegate.getTotalCount();
        }
        if (mSourceMediaSet == null) {
            return -1;
        }
        if (mTotal < 0) {
            mTotal = mIsAlbumSet ? mSourceMediaSet.getSubMediaSetCount() : mSourceMediaSet.getMediaItemCount();
        }
        return mTotal;
    }

    public ArrayList<Path> getSelected(boolean expandSet) {
        return getSelected(expandSet, null);
    }

    /**
     * The selected paths; with expandSet the items of selected albums instead of the albums. A
     * cancelled job context ends the (possibly long) walk early.
     */
    public ArrayList<Path> getSelected(boolean expandSet, ThreadPool.JobContext jc) {
        ArrayList<Path> selected = new ArrayList<>();
        if (mInverseSelection) {
            for (Path path : getAllPaths(jc)) {
                if (jc != null && jc.isCancelled()) {
                    break;
                }
                if (!mClickedSet.contains(path)) {
                    addPath(selected, path, expandSet, jc);
                }
            }
        } else {
            for (Path path : mClickedSet) {
                if (jc != null && jc.isCancelled()) {
                    break;
                }
                addPath(selected, path, expandSet, jc);
            }
        }
        return selected;
    }

    /**
     * The paths an operation works on (the selection as it stands now); expanded, each selected
     * album is followed by its items, the list MenuMediaOperation works through for an album.
     */
    public ArrayList<Path> getProcessingList(boolean expandSet) {
        if (!expandSet) {
            return getSelected(false);
        }
        ArrayList<Path> list = new ArrayList<>();
        for (Path path : getSelected(false)) {
            list.add(path);
            MediaObject object = getMediaObject(path);
            if (object instanceof MediaSet) {
                list.addAll(getItemPaths((MediaSet) object, null));
            }
        }
        return list;
    }

    /**
     * Whether the album with this bucket id is among the selected albums.
     */
    public boolean isSpecificAlbumSelected(int bucketId) {
        for (Path path : getSelected(false)) {
            MediaObject object = getMediaObject(path);
            if (object instanceof MediaSet && ((MediaSet) object).getBucketId() == bucketId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether albums are selected and all of them are empty.
     */
    public boolean isOnlyEmptyAlbumSelected() {
        ArrayList<Path> selected = getSelected(false);
        if (!mIsAlbumSet || selected.isEmpty()) {
            return false;
        }
        for (Path path : selected) {
            MediaObject object = getMediaObject(path);
            if (!(object instanceof MediaSet) || ((MediaSet) object).getMediaItemCount() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the source album has been uploaded (synced to the cloud).
     */
    public boolean isUpload() {
        return mSourceMediaSet != null && mSourceMediaSet.isUploaded();
    }

    protected void notifyModeChange(int mode) {
        for (SelectionListener listener : mListeners) {
            listener.onSelectionModeChange(mode);
        }
    }

    private MediaObject getMediaObject(Path path) {
        return mDataManager == null ? null : mDataManager.getMediaObject(path).orElse(null);
    }

    private void addPath(List<Path> selected, Path path, boolean expandSet, ThreadPool.JobContext jc) {
        if (!expandSet) {
            selected.add(path);
            return;
        }
        MediaObject object = getMediaObject(path);
        if (object instanceof MediaSet) {
            selected.addAll(getItemPaths((MediaSet) object, jc));
        } else {
            selected.add(path);
        }
    }

    private List<Path> getAllPaths(ThreadPool.JobContext jc) {
        List<Path> paths = new ArrayList<>();
        if (mSourceMediaSet == null) {
            GalleryLog.warning(TAG, "select all without a source set");
            return paths;
        }
        if (mIsAlbumSet) {
            for (int i = 0, count = mSourceMediaSet.getSubMediaSetCount(); i < count; i++) {
                mSourceMediaSet.getSubMediaSet(i).ifPresent(set -> paths.add(set.getPath()));
            }
            return paths;
        }
        return getItemPaths(mSourceMediaSet, jc);
    }

    private List<Path> getGroupPaths(int group) {
        List<Path> paths = new ArrayList<>();
        List<AbsGroupData> groups = getGroupDatas();
        if (groups == null || mSourceMediaSet == null || group < 0 || group >= groups.size()) {
            return paths;
        }
        int start = 0;
        for (int i = 0; i < group; i++) {
            start += groups.get(i).getCount();
        }
        for (MediaItem item : mSourceMediaSet.getMediaItem(start, groups.get(group).getCount())) {
            paths.add(item.getPath());
        }
        return paths;
    }

    private static List<Path> getItemPaths(MediaSet set, ThreadPool.JobContext jc) {
        List<Path> paths = new ArrayList<>();
        int total = set.getMediaItemCount();
        for (int start = 0; start < total; start += LOAD_BATCH) {
            if (jc != null && jc.isCancelled()) {
                break;
            }
            for (MediaItem item : set.getMediaItem(start, LOAD_BATCH)) {
                paths.add(item.getPath());
            }
        }
        return paths;
    }
}
