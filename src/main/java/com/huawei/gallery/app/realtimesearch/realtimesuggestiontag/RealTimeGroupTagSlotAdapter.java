/*
 * Drives a RecyclerView that shows suggested search tags at the top, grouped photo results below
 * them with a title row per group, and one footer row at the end. Tag results arrive through the
 * tag onSizeChanged callback and pass through the post-processing algorithm into processed tag
 * data. Group results arrive through the slot-loader onSizeChanged callback, which stores the
 * groups and the slot row count. Each adapter position is first offset by the tag row count, and
 * the rest is mapped by mapLayoutPositionToDataPosition to a group title or a flat data position
 * in the slot loader; view types, binding, spans, clicks and image reloads all share that mapping.
 * More than five tags add a collapse button, whose clicks flip the expand state and apply a
 * DiffUtil diff.
 */
package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.album.LocalMediaAlbum;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.app.MediaItemsDataLoader;
import com.huawei.gallery.app.TimeBucketItemsDataLoader;
import com.huawei.gallery.app.distributedsearch.model.DeviceInfo;
import com.huawei.gallery.app.distributedsearch.utils.DistributeSearchOutterUtil;
import com.huawei.gallery.app.distributedsearch.utils.DistributedSearchUtil;
import com.huawei.gallery.app.realtimesearch.RealTimeSearchAdapter;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.listeners.MoreClickListener;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.listeners.OverallProcessListener;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.listeners.PostProcessingAlgorithm;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.listeners.RealTimeTagLoadingListener;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.listeners.RealTimeTagSlotClickListener;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.listeners.SlotClickListener;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.listeners.TagClickListener;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.ExpandState;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.ProcessedTagData;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.RealTimeSuggestionTagLoader;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.SuggestTagData;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.TagSearchHistory;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.utils.SuggestAdapterDiffUtil;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.viewholders.RealTimeSearchCollapseHolder;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.viewholders.RealTimeSearchFootPlaceHolder;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.viewholders.RealTimeSearchSlotTitleHolder;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.viewholders.RealTimeSearchSuggestTagHolder;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.viewholders.RealTimeSlotHolder;
import com.huawei.gallery.app.timebucket.TimeBucketPositionType;
import com.huawei.gallery.app.timebucket.normal.TimeBucketConstants;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.photoshare.utils.JobBulk;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.ListUtil;
import com.huawei.gallery.view.app.singlephoto.PositionIndexConverter;
import com.huawei.gallery.view.config.Config;
import com.huawei.gallery.view.config.SlotSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the loader callbacks, the click interfaces that its view holders call back into, and
 * the conversion between slot indexes and adapter positions.
 */
