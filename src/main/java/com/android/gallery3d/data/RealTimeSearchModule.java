/*
 * Builds and drives the real-time search screen. It sets up a RecyclerView with a grid layout
 * manager, a group tag adapter, a span lookup and an item decoration, plus a tag loader and a
 * time-bucket slot loader over a search media set. The constructor does all the wiring, so the
 * view id must exist in the activity's layout. Query changes go through updateQueryText into the
 * adapter and the media set, followed by change notifications. Lifecycle and configuration events
 * are forwarded to the loader, adapter and decoration. Whether distributed or local search is used
 * is decided by DistributedSearchUtil, which selects both the tag loader and the media set path.
 */
package com.android.gallery3d.data;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.app.LoadingListener;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.TimeBucketItemsDataLoader;
import com.huawei.gallery.app.distributedsearch.model.DeviceInfo;
import com.huawei.gallery.app.distributedsearch.model.RealTimeDistributeTagLoader;
import com.huawei.gallery.app.distributedsearch.utils.DistributedSearchUtil;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.RealTimeGroupTagSlotAdapter;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.listeners.OverallProcessListener;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.listeners.PostProcessingAlgorithm;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.listeners.RealTimeTagSlotClickListener;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.RealTimeLocalTagLoader;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.RealTimeMainSpanSizeLookUp;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.RealTimeSearchTagLoader;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.RealTimeSlotItemDecoration;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.RealTimeSuggestionTagLoader;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.TagSearchHistory;
import com.huawei.gallery.app.timebucket.normal.TimeBucketConstants;
import com.huawei.gallery.feature.search.ChangeNotifyReceiver;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.search.util.SearchData;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.ProductFeature;
import com.huawei.gallery.util.StringHelper;
import com.huawei.gallery.view.app.singlephoto.PositionIndexConverter;

import java.util.List;

public class RealTimeSearchModule {

    private static final String TAG = LogTags.getAppTag("RealTimeSearchModule");
    /**
     * Chosen by getRealTimeSlotPath: a fixed distributed path, or a local path.
     */
    private Path mMediaSetPath;
    private Context mContext;
    private TimeBucketItemsDataLoader mSlotLoader;
    private RealTimeSuggestionTagLoader mTagLoader;
    private RealTimeGroupTagSlotAdapter mAdapter;
    private RecyclerView mRealTimeTagSlotView;
    private RealTimeLayoutManager mTagSlotLayoutManager;
    private RealTimeSlotItemDecoration mItemDecoration;
    /**
     * Null when the data manager cannot resolve mMediaSetPath; updateQueryText then skips the
     * media set update.
     */
    private MediaSet mMediaSet;

    public RealTimeSearchModule(GalleryContext galleryContext, Activity activity,
            int mRealTimeTagSlotId) {
        // mContext must be set before initTagSlotInfo, because getSearchTagLoader and
        // getRealTimeSlotPath read it.
        mContext = galleryContext.getActivityContext();
        initTagSlotInfo(galleryContext, activity, mRealTimeTagSlotId);
    }

    public RecyclerView getRecyclerView() {
        return mRealTimeTagSlotView;
    }

    public TimeBucketItemsDataLoader getDataLoader() {
        return mSlotLoader;
    }

    public Path getMediaSetPath() {
        return mMediaSetPath;
    }

    public int getSlotSize() {
        if (mSlotLoader != null) {
            return mSlotLoader.size();
        }
        return 0;
    }

    public MediaItem getMediaItem(int index) {
        if (mSlotLoader != null) {
            // Yields null when the loader has no item at that index.
            return mSlotLoader.get(index).orElse(null);
        }
        return null;
    }

    public DeviceInfo getDeviceInfo(int tagIndex) {
        // Without an adapter, a placeholder DeviceInfo with empty strings is returned instead of
        // null.
        return mAdapter == null ? new DeviceInfo("", "") : mAdapter.getDeviceInfo(tagIndex);
    }

    public float getCurrentScale() {
        return 1.0f;
    }

