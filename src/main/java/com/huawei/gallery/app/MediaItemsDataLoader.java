package com.huawei.gallery.app;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.timebucket.irregular.GroupIrregularLayoutInfoLookup;
import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.data.GroupAlbum;
import com.huawei.gallery.ui.IrregularItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Loader of a set whose items are shown in time groups (days, months, years): with the size it
 * reads the groups of the set, and it tells its listeners the groups and the view mode with each
 * change of size.
 */
public class MediaItemsDataLoader extends AlbumDataLoader {
    private static final String TAG = LogTags.getAppTag("MediaItemsDataLoader");
    private static final int DEFAULT_CACHE_SIZE = 384;

    private final MediaItemsDataLoaderListenerDispatcher mDispatcher = new MediaItemsDataLoaderListenerDispatcher();
    private final TimeBucketPageViewMode mMode;
    private LoadCountListener mLoadCountListener;
    private GroupIrregularLayoutInfoLookup mIrregularInfoLookup;

    /**
     * Receives the changes of the loaded slots and the groups.
     */
    public interface DataListener {
        void onContentChanged(int index);

        void onSizeChanged(int totalCount, ArrayList<AbsGroupData> groupInfoList, TimeBucketPageViewMode mode);

        void onVisibleRangeLoadFinished();

        void onDataContentRangeChanged(int stIndex, int edIndex);

        boolean isSupportIrregularMode();
    }

    /**
     * Hears the number of items each time it changes, e.g. to show the empty view.
     */
    public interface LoadCountListener {
        void onLoadCountChange(int totalCount);
    }

    public MediaItemsDataLoader(GalleryContext context, MediaSet mediaSet) {
        this(context, mediaSet, TimeBucketPageViewMode.DAY, DEFAULT_CACHE_SIZE, DEFAULT_CACHE_SIZE / 8);
    }

    public MediaItemsDataLoader(GalleryContext context, MediaSet mediaSet, TimeBucketPageViewMode mode,
            int cacheSize, int minLoadCount) {
        super(context, mediaSet, cacheSize, minLoadCount);
        mMode = mode;
    }

    public TimeBucketPageViewMode getMode() {
        return mMode;
    }

    public void setDataListener(DataListener listener) {
        mDispatcher.addListener(listener);
    }

    /**
     * A photo browser listens beside the views: each listener of the loader hears the changes.
     */
    @Override
    public void setDataListener(PhotoBrowserContract.BaseModelListener listener) {
        mDispatcher.addListener(listener);
    }

    protected final void removeDataListener(DataListener listener) {
        mDispatcher.removeListener(listener);
    }

    public void setLoadCountListener(LoadCountListener listener) {
        mLoadCountListener = listener;
    }

    /**
     * Layout infos of the big items are kept by the lookup; getExtraInfo fills it.
     */
    public void setIrregularInfo(GroupIrregularLayoutInfoLookup lookup) {
        mIrregularInfoLookup = lookup;
    }

    @Override
    protected Object loadExtraInfo(long version) {
        if (mSource instanceof GroupAlbum) {
            List<AbsGroupData> groups = ((GroupAlbum) mSource).getGroupDataList();
            return groups == null ? new ArrayList<AbsGroupData>() : new ArrayList<>(groups);
        }
        return null;
    }

    @Override
    protected boolean applyExtraInfo(Object extraInfo) {
        if (!(extraInfo instanceof List)) {
            return false;
        }
        @SuppressWarnings("unchecked")
        List<AbsGroupData> groups = (List<AbsGroupData>) extraInfo;
        if (groups.equals(getGroupDatas())) {
            return false;
        }
        updateGroupDatas(groups);
        return true;
    }

    public Optional<AbsGroupData> getGroupDataByIndex(int index) {
        ArrayList<AbsGroupData> groups = getGroupDatas();
        return index >= 0 && index < groups.size() ? Optional.ofNullable(groups.get(index)) : Optional.empty();
    }

    /**
     * Index of the first item of the group.
     */
    protected final int getGroupStart(int groupIndex) {
        int start = 0;
        ArrayList<AbsGroupData> groups = getGroupDatas();
        for (int i = 0; i < groupIndex && i < groups.size(); i++) {
            start += groups.get(i).getCount();
        }
        return start;
    }

    /**
     * Fills the group's layout infos (size and rotation of each item) from its loaded items, unless
     * the lookup holds them already for this size; a group not loaded whole is left as it is.
     */
    public void getExtraInfo(Integer groupIndex, AbsGroupData groupData) {
        if (groupIndex == null || groupData == null) {
            return;
        }
        long key = groupData.getEndDateTaken();
        int count = groupData.getCount();
        if (mIrregularInfoLookup != null && mIrregularInfoLookup.isIrregularItemInfoCached(key, count)) {
            return;
        }
        int start = getGroupStart(groupIndex);
        List<MediaItem> items = getRange(start, start + count);
        if (items.size() != count) {
            return;
        }
        ArrayList<IrregularItemInfo> infos = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            MediaItem item = items.get(i);
            infos.add(new IrregularItemInfo(i, 0, item.getRotation(), item.getHeight(), item.getWidth()));
        }
        groupData.setIrregularItems(infos);
        if (mIrregularInfoLookup != null) {
            mIrregularInfoLookup.updateIrregularItemInfoToCache(key, infos);
        }
    }

    @Override
    protected void onSizeChanged(int size) {
        super.onSizeChanged(size);
        // Listeners get a copy of the groups: one that applies the change later (the Photos tab
        // posts it to its handler) reads, until then, the groups its positions were counted from.
        mDispatcher.onSizeChanged(size, new ArrayList<>(getGroupDatas()), mMode);
        if (mLoadCountListener != null) {
            mLoadCountListener.onLoadCountChange(size);
        }
    }

    @Override
    protected void onContentChanged(int index) {
        super.onContentChanged(index);
        mDispatcher.onContentChanged(index);
    }

    @Override
    protected void onVisibleRangeLoadFinished() {
        super.onVisibleRangeLoadFinished();
        mDispatcher.onDataContentRangeChanged(getActiveStart(), getActiveEnd());
        mDispatcher.onVisibleRangeLoadFinished();
    }
}