public class RealTimeGroupTagSlotAdapter extends RealTimeSearchAdapter
        implements MediaItemsDataLoader.DataListener, MoreClickListener, RealTimeTagLoadingListener,
        SlotClickListener, TagClickListener, PositionIndexConverter {
    private static final String TAG = LogTags.getAppTag("RealTimeTagSlotAdapter");
    private RealTimeTagSlotClickListener mRealTimeTagSlotClickListener;
    private TimeBucketItemsDataLoader mSlotDataLoader;
    private PostProcessingAlgorithm mPostProcessingAlgorithm;
    /**
     * Decides whether the tag area ends in a collapse button and which tag list is shown.
     * getTagLayoutItemCount resets it to NOT_DISPLAY when there are five tags or fewer, so
     * counting items alone can change it.
     */
    private ExpandState mExpandState;
    private ProcessedTagData mProcessedTagData;
    /**
     * Groups last delivered by the slot loader. Every position mapping walks this list, and while
     * it is null no slot row can be mapped.
     */
    private ArrayList<AbsGroupData> mGroupDataList;
    /**
     * Slot rows from the last group delivery: each non-empty group counts its capped item count
     * plus one title row.
     */
    private int mSlotLayoutCount;
    /**
     * Most items shown per group. A group with more media still moves later data positions on by
     * its full count.
     */
    private int mDisplaySlotLimitCount;
    private RealTimeSuggestionTagLoader mTagLoader;
    private int mSlotWidth;
    private int mSlotHeight;
    private String mQueryText;
    private OverallProcessListener mOverallProcessListener;
    /**
     * While true the slot area counts as empty; clearContent sets it and only onContentChanged
     * clears it.
     */
    private boolean mIsDirty;
    /**
     * Receives the media items of the visible slots from reloadImageJob.
     */
    private JobBulk mJobBulk;
    /**
     * Passed to every tag holder on bind.
     */
    private boolean mIsNavigationShow;

    public RealTimeGroupTagSlotAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        // Two rows of the day-view grid per group; a span count of 4 caps each group at 8 slots.
        mDisplaySlotLimitCount = TimeBucketConstants.getSpancCount(
                context, TimeBucketPageViewMode.DAY) * 2;
        mSlotWidth = TimeBucketConstants.getItemHeight(getContext(), null);
        // Slots are square, sized from the time-bucket item height.
        mSlotHeight = mSlotWidth;
        mJobBulk = PhotoShareUtils.getBulk(1);
    }

    public void setRealTimeTagClickListener(RealTimeTagSlotClickListener realTimeTagClickListener) {
        mRealTimeTagSlotClickListener = realTimeTagClickListener;
    }

    public void setDumplicateRemoveAlgorithm(PostProcessingAlgorithm postProcessingAlgorithm) {
        mPostProcessingAlgorithm = postProcessingAlgorithm;
    }

    public void setOverallProcessListener(OverallProcessListener overallProcessListener) {
        mOverallProcessListener = overallProcessListener;
    }

    public void setNavigationShow(boolean isNavigationShow) {
        mIsNavigationShow = isNavigationShow;
    }

    public void updateQueryText(String queryText) {
        mQueryText = queryText;
    }

    public void clearContent() {
        mQueryText = null;
        mProcessedTagData = null;
        // Marking dirty hides the old slot rows at once, before the loader reports new content.
        mIsDirty = true;
        notifyDataSetChanged();
    }

    public void setTagLoader(RealTimeSuggestionTagLoader tagLoader) {
        mTagLoader = tagLoader;
        // Registers this adapter so that tag results arrive through onSizeChanged(List).
        mTagLoader.setSuggestLoadingListener(this);
    }

    public void setSlotLoader(TimeBucketItemsDataLoader slotLoader) {
        mSlotDataLoader = slotLoader;
        // Registers this adapter so that group sizes, content changes and visible-range loads
        // arrive through the DataListener callbacks.
        mSlotDataLoader.setDataListener(this);
    }

    @Override
    public int getItemCount() {
        // Tag rows plus slot rows plus one footer, or zero when there are neither tags nor slots.
        return getLayoutItemCount();
    }

    @Override
    public void onSizeChanged(List<SuggestTagData> suggestTagDataList) {
        GalleryLog.d(TAG, "tag onSizeChanged:"
                + (ListUtil.isEmpty(suggestTagDataList) ? -1 : suggestTagDataList.size()));
        if (mPostProcessingAlgorithm != null) {
            mProcessedTagData = mPostProcessingAlgorithm.postProcess(suggestTagDataList);
        }
        if (mOverallProcessListener != null) {
            mOverallProcessListener.onTagLoadingFinish(
                    mProcessedTagData == null || mProcessedTagData.isEmpty());
        }
        if (mProcessedTagData != null && !mProcessedTagData.isEmpty()) {
            // With COLLAPSE, more than five tags show five tags and the button; five or fewer are
            // switched to NOT_DISPLAY as soon as they are counted.
            mExpandState = ExpandState.COLLAPSE;
        }
        notifyDataSetChanged();
    }


    @Override
    public void onContentChanged(int index) {
        GalleryLog.d(TAG, "onContentChanged index:" + index);
        // Fresh content from the loader makes the slot rows visible again after clearContent.
        mIsDirty = false;
        int position = convertDataIndexToPosition(index);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /**
     * Turns a flat index into the loader's data into an adapter position, or -1 when the item lies
     * past its group's display cap or past all groups. Example with counts 3 and 5 and a cap of 4:
     * index 4 leaves group 0 with index 1 and layoutIndex 4, so the slot index is 4 + 1 + 1 = 6,
     * then shifted past the tag rows.
     */
    private int convertDataIndexToPosition(int index) {
        int layoutIndex = 0;
        for (int i = 0; i < ListUtil.size(mGroupDataList); i++) {
            int mediaCount = mGroupDataList.get(i).getCount();
            int layoutCount = Math.min(mediaCount, mDisplaySlotLimitCount);
            if (index < mediaCount) {
                // The + 1 skips the group's title row.
                return index < layoutCount ? convertIndexToPosition(layoutIndex + 1 + index) : -1;
            }
            index -= mediaCount;
            // An empty group takes no rows, not even a title.
            layoutIndex += layoutCount > 0 ? layoutCount + 1 : 0;
        }
        return -1;
    }

    @Override
    public void onSizeChanged(
            int size, ArrayList<AbsGroupData> albumGroupDataArrayList,
            TimeBucketPageViewMode timeBucketPageViewMode) {
        // Reports the device of each device-backed group to the overall listener, then stores the
        // groups and recomputes the slot row count before a full refresh.
        GalleryLog.d(TAG, "onSizeChanged size:" + size
                + " groupCount:" + ListUtil.size(albumGroupDataArrayList));

        List<DeviceInfo> deviceInfoList = new ArrayList<>(ListUtil.size(albumGroupDataArrayList));
        for (int index = 0; index < ListUtil.size(albumGroupDataArrayList); index++) {
            if (albumGroupDataArrayList.get(index) instanceof LocalMediaAlbum.LocalGroupData) {
                deviceInfoList.add(new DeviceInfo(
                        ((LocalMediaAlbum.LocalGroupData) albumGroupDataArrayList.get(index))
                        .getDeviceId(),
                        ((LocalMediaAlbum.LocalGroupData) albumGroupDataArrayList.get(index))
                        .getDeviceName()));
            }
        }
        if (mOverallProcessListener != null) {
            mOverallProcessListener.onGroupLoadingFinish(deviceInfoList);
        }

        mGroupDataList = albumGroupDataArrayList;
        int slotLayoutCount = 0;
        int groupCount = albumGroupDataArrayList.size();
        for (int i = 0; i < groupCount; i++) {
            AbsGroupData albumGroupData = albumGroupDataArrayList.get(i);
            if (albumGroupData != null) {
                int groupItemCount = albumGroupData.getCount();
                // Same cap as in the position mappings: a group of 20 with a cap of 8 takes 8
                // slots plus its title, 9 rows.
                groupItemCount = groupItemCount > mDisplaySlotLimitCount
                        ? mDisplaySlotLimitCount : groupItemCount;
                slotLayoutCount += (groupItemCount > 0 ? (groupItemCount + 1) : 0);
            }
        }
        // A total size of zero hides every slot row even when groups were delivered.
        if (size == 0) {
            mSlotLayoutCount = 0;
        } else {
            mSlotLayoutCount = slotLayoutCount;
        }
        GalleryLog.d(TAG, "slotLayoutCount:" + mSlotLayoutCount);
        notifyDataSetChanged();
    }

    @Override
    public void onVisibleRangeLoadFinished() {
        // The data of the new visible range has been requested,
        // so the adapter reloads the items in the visible range.
        GalleryLog.d(TAG, "onVisibleRangeLoadFinished");
        reloadImageJob();
    }

    @Override
    public void onClickTag(SuggestTagData suggestTagData) {
        if (mRealTimeTagSlotClickListener != null) {
            mRealTimeTagSlotClickListener.onTagClick(suggestTagData);
        }
    }

    @Override
    public void onDistributeMoreClick(final String deviceId, final String deviceName) {
        if (mRealTimeTagSlotClickListener != null) {
            // Only with distributed search support is the more-click tied to a device; otherwise a
            // plain more-click is reported.
            if (DistributedSearchUtil.isSupportHwSearch(getContext())) {
                mRealTimeTagSlotClickListener.onDistributeMoreClick(deviceId, deviceName);
            } else {
                mRealTimeTagSlotClickListener.onMoreClick();
            }
        }
    }

    @Override
    public void onClickSlot(View view, int position) {
        if (mRealTimeTagSlotClickListener != null) {
            // Removes the tag rows so the rest indexes the slot area.
            int slotPosition = position - getTagLayoutItemCount();
            TimeBucketPositionType timeBucketPositionType =
                    mapLayoutPositionToDataPosition(slotPosition);
            if (timeBucketPositionType == null) {
                GalleryLog.e(TAG, "onClickSlot invalid position:" + position);
                return;
            }
            // type 1: slot item
            if (timeBucketPositionType.getType() == 1) {
                int groupId = timeBucketPositionType.getGroup();
                boolean isLocalDevice = true;
                if (groupId >= mGroupDataList.size()) {
                    GalleryLog.e(TAG, "onClickSlot: groupId out of bounds");
                    return;
                }
                // Only device-backed groups can be remote; any other group counts as local. The
                // group's device name is stored in the search history before the click is
                // forwarded.
                if (mGroupDataList.get(groupId) instanceof LocalMediaAlbum.LocalGroupData) {
                    isLocalDevice = DistributeSearchOutterUtil.getLocalDeviceId().equals(
                            ((LocalMediaAlbum.LocalGroupData) mGroupDataList.get(groupId))
                            .getDeviceId());
                    TagSearchHistory.getInstance()
                            .setCurrentDeviceName(
                            ((LocalMediaAlbum.LocalGroupData) mGroupDataList.get(groupId))
                            .getDeviceName());
                }
                // Forwards both the adapter position and the flat data position into the loader.
                mRealTimeTagSlotClickListener.onSlotClick(
                        view, position, timeBucketPositionType.getPosition(), isLocalDevice);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder getViewHolderFromViewType(ViewGroup parent, int viewType) {
        GalleryLog.d(TAG, "onCreateViewHolder ViewType:" + viewType);
        // View types match those returned by getViewTypeFromPosition; an unknown type yields null.
        if (viewType == 0) {
            View view = getLayoutInflater().inflate(
                    -2096758775, parent, false);
            return new RealTimeSearchSuggestTagHolder(getContext(), view, this);
        } else if (viewType == 1) {
            View view = getLayoutInflater().inflate(
                    -2096758778, parent, false);
            RealTimeSearchCollapseHolder viewHolder = new RealTimeSearchCollapseHolder(view);
            // Each click on the button notifies the listener and then flips the expand state,
            // which rebuilds the tag rows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mRealTimeTagSlotClickListener != null) {
                        mRealTimeTagSlotClickListener.onCollapseClick();
                    }
                    updateTagDisplay();
                }
            });
            return viewHolder;
        } else if (viewType == 3) {
            View titleView = getLayoutInflater().inflate(
                    -2096758777, parent, false);
            return new RealTimeSearchSlotTitleHolder(titleView, this);
        } else if (viewType == 4) {
            View itemView = getLayoutInflater().inflate(
                    -2096758773, parent, false);
            return new RealTimeSlotHolder(getContext(), itemView, this);
        } else if (viewType == 5) {
            View view = getLayoutInflater().inflate(
                    -2096758776, parent, false);
            return new RealTimeSearchFootPlaceHolder(view);
        } else {
            GalleryLog.d(TAG, "onCreateViewHolder invalid viewType:" + viewType);
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GalleryLog.d(TAG, "onBindViewHolder pos:" + position);
        // Runs on every bind so the loader's window follows the current loader size and display
        // cap.
        updateSlidingWindow();
        if (isPositionError(position)) {
            GalleryLog.d(TAG, "onBindViewHolder invalid position:" + position);
            return;
        }
        if (holder instanceof RealTimeSearchSuggestTagHolder) {
            RealTimeSearchSuggestTagHolder suggestTagHolder = (RealTimeSearchSuggestTagHolder) holder;
            if (mProcessedTagData != null) {
                // Tags come first, so the adapter position is also the index into the shown tag
                // list.
                suggestTagHolder.bindData(mQueryText, getSuggestTagData(position), mIsNavigationShow);
            }
        } else if (holder instanceof RealTimeSearchCollapseHolder) {
            RealTimeSearchCollapseHolder tagCollapseHolder = (RealTimeSearchCollapseHolder) holder;
            tagCollapseHolder.bindData(getContext(), mExpandState);
        } else {
            int index = convertPositionToIndex(position);
            TimeBucketPositionType timeBucketPositionType =
                    mapLayoutPositionToDataPosition(index);
            if (timeBucketPositionType == null) {
                GalleryLog.d(TAG, "onBindViewHolder invalid positionType position:" + position);
                return;
            }
            if (holder instanceof RealTimeSearchSlotTitleHolder) {
                RealTimeSearchSlotTitleHolder slotTitleHolder = (RealTimeSearchSlotTitleHolder) holder;
                if (timeBucketPositionType.getType() != 0) {
                    GalleryLog.d(TAG, "onBindViewHolder not title position" + position);
                } else if (mGroupDataList != null) {
                    String deviceId;
                    String deviceName;
                    // A device-backed group titles with its own device; any other group uses the
                    // local device id and an empty name.
                    if (mGroupDataList.get(timeBucketPositionType.getGroup())
                            instanceof LocalMediaAlbum.LocalGroupData) {
                        deviceId = ((LocalMediaAlbum.LocalGroupData)
                                mGroupDataList.get(timeBucketPositionType.getGroup()))
                                .getDeviceId();
                        deviceName = ((LocalMediaAlbum.LocalGroupData)
                                mGroupDataList.get(timeBucketPositionType.getGroup()))
                                .getDeviceName();
                    } else {
                        deviceId = DistributeSearchOutterUtil.getLocalDeviceId();
                        deviceName = "";
                    }
                    slotTitleHolder.bindData(
                            mGroupDataList.get(timeBucketPositionType.getGroup()).getTitle(),
                            deviceId, deviceName);
                }
            } else if (holder instanceof RealTimeSlotHolder) {
                RealTimeSlotHolder itemHolder = (RealTimeSlotHolder) holder;
                if (mSlotDataLoader != null) {
                    if (timeBucketPositionType.getType() != 1) {
                        GalleryLog.d(TAG, "onBindViewHolder not slot position" + position);
                    } else {
                        GalleryLog.d(TAG, "onBindViewHolder slot position:" + position
                                + " relativeDataPosition:" + timeBucketPositionType.getPosition());
                        // Looks up by the flat data position, which counts the hidden items of
                        // earlier groups in full; a missing item binds as null.
                        MediaItem mediaItem = mSlotDataLoader.get(timeBucketPositionType.getPosition()).orElse(null);
                        itemHolder.bindData(mediaItem, position, mSlotWidth, mSlotHeight);
                    }
                }
            } else if (holder instanceof RealTimeSearchFootPlaceHolder) {
                RealTimeSearchFootPlaceHolder placeHolder = (RealTimeSearchFootPlaceHolder) holder;
                placeHolder.bindData(getContext());
            } else {
                GalleryLog.d(TAG, "onBindViewHolder position:" + position + " invalid view holder.");
            }
        }
    }

    /**
     * Returns 0 for a tag, 1 for the collapse button, 3 for a group title, 4 for a slot, 5 for the
     * footer and -1 for errors, checking the tag area, the slot area and the footer in that order.
     * Example: 8 collapsed tags give 6 tag rows, so position 5 is the button, and with 9 slot rows
     * positions 6 to 14 are titles or slots and 15 is the footer.
     */
    @Override
    public int getViewTypeFromPosition(int position) {
        if (isDataError()) {
            GalleryLog.d(TAG, "getItemViewType data error, position:" + position);
            return -1;
        }
        if (isPositionError(position)) {
            GalleryLog.d(TAG, "getViewTypeFromPosition position error:" + position);
            return -1;
        }
        int tagLayoutCount = getTagLayoutItemCount();
        int slotLayoutCount = getSlotLayoutItemCount();
        // With NOT_DISPLAY every tag row is a tag; otherwise the last tag row is the button.
        if (isTagType(position, tagLayoutCount, mExpandState)) {
            return 0;
        }
        if (mExpandState != ExpandState.NOT_DISPLAY
                && position == tagLayoutCount - 1) {
            return 1;
        }
        if (position < tagLayoutCount + slotLayoutCount) {
            int index = convertPositionToIndex(position);
            TimeBucketPositionType timeBucketPositionType =
                    mapLayoutPositionToDataPosition(index);
            if (timeBucketPositionType == null) {
                GalleryLog.d(TAG, "getViewTypeFromPosition null positionType:" + position);
                return -1;
            }
            if (timeBucketPositionType.getType() == 1) {
                GalleryLog.d(TAG, "getViewTypeFromPosition item:" + position);
                return 4;
            } else if (timeBucketPositionType.getType() == 0) {
                GalleryLog.d(TAG, "getViewTypeFromPosition title:" + position);
                return 3;
            }
        }
        // Exactly one footer row follows the slot area.
        if (position == tagLayoutCount + slotLayoutCount) {
            GalleryLog.d(TAG, "getViewTypeFromPosition footer position:" + position);
            return 5;
        }
        GalleryLog.d(TAG, "getViewTypeFromPosition invalid position:" + position);
        return -1;
    }

    /**
     * Grid column of a position: tag rows and titles sit in column 0, and a slot's column is its
     * sub-index modulo the span count, so sub-index 5 in a 4-wide grid sits in column 1.
     */
    public int getSpanIndex(int position) {
        if (position < getTagLayoutItemCount()) {
            return 0;
        }
        int index = convertPositionToIndex(position);
        TimeBucketPositionType positionType = mapLayoutPositionToDataPosition(index);
        if (positionType == null) {
            return 0;
        }
        if (positionType.getType() == 0) {
            return 0;
        } else if (positionType.getType() == 1) {
            return positionType.getSubIndex() % getSpanCount();
        } else {
            return 0;
        }
    }

    /**
     * Columns from the album slot spec, portrait or landscape by the current orientation.
     */
    public int getSpanCount() {
        boolean isPortrait = getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        SlotSpec slotSpec =
                Config.CommonAlbumFragment.get(getContext()).getSlotViewSpec();
        return isPortrait ? slotSpec.getPortSlotCount() : slotSpec.getLandSlotCount();
    }

    @Override
    public boolean isSupportIrregularMode() {
        return false;
    }

    @Override
    public int dataIndexToPosition(int dataIndex) {
        return convertIndexToPosition(dataIndex);
    }

    @Override
    public void onDataContentRangeChanged(int visibleStart, int visibleEnd) {
        // no op
    }

    @Override
    public boolean isDataError() {
        // An error only when both tags and slots are missing; either one alone is enough to lay
        // out rows.
        return invalidTagData() && invalidSlotData();
    }

    @Override
    public boolean isPositionError(int position) {
        return position < 0 || position >= getItemCount();
    }

    /**
     * The index here is into the slot area, not into the loader's flat data;
     * convertIndexToPosition below is its inverse.
     */
    @Override
    public int convertPositionToIndex(int position) {
        return position - getTagLayoutItemCount();
    }

    @Override
    public int convertIndexToPosition(int index) {
        return index + getTagLayoutItemCount();
    }

    public void updateSlotWidthAndHeight() {
        mSlotWidth = TimeBucketConstants.getItemHeight(getContext(), null);
        mSlotHeight = mSlotWidth;
    }

    public boolean isSlotType(int position) {
        return getViewTypeFromPosition(position)
                == 4;
    }

    public void updateDisplaySlotLimitCount(int displaySlotLimitCount) {
        mDisplaySlotLimitCount = displaySlotLimitCount;
    }

    /**
     * The tag list shown before the last toggle, read from the state after it: in COLLAPSE the
     * previous view was the full list, in EXPAND it was the selected list. Returns null with no
     * tag data or no button.
     */
    public List<SuggestTagData> getOldTagDataList() {
        if (mProcessedTagData == null) {
            GalleryLog.d(TAG, "getOldTagCount invalid processed tag data.");
            return null;
        } else if (mExpandState == ExpandState.NOT_DISPLAY) {
            GalleryLog.d(TAG, "getOldTagCount not display expand state.");
            return null;
        } else if (mExpandState == ExpandState.COLLAPSE) {
            return mProcessedTagData.getAllTagDataList();
        } else if (mExpandState == ExpandState.EXPAND) {
            return mProcessedTagData.getSelectedTagDataList();
        } else {
            return null;
        }
    }

    /**
     * The tag list shown after the toggle, the reverse of getOldTagDataList.
     */
    public List<SuggestTagData> getNewTagDataList() {
        if (mProcessedTagData == null) {
            GalleryLog.d(TAG, "getOldTagCount invalid processed tag data.");
            return null;
        } else if (mExpandState == ExpandState.NOT_DISPLAY) {
            GalleryLog.d(TAG, "getOldTagCount not display expand state.");
            return null;
        } else if (mExpandState == ExpandState.COLLAPSE) {
            return mProcessedTagData.getSelectedTagDataList();
        } else if (mExpandState == ExpandState.EXPAND) {
            return mProcessedTagData.getAllTagDataList();
        } else {
            return null;
        }
    }

    /**
     * Tag rows of the old view: list size plus the button row, or 0 for a null or empty list.
     */
    public int getOldTagCount() {
        List<SuggestTagData> tagDataList = getOldTagDataList();
        return ListUtil.isEmpty(tagDataList) ? 0 : getTagLayoutCount(tagDataList);
    }

    public int getNewTagCount() {
        List<SuggestTagData> tagDataList = getNewTagDataList();
        return ListUtil.isEmpty(tagDataList) ? 0 : getTagLayoutCount(tagDataList);
    }

    /**
     * Old and new totals share the slot row count and leave out the footer, since a toggle changes
     * only tag rows.
     */
    public int getOldTotalCount() {
        return getOldTagCount() + getSlotLayoutItemCount();
    }

    public int getNewTotalCount() {
        return getNewTagCount() + getSlotLayoutItemCount();
    }

    /**
     * Sets the loader's window from index 0. With distributed search support, the UI and active
     * windows span the loader's whole size up to DATA_LOADER_CACHE_SIZE; otherwise only the active
     * window is set, capped by the per-group display limit as well, so a limit of 8 and a loader
     * of 3 items gives [0, 3) when the cache size is at least 3.
     */
    public void updateSlidingWindow() {
        if (mSlotDataLoader != null) {
            if (DistributedSearchUtil.isSupportHwSearch(getContext())) {
                int slotLayoutItemCount = mSlotDataLoader.size();
                slotLayoutItemCount = slotLayoutItemCount > ConstantUtils.DATA_LOADER_CACHE_SIZE ?
                        ConstantUtils.DATA_LOADER_CACHE_SIZE : slotLayoutItemCount;
                mSlotDataLoader.setUiWindow(0, slotLayoutItemCount);
                mSlotDataLoader.setActiveWindow(0, slotLayoutItemCount);
            } else {
                int slotLayoutItemCount = mDisplaySlotLimitCount > mSlotDataLoader.size() ?
                        mSlotDataLoader.size() : mDisplaySlotLimitCount;
                slotLayoutItemCount = slotLayoutItemCount > ConstantUtils.DATA_LOADER_CACHE_SIZE ?
                        ConstantUtils.DATA_LOADER_CACHE_SIZE : slotLayoutItemCount;
                mSlotDataLoader.setActiveWindow(0, slotLayoutItemCount);
            }
        }
    }

    /**
     * Finds the device of the group holding a flat data index by subtracting full group counts;
     * counts 3 and 5 put index 4 in group 1 at index 1. Returns an empty DeviceInfo for no groups,
     * an index outside every group, or a group that carries no device.
     */
    public DeviceInfo getDeviceInfo(int pos) {
        if (ListUtil.isEmpty(mGroupDataList)) {
            GalleryLog.d(TAG, "getDeviceInfo but the group data is invalid!");
            return new DeviceInfo("", "");
        }
        for (int index = 0; index < ListUtil.size(mGroupDataList); index++) {
            int count = mGroupDataList.get(index).getCount();
            if (pos >= 0 && pos < count && mGroupDataList.get(index) instanceof LocalMediaAlbum.LocalGroupData) {
                return new DeviceInfo(
                        ((LocalMediaAlbum.LocalGroupData) mGroupDataList.get(index))
                        .getDeviceId(),
                        ((LocalMediaAlbum.LocalGroupData) mGroupDataList.get(index))
                        .getDeviceName());
            }
            pos -= count;
        }
        return new DeviceInfo("", "");
    }

    private int getLayoutItemCount() {
        int tagLayoutCount = getTagLayoutItemCount();
        int slotLayoutCount = getSlotLayoutItemCount();
        GalleryLog.d(TAG, "tagCount:" + tagLayoutCount + " slotCount:" + slotLayoutCount);
        if (tagLayoutCount == 0 && slotLayoutCount == 0) {
            return 0;
        } else {
            // 额外加一个footer
            return tagLayoutCount + slotLayoutCount + 1;
        }
    }

    /**
     * Tag rows: none without tags; all tags and no button when five or fewer; all tags plus the
     * button when expanded; otherwise five tags plus the button, 6 rows. The first two cases also
     * reset the expand state.
     */
    private int getTagLayoutItemCount() {
        if (mProcessedTagData == null || mProcessedTagData.isEmpty()) {
            mExpandState = ExpandState.NOT_DISPLAY;
            return 0;
        }
        int count = mProcessedTagData.size();
        if (count <= 5) {
            mExpandState = ExpandState.NOT_DISPLAY;
            return count;
        } else if (mExpandState == ExpandState.EXPAND) {
            return count + 1;
        } else {
            return 6;
        }
    }

    private int getSlotLayoutItemCount() {
        GalleryLog.d(TAG, "getSlotLayoutItemCount dirty:" + mIsDirty);
        // Dirty means the slot rows are counted as zero even though mSlotLayoutCount is kept.
        return mIsDirty ? 0 : mSlotLayoutCount;
    }

    private void updateTagDisplay() {
        // Flips between COLLAPSE and EXPAND and reports the change; any other state only logs, yet
        // the diff below still runs.
        if (mExpandState == ExpandState.COLLAPSE) {
            mExpandState = ExpandState.EXPAND;
            ReportToBigDataUtils.report(563, "{Unfold:0}");
        } else if (mExpandState == ExpandState.EXPAND) {
            mExpandState = ExpandState.COLLAPSE;
            ReportToBigDataUtils.report(563, "{Unfold:1}");
        } else {
            GalleryLog.d(TAG, "updateTagDisplay invalid expand state:" + mExpandState);
        }

        // The diff callback is given this adapter after the state has flipped, so the old and new
        // tag lists and counts above already describe the toggle.
        DiffUtil.DiffResult oldAndNewResult = DiffUtil.calculateDiff(
                new SuggestAdapterDiffUtil(this), true);
        oldAndNewResult.dispatchUpdatesTo(this);
        // Rebinds every row afterwards, because tag rows that stay in place may now show a
        // different list entry and the button must show the new state.
        notifyItemRangeChanged(0, getItemCount());
    }

    private boolean invalidTagData() {
        return mProcessedTagData == null || mProcessedTagData.isEmpty();
    }

    private boolean invalidSlotData() {
        return mSlotDataLoader == null || mSlotDataLoader.size() == 0;
    }

    /**
     * The last row of the tag area is the button unless the state is NOT_DISPLAY.
     */
    private boolean isTagType(int position, int tagCount, ExpandState expandState) {
        if (expandState == ExpandState.NOT_DISPLAY) {
            return position < tagCount;
        } else {
            return position < tagCount - 1;
        }
    }

    private SuggestTagData getSuggestTagData(int pos) {
        if (mProcessedTagData == null) {
            return null;
        }
        // Collapsed shows the selected list; expanded, or with no button, shows the full list.
        return mExpandState == ExpandState.COLLAPSE
                ? mProcessedTagData.getFromSelected(pos)
                : mProcessedTagData.getFromAll(pos);
    }

    private int getTagLayoutCount(List<SuggestTagData> tagDataList) {
        if (ListUtil.isEmpty(tagDataList)) {
            return 0;
        } else {
            // one more position for the collapse button
            return tagDataList.size() + 1;
        }
    }

    /**
     * Maps a slot index (a position with the tag rows removed) to a group title or a slot. Each
     * group takes its capped count + 1 rows, title first, and empty groups take none. Example with
     * group counts 3 and 5: index 0 is group 0's title, 1 to 3 are its items, 4 is group 1's title,
     * and index 6 is group 1's second item, at data position 3 + 1 = 4.
     */
    private TimeBucketPositionType mapLayoutPositionToDataPosition(int position) {
        if (mGroupDataList == null) {
            GalleryLog.d(TAG, "mapLayoutPositionToDataPosition invalid group data.");
            return null;
        }
        TraceControllerUtils.beginSection("mapLayoutPositionToDataPosition");
        int originalPosition = position;
        int relativeGroupTitlePosition = 0;
        int group = 0;
        int size = mGroupDataList.size();
        int dataOffset = 0;
        // Skips whole groups until the index falls inside one; relativeGroupTitlePosition and
        // group both count the groups passed, empty ones included.
        for (int i = 0; i < size; i++, relativeGroupTitlePosition++) {
            AbsGroupData groupData = mGroupDataList.get(i);
            int mediaCount = groupData.getCount();
            int layoutCount = Math.min(mediaCount, mDisplaySlotLimitCount);
            // Inside a group the index spans layoutCount + 1 rows: 0 is the title and 1 to
            // layoutCount are the slots.
            if (layoutCount > 0 && position < layoutCount + 1) {
                break;
            } else {
                group++;
                position -= (layoutCount > 0 ? layoutCount + 1 : 0);
                dataOffset += mediaCount;
            }
        }
        // Row 1 of a group is its item 0.
        int relativeMediaPosition = position - 1;
        TraceControllerUtils.endSection();

        // type 0: group title, type 1: slot item
        if (position == 0) {
            return new TimeBucketPositionType(
                    relativeGroupTitlePosition, -1, group,
                    0);
        } else {
            // The data position adds the full item counts of the groups passed to the relative
            // position in the current group.
            return new TimeBucketPositionType(
                    relativeGroupTitlePosition, relativeMediaPosition, dataOffset + relativeMediaPosition,
                    1);
        }
    }

    /**
     * Collects the media items of the visible slots and hands them to the job bulk for image
     * reloading. Both visible ends are mapped to flat data positions, a title standing for the
     * item after it, and items are read from the loader in [first, last), leaving out null
     * entries.
     */
    private void reloadImageJob() {
        if (mRecyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (!(layoutManager instanceof GridLayoutManager)) {
            return;
        }

        int firstPosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        // Rows inside the tag area have no slot data, so the start moves to the first row after
        // the tags.
        firstPosition = getTagLayoutItemCount() > firstPosition ? getTagLayoutItemCount() :
                firstPosition;
        int lastPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        TimeBucketPositionType procStart = mapLayoutPositionToDataPosition(
                convertPositionToIndex(firstPosition));
        TimeBucketPositionType procEnd = mapLayoutPositionToDataPosition(
                convertPositionToIndex(lastPosition));
        if (procStart == null || procEnd == null) {
            GalleryLog.d(TAG, "invalid first: " + firstPosition
                    + ", last: " + lastPosition
                    + ", firstPosition: " + procStart
                    + ", lastPosition: " + procEnd);
            return;
        }
        firstPosition = findNextValidDataPosition(firstPosition, procStart);
        lastPosition = findNextValidDataPosition(lastPosition, procEnd);
        ArrayList<MediaItem> visibleRangeItemList = new ArrayList<>();
        for (int i = firstPosition; i < lastPosition; i++) {
            MediaItem mediaItem = mSlotDataLoader.get(i).orElse(null);
            if (mediaItem != null) {
                visibleRangeItemList.add(mediaItem);
            }
        }
        GalleryLog.i(TAG, "reloadImageJob layout count:" + visibleRangeItemList.size());
        mJobBulk.reloadImageJob(visibleRangeItemList);
    }

    /**
     * A slot row gives its own data position; a title row gives the data position of the row after
     * it, the group's first item, or 0 when no row follows. With counts 3 and 5, the title at slot
     * index 4 yields data position 3.
     */
    private int findNextValidDataPosition(int pos, TimeBucketPositionType positionType) {
        int nextPos = positionType.getPosition();
        if (positionType.getType() == 0) {
            positionType = pos + 1 < getItemCount() ?
                    mapLayoutPositionToDataPosition(convertPositionToIndex(pos + 1)) : null;
            nextPos = positionType == null ? 0 : positionType.getPosition();
        }
        return nextPos;
    }

}