    public void clearTagContent() {
        if (mAdapter != null) {
            mAdapter.clearContent();
        }
    }

    public void startRealTimeSearch(GalleryContext context, TagSearchHistory history,
            String query, boolean isAddNewSearchText, boolean isForceSearch) {
        mTagLoader.startRealTimeSearch(context, history, query, isAddNewSearchText, isForceSearch);
    }

    /**
     * Update query text
     */
    public void updateQueryText(GalleryContext galleryContext, SearchData searchData,
            TagSearchHistory history, String query) {
        // Holds the caller's text, because query may be replaced by the combined
        // history-plus-query string below.
        String currentQuery = query;
        // With null history the query is cleared. With non-empty history text, that text is
        // prepended: history "beach" and query "sunset" give "beach sunset". Empty history text
        // leaves the query unchanged.
        if (history == null) {
            query = "";
        } else if (!TextUtils.isEmpty(history.toString().toString())) {
            query = history.toString().trim() + " " + currentQuery;
        }
        if (mAdapter != null) {
            // The history's tag texts, or an empty list, are passed with the combined query to
            // filterSearchText before the result reaches the adapter.
            List<String> tags = history != null ? history.getTagTextHistory() : StringHelper
                    .getEmptyList();
            mAdapter.updateQueryText(StringHelper.filterSearchText(tags, query));
        }

        // Only a SearchResultTimeBucketAlbum gets the new SearchData. Observers of
        // GalleryMedia.URI are then notified and ChangeNotifyReceiver is told; each step is
        // skipped when the context or data manager is null.
        if (mMediaSet instanceof SearchResultTimeBucketAlbum) {
            ((SearchResultTimeBucketAlbum) mMediaSet).setSearchData(searchData, false);
            if (galleryContext != null) {
                DataManager dataManager = galleryContext.getDataManager();
                if (dataManager != null) {
                    dataManager.notifyChange(GalleryMedia.URI);
                }
            }
            Context context = galleryContext != null ? galleryContext.getAndroidContext() : null;
            if (context != null) {
                ChangeNotifyReceiver.notifyChanges(context);
            }

        }

    }

    public void clearSlotLoader() {
        if (mSlotLoader != null) {
            mSlotLoader.clear();
        }
    }

    public void setRealTimeTagClickListener(RealTimeTagSlotClickListener listener) {
        // The setters here dereference mAdapter and mSlotLoader directly; both are assigned by
        // initTagSlotInfo in the constructor.
        mAdapter.setRealTimeTagClickListener(listener);
    }

    public void setDumplicateRemoveAlgorithm(PostProcessingAlgorithm algorithm) {
        mAdapter.setDumplicateRemoveAlgorithm(algorithm);
    }

    public void setOverallProcessListener(OverallProcessListener listener) {
        mAdapter.setOverallProcessListener(listener);
    }

    public void setLoadingListener(LoadingListener listener) {
        mSlotLoader.setLoadingListener(listener);
    }

    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        mRealTimeTagSlotView.setOnTouchListener(onTouchListener);
    }

    public PositionIndexConverter getPositionIndexConverter() {
        // The adapter also serves as the position-to-index converter.
        return mAdapter;
    }

    public void resume() {
        if (mSlotLoader != null) {
            mSlotLoader.resume();
        }
    }

    public void pause() {
        if (mSlotLoader != null) {
            mSlotLoader.pause();
        }
    }

    public void show() {
        if (mRealTimeTagSlotView != null) {
            mRealTimeTagSlotView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (mRealTimeTagSlotView != null) {
            mRealTimeTagSlotView.setVisibility(View.GONE);
        }
    }

    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onConfigurationChanged(Context context, boolean isNeedNotify) {
        if (mItemDecoration != null) {
            mItemDecoration.onConfigurationChanged();
        }
        if (mTagSlotLayoutManager != null) {
            // The day-view column count is recomputed for the new configuration. The display limit
            // is twice that count, matching RealSearchTimeBucketAlbum's cap: 4 columns show 8
            // slots.
            int columnCount = TimeBucketConstants.getSpancCount(context, TimeBucketPageViewMode.DAY);
            mTagSlotLayoutManager.setSpanCount(columnCount);
            mAdapter.updateSlotWidthAndHeight();
            mAdapter.updateDisplaySlotLimitCount(columnCount * 2);
            // In portrait the navigation flag stays false; the navigation bar is only checked in
            // landscape.
            boolean bNavigationBarShow = false;
            if (!LayoutHelper.isPort()) {
                bNavigationBarShow = LayoutHelper.isNavigationBarShow();
            }
            mAdapter.setNavigationShow(bNavigationBarShow);
            mAdapter.notifyDataSetChanged();
        }
        // The broadcast is sent only on request and only when a context is given.
        if (isNeedNotify && context != null) {
            ChangeNotifyReceiver.notifyChanges(context);
        }
    }

    public void onNavigationChanged(boolean isNavigationShow) {
        // This dereferences mAdapter directly and redraws the whole list so slots pick up the new
        // navigation state.
        mAdapter.setNavigationShow(isNavigationShow);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The span lookup needs both the adapter and the layout manager, so it is created after them.
     * The adapter receives its tag and slot loaders before it is attached to the view, and the
     * decoration is added last.
     */
    private void initTagSlotInfo(GalleryContext galleryContext, Activity activity, int resId) {
        mRealTimeTagSlotView = (RecyclerView) activity.findViewById(resId);
        ProductFeature.addViewPadding(mRealTimeTagSlotView);

        mAdapter = new RealTimeGroupTagSlotAdapter(activity, mRealTimeTagSlotView);
        mTagSlotLayoutManager = new RealTimeLayoutManager(activity,TimeBucketConstants.getSpancCount(
                galleryContext.getAndroidContext(), TimeBucketPageViewMode.DAY));
        mTagSlotLayoutManager.setAdapter(mAdapter);
        mRealTimeTagSlotView.setLayoutManager(mTagSlotLayoutManager);
        mTagSlotLayoutManager.setSpanSizeLookup(new RealTimeMainSpanSizeLookUp(mAdapter, mTagSlotLayoutManager));

        mTagLoader = new RealTimeSuggestionTagLoader(getSearchTagLoader());
        mAdapter.setTagLoader(mTagLoader);

        // An empty search word is used. In the local case this gives
        // "/gallery/album/realsearch//search_date_and_more/80000".
        mMediaSetPath = Path.fromString(getRealTimeSlotPath(""));
        // The media set may be null here; it is passed to the slot loader as is.
        mMediaSet = galleryContext.getDataManager().getMediaSet(mMediaSetPath).orElse(null);
        mSlotLoader = new TimeBucketItemsDataLoader(galleryContext, mMediaSet);
        mAdapter.setSlotLoader(mSlotLoader);

        mRealTimeTagSlotView.setAdapter(mAdapter);
        mRealTimeTagSlotView.setItemAnimator(new DefaultItemAnimator());

        mItemDecoration = new RealTimeSlotItemDecoration(galleryContext.getAndroidContext(), mAdapter);
        mRealTimeTagSlotView.addItemDecoration(mItemDecoration);
    }

    private RealTimeSearchTagLoader getSearchTagLoader() {
        if (DistributedSearchUtil.isSupportHwSearch(mContext)) {
            // The distributed tag loader is used where DistributedSearchUtil reports support;
            // otherwise the local loader is used.
            return new RealTimeDistributeTagLoader();
        }
        return new RealTimeLocalTagLoader();
    }

    private String getRealTimeSlotPath(String searchWrod) {
        if (DistributedSearchUtil.isSupportHwSearch(mContext)) {
            // The distributed path ignores searchWrod. Only the local path embeds it between fixed
            // segments.
            return "/distributesearch/merge/real/search/album/";
        }
        return "/gallery/album/realsearch/" + searchWrod
                + "/search_date_and_more/80000";
    }

}
