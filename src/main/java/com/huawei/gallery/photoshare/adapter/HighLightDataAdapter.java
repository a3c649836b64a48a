/*
 * Lays out story albums from a StoryAlbumSetDataLoader in a grid. Position 0 is a header row that
 * hosts a horizontal list of featured albums, and the last position is a blank footer. Whenever
 * the loader reports a size change, its listener rebuilds two maps between adapter positions and
 * non-header source indexes. In phone portrait, each run of five albums becomes one single cell
 * plus two double cells; on other shapes, each album gets its own cell. Binding reads the maps,
 * adds the featured count to reach the loader index, and loads covers through Fresco with an
 * optional styled face crop. A background lookup of a target story id and every size change both
 * post one message that scrolls to that album once the data and the index are both ready.
 */
package com.huawei.gallery.photoshare.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.ThreadPool;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.gallery.app.AlbumSetDataLoader;
import com.huawei.gallery.app.StoryAlbumSetDataLoader;
import com.huawei.gallery.app.timebucket.normal.SearchView;
import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;
import com.huawei.gallery.fresco.FaceCropProcessor;
import com.huawei.gallery.fresco.FrescoUtils;
import com.huawei.gallery.fresco.ImageLoader;
import com.huawei.gallery.photoshare.FeaturedHighLightLoadResultListener;
import com.huawei.gallery.photoshare.utils.HighLightUtils;
import com.huawei.gallery.photoshare.utils.JobBulk;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.StoryAlbumStyleUtils;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.huava.util.DebugLogger;
import com.huawei.huava.util.GalleryMapUtils;
import com.huawei.photos.R;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class HighLightDataAdapter extends RecyclerView.Adapter<ViewHolder> {
    /**
     * Pixel size requested for covers of single cells outside phone landscape; double cells and
     * landscape use STORY_ALBUM_SMALL_IMAGE_SIZE instead.
     */
    private static final int[] STORY_ALBUM_BIG_IMAGE_SIZE = {1080, 1440};

    private static final String TAG = LogTags.getAppTag("HighLightDataAdapter");
    private static final int ALBUMSET_INFO_MARGIN_RATIO = 6;
    private static final float DEFAULT_ALBUM_TIPS_TEXT_SIZE = 12.0f;
    /**
     * View type ids returned by getItemViewType and stored on the holder through setType, so
     * onBindViewHolder can switch on holder.getType().
     */
    private static final int HIGH_LIGHT_SINGLE_VIEW_HOLDER = 1;
    private static final int HIGH_LIGHT_DOUBLE_VIEW_HOLDER = 2;
    private static final int[] STORY_ALBUM_SMALL_IMAGE_SIZE = {540, 720};
    /**
     * When the gap between a cell's source index and the next cell's source index equals this,
     * getItemViewType picks the double layout.
     */
    private static final int HIGH_LIGHT_DOUBLE_VIEW_HOLDER_SIZE = 2;
    private static final int HIGH_LIGHT_SINGLE_VIEW_HOLDER_SIZE = 1;
    private static final int REMAINDER_THREE = 3;
    private static final int REMAINDER_FOUR = 4;
    private static final int REMAINDER_TWO = 2;
    private static final int REMAINDER_ONE = 1;
    private static final int REMAINDER_ZERO = 0;
    /**
     * Albums per repeating phone-portrait group, laid out as one single cell followed by two
     * double cells.
     */
    private static final int MAX_CONTAINER_SIZE = 5;
    private static final int DEFAULT_LIST_SIZE = 2;
    /**
     * A loader with exactly four albums gets a special layout: two single cells and then one
     * double cell.
     */
    private static final int SPECIAL_PROCESS_COUNT_LIMITATION = 4;
    private static final int SPECIAL_PROCESS_COUNT_TWO_FOR_FOUR = 2;
    private static final int MSG_TRY_SCROLL_TO_TARGET = 0;
    private static final int FEATURED_HIGH_LIGHT_SINGLE_ROW_LAYOUT = 1;
    /**
     * Header and footer cells, added to the number of map entries to give mCount.
     */
    private static final int DECORATE_VIEWHOLDER_COUNT = 2;
    /**
     * Public view types for the featured header at position 0 and the blank footer at the last
     * position.
     */
    public static final int HIGH_LIGHT_BLANK_HEADER_VIEW_HOLDER = 4;
    public static final int HIGH_LIGHT_BLANK_FOOTER_VIEW_HOLDER = 5;
    /**
     * The scroll offset is the child height divided by this, which puts the target roughly
     * mid-screen.
     */
    private static final int SCROLL_TO_POSITION_OFFSET_RATIO = 2;
    private static final MyPrinter LOG = new MyPrinter(TAG);
    /**
     * Both slide constants are 12, so getSlideWindowSize yields 12 on every device shape.
     */
    protected static final int ACTIVE_WINDOW_SLIDE = 12;
    private static final int ACTIVE_WINDOW_SLIDE_PORT = 12;
    private Handler mMainHandler;
    private final StoryAlbumSetDataLoader mSource; // StoryAlbumSetDataLoader
    /**
     * Next adapter position handed out while the maps are built; it restarts at 1 because position
     * 0 is always the header.
     */
    private int mViewHolderPosition = -1;
    private int[] mAlbumNamePortSingleTextSizes;
    private int[] mAlbumNamePadTextSizes;
    private int[] mAlbumNameLandTextSizes;
    private int[] mAlbumNamePortDoubleTextSizes;
    private int mAlbumTipsPadTextSize;
    private int mAlbumTipsPortSingleTextSize;
    private int mAlbumTipsLandTextSize;
    /**
     * Item count reported to RecyclerView: map entries plus header and footer, and 0 until the
     * first size callback.
     */
    private int mCount;
    /**
     * Loader size without featured headers, captured at the last map rebuild.
     */
    private int mSourceSize;
    private GridLayoutManager mLayoutManager;
    private Activity mContext;
    /**
     * Text views of the single cell bound most recently; updateAlbumSetInfoLayout sets them and
     * showStyledCover/showNormalCover read them right after, within the same bind.
     */
    private TextView mAlbumName;
    private TextView mAlbumTips;
    /**
     * Width of the first measured big cover, cached once it is positive and passed to every later
     * face-crop processor.
     */
    private int mViewWidth;
    private int mItemViewWidth;
    private JobBulk mJobBulk;
    /**
     * Adapter position to the first source index shown in that cell, counted without featured
     * headers; a double cell stores only its left index.
     */
    private Map<Integer, Integer> mPositionToSourceMap = new HashMap<>(DEFAULT_LIST_SIZE);
    /**
     * Reverse of mPositionToSourceMap with only left indexes as keys, so lookups for a right half
     * must fall back to index - 1.
     */
    private Map<Integer, Integer> mSourceToPositionMap = new HashMap<>(DEFAULT_LIST_SIZE);
    /**
     * Number of featured header albums at the start of the loader; every map value is offset by
     * this to reach the loader index.
     */
    private int mFeaturedHighLightAlbumCount = 0;
    FeaturedHighLightDataAdapter mFeaturedHighLightAdapter;
    private LinearLayout mFeaturedHighLightContent;
    private TextView mHighlightsMemoriesTitle;
    private HwRecyclerView mFeaturedHighLightList;
    private GridLayoutManager mFeaturedHighLightLayoutManager;
    private float mNameTextSize = 0;
    private float mTipsTextSize = 0;
    private float mDoubleViewNameTextSize = 0;
    private boolean mIsPhonePortOrTahitiLikePhonePort = true;
    private boolean mIsPhoneLandOrTahitiLikePhoneLand = false;
    private Typeface mHighLightFragmentTypeface = null;
    private View mFooterView;

    private SearchView mSearchView;

    /**
     * Pair of (index among recommended ids, index among the remaining story ids), with -1 where
     * the id is absent; null before the lookup finishes and after a scroll.
     */
    private Pair<Integer, Integer> mIndexPair;
    String mTargetStoryId;

    /**
     * Registers the cache listener, reads text size resources and the device shape, then starts
     * the target lookup. The maps stay empty and mCount stays 0 until the loader reports a size.
     */
    public HighLightDataAdapter(Activity context, StoryAlbumSetDataLoader source, String storyId) {
        mContext = context;
        mSource = source;
        mTargetStoryId = storyId;
        LOG.d("source: album total count is:" + (source.size() + source.getHeaderSize()));
        MyCacheListener cacheListener = new MyCacheListener();
        mSource.setModelListener(cacheListener);
        Resources res = mContext.getResources();
        mJobBulk = PhotoShareUtils.getBulk(DEFAULT_LIST_SIZE);
        mMainHandler = new Handler(Looper.getMainLooper(), new HandlerCallback());
        mAlbumNamePortSingleTextSizes = res.getIntArray(R.array.album_name_port_single_text_size_array);
        mAlbumNamePadTextSizes = res.getIntArray(R.array.album_name_pad_text_size_array);
        mAlbumNameLandTextSizes = res.getIntArray(R.array.album_name_land_text_size_array);
        mAlbumNamePortDoubleTextSizes = res.getIntArray(R.array.album_name_port_double_text_size_array);
        mAlbumTipsPadTextSize = res.getInteger(R.integer.album_tips_pad_text_size);
        mAlbumTipsPortSingleTextSize = res.getInteger(R.integer.album_tips_port_single_text_size);
        mAlbumTipsLandTextSize = res.getInteger(R.integer.album_tips_land_text_size);

        mIsPhonePortOrTahitiLikePhonePort = ProductShape.checkIsPhonePortOrTahitiLikePhonePort(mContext);
        mIsPhoneLandOrTahitiLikePhoneLand = ProductShape.checkIsPhoneLandOrTahitiLikePhoneLand(mContext);
        mHighLightFragmentTypeface = Typeface.DEFAULT;
        mFeaturedHighLightAdapter = new FeaturedHighLightDataAdapter(mContext, source);

        calculateTargetIndex(context);
    }

    /**
     * Does nothing without a target id or when the activity is not a GalleryContext, since the
     * thread pool comes from that interface.
     */
    private void calculateTargetIndex(Activity context) {
        if (TextUtils.isEmpty(mTargetStoryId)){
            return;
        }

        if (!(context instanceof GalleryContext)) {
            return;
        }
        ((GalleryContext)context).getThreadPool().submit(new BaseJob<Pair>() {
            @Override
            public String workContent() {
                return "calculateTargetIndex";
            }

            @Override
            public Pair<Integer, Integer> run(ThreadPool.JobContext jc) {
                List<String> recommendStoryAlbumIds =
                        StoryAlbumFeatureWrapper.getInstanceInAppProcess(context).getRecommendStoryAlbumIds();
                // 算高光回忆
                if (recommendStoryAlbumIds.contains(mTargetStoryId)) {
                    int index = recommendStoryAlbumIds.indexOf(mTargetStoryId);
                    return new Pair<>(index, -1);
                }
                // 算故事相册
                List<String> allStoryAlbumIds =
                        StoryAlbumFeatureWrapper.getInstanceInAppProcess(context).getAllStoryAlbumIds();
                // Dropping recommended ids makes the second index count only non-recommended
                // albums; this is the index tryScrollMemory looks up.
                allStoryAlbumIds.removeAll(recommendStoryAlbumIds);
                if (allStoryAlbumIds.contains(mTargetStoryId)) {
                    int index = allStoryAlbumIds.indexOf(mTargetStoryId);
                    return new Pair<>(-1, index);
                }
                // both can not find
                return new Pair<>(-1, -1);
            }
        }, future -> {
            // A missing future or result leaves mIndexPair null, so both scroll attempts return
            // early.
            if (future == null || future.get() == null) {
                return;
            }
            mIndexPair = future.get();
            // Covers the case where the loader already delivered data before the lookup finished;
            // if data arrives later, the size callbacks post the same message.
            mMainHandler.sendEmptyMessage(MSG_TRY_SCROLL_TO_TARGET);
        });
    }

    public void setLayoutManager(GridLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    /**
     * The featured list is tried first; if it scrolls, it clears the target, so tryScrollMemory
     * then returns at once.
     */
    private void tryScrollToTargetStoryAlbum() {
        tryScrollRecommend();
        tryScrollMemory();
    }

    /**
     * The offset is half the height of the child at this index among the currently attached
     * children, or 0 when no such child exists. Example: a 600 px child gives a 300 px offset.
     */
    private void scrollToPositionWithOffset(final int index) {
        if (mLayoutManager == null) {
            GalleryLog.debug(TAG, "scrollToPositionWithOffset mLayoutManager is null");
            return;
        }
        View layoutView = mLayoutManager.getChildAt(index);
        int height = 0;
        if (layoutView != null) {
            height = layoutView.getHeight();
        }
        mLayoutManager.scrollToPositionWithOffset(index, height / SCROLL_TO_POSITION_OFFSET_RATIO);
        GalleryLog.debug(TAG, "scrollToPositionWithOffset() scroll to storyAlbum "
                + mTargetStoryId + " index: " + index);
    }

    private void resetTargetStoryAlbum() {
        mTargetStoryId = null;
        mIndexPair = null;
    }

    /**
     * Phone portrait: returns the cell of the index, or of index - 1 when the index is the right
     * half of a double cell. Example: source 2 is not a key, source 1 is, so the result is
     * position 2. Unknown indexes give 0, the header. Other shapes map one album per cell, so the
     * position is index + 1.
     */
    private int getPositionByIndex(int index) {
        if (mIsPhonePortOrTahitiLikePhonePort) {
            if (mSourceToPositionMap.containsKey(index)) {
                return mSourceToPositionMap.get(index);
            } else if (mSourceToPositionMap.containsKey(index - 1)) {
                return mSourceToPositionMap.get(index - 1);
            } else {
                GalleryLog.debug(TAG, "update context exception index = " + index);
                return 0;
            }
        } else {
            return index + 1;
        }
    }

    @Override
    public int getItemCount() {
        return mCount;
    }

    /**
     * Same value as getItemCount; onBindViewHolder uses it as its upper bound.
     */
    public int getCount() {
        return mCount;
    }

    /**
     * Header and footer types inflate their own layouts; an unknown type returns null.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HIGH_LIGHT_SINGLE_VIEW_HOLDER:
                ViewHolder singleViewHolder =
                        ViewHolder.createViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.highlights_label_image_item, parent, false));
                singleViewHolder.setType(HIGH_LIGHT_SINGLE_VIEW_HOLDER);
                return singleViewHolder;
            case HIGH_LIGHT_DOUBLE_VIEW_HOLDER:
                ViewHolder doubleViewHolder =
                        ViewHolder.createViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.high_light_double_view_items, parent, false));
                doubleViewHolder.setType(HIGH_LIGHT_DOUBLE_VIEW_HOLDER);
                return doubleViewHolder;
            case HIGH_LIGHT_BLANK_HEADER_VIEW_HOLDER:
                ViewHolder result =
                        ViewHolder.createViewHolder(LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.featured_highlight_layout, parent, false));
                result.setType(HIGH_LIGHT_BLANK_HEADER_VIEW_HOLDER);
                initHeaderView(result);
                return result;
            // A footer view supplied through setFooterView is reused instead of inflating one. No
            // type is set on the footer holder, so binding it falls to the logging branch.
            case HIGH_LIGHT_BLANK_FOOTER_VIEW_HOLDER:
                View view = mFooterView == null ? LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.highlight_blank_footer_view, parent, false)
                        : mFooterView;
                return new ViewHolder(view);
            default:
                return null;
        }
    }

    /**
     * Makes the header spacer as tall as the search view's measured height, then sets up the
     * featured list once.
     */
    private void initHeaderView(ViewHolder result) {
        int widthSpec = -1;
        UIUtils.setViewWidthAndHeight(result.getView(R.id.list_high_light_header_view), widthSpec,
        UIUtils.getMeasuredHeight(mSearchView));
        loadFeaturedHighLight(result);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rejects positions beyond the last map rebuild, which can be stale between a data change
        // and the next layout.
        if (position >= getCount() || holder == null) {
            return;
        }
        // Every bind moves the loader's active window before content is read, so the loader keeps
        // data around the visible range.
        setActiveWindow(position, holder.getType());

        switch (holder.getType()) {
            case HIGH_LIGHT_SINGLE_VIEW_HOLDER:
                singleViewHolderSet(position, holder);
                break;
            case HIGH_LIGHT_DOUBLE_VIEW_HOLDER:
                doubleViewHolderLeftSet(position, holder);
                doubleViewHolderRightSet(position, holder);
                break;
            default:
                GalleryLog.debug(TAG, "other holder or invalid holder: " + position);
                break;
        }
    }

    /**
     * Converts the first and last visible positions to source indexes. The header or any unmapped
     * position at or below the map size gives 0; positions past the map size (the footer) give
     * mSourceSize. The window is then widened by 12 on each side. Example: positions 10→15 and
     * 14→22, size 30, featured 3: start 3, end min(33, 34) = 33.
     */
    private void setActiveWindow(int position, int holderType) {
        GalleryLog.debug(TAG, "start set active window");
        int startIndex = 0;
        int endIndex = 0;
        int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        if (mPositionToSourceMap.containsKey(firstVisibleItem)) {
            startIndex = mPositionToSourceMap.get(firstVisibleItem);
        } else if (firstVisibleItem > mPositionToSourceMap.size()) {
            startIndex = mSourceSize;
        } else {
            // do nothing, keep source index for 0
            GalleryLog.doNothing();
        }

        if (mPositionToSourceMap.containsKey(lastVisibleItem)) {
            endIndex = mPositionToSourceMap.get(lastVisibleItem);
        } else if (lastVisibleItem > mPositionToSourceMap.size()) {
            endIndex = mSourceSize;
        } else {
            // do nothing, keep source index for 0
            GalleryLog.doNothing();
        }

        int activeWindowSlideSize = getSlideWindowSize();
        if (startIndex > activeWindowSlideSize) {
            startIndex -= activeWindowSlideSize;
        } else {
            startIndex = 0;
        }

        endIndex = Math.min(mSourceSize + mFeaturedHighLightAlbumCount, endIndex + activeWindowSlideSize);
        // With nothing laid out, both visible positions are -1. The window is then set only while
        // binding position 0, and both indexes stay 0, giving start 0 and end min(size + featured,
        // 12).
        if (!(firstVisibleItem == -1 && position != 0)) {
            mSource.setUIRange(startIndex, endIndex);
            LOG.d("source start is/ " + startIndex + "source end is/ " + endIndex + "position is/" + position);
            mSource.setActiveWindow(startIndex, endIndex);
        }
    }

    private int getSlideWindowSize() {
        int activeWindowSlideSize = ACTIVE_WINDOW_SLIDE_PORT;
        if (mIsPhoneLandOrTahitiLikePhoneLand) {
            // to do land
            activeWindowSlideSize = ACTIVE_WINDOW_SLIDE;
        }
        return activeWindowSlideSize;
    }

    /**
     * Phone landscape passes true to getUniformTextSize, while portrait and pad pass false. The
     * tips size is stored in mTipsTextSize, which showNormalCover applies after calling this.
     */
    private void updateTextSize(TextView albumNameTextView) {
        if (mIsPhoneLandOrTahitiLikePhoneLand) {
            // mAlbumNamePortSingle is for phone port, undefined for pad now.
            mNameTextSize = HighLightUtils.getUniformTextSize(mAlbumNameLandTextSizes, true);
            mTipsTextSize = mAlbumTipsLandTextSize;
        } else if (mIsPhonePortOrTahitiLikePhonePort) { // phone port
            mNameTextSize = HighLightUtils.getUniformTextSize(mAlbumNamePortSingleTextSizes, false);
            mTipsTextSize = mAlbumTipsPortSingleTextSize;
        } else { //pad port
            mNameTextSize = HighLightUtils.getUniformTextSize(mAlbumNamePadTextSizes, false);
            mTipsTextSize = mAlbumTipsPadTextSize;
        }
        albumNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mNameTextSize);
    }

    /**
     * The text view argument is not used; only mDoubleViewNameTextSize is computed, and the
     * callers apply it.
     */
    public void updateDoubleTextSize(TextView albumNameTextView) {
        mDoubleViewNameTextSize =
            HighLightUtils.getUniformTextSize(mAlbumNamePortDoubleTextSizes, false);
    }

    /**
     * The loader index is the map value plus the featured count. Example: with 3 featured albums,
     * position 1 maps to 0 and reads loader index 3.
     */
    private void singleViewHolderSet(int position, ViewHolder holder) {
        int sourceIndex = mPositionToSourceMap.get(position) + mFeaturedHighLightAlbumCount;
        final MediaSet mediaSet = mSource.getMediaSet(sourceIndex);
        if (mediaSet == null) {
            GalleryLog.debug(TAG, "singleViewHolderSet mediaSet == null, position=" + position);
            return;
        }

        MediaItem[] coverMediaItem = mSource.getCoverItem(sourceIndex);
        final SimpleDraweeView coverImageView =
            (SimpleDraweeView) holder.getView(R.id.album_cover_image);
        // A null cover array shows the default cover, and no click listener is attached on that
        // path.
        if (coverMediaItem != null) {
            boolean isBigImage = !mIsPhoneLandOrTahitiLikePhoneLand;
            boolean isStyled = false;
            String storyCode = "";
            String genKey = "";
            // A cover counts as styled only if it is a GalleryMediaItem, a cached styled bitmap
            // exists for its story code, the stored photo key equals a key freshly built from the
            // story code, item hash and album name, and a stored bound exists.
            if (coverMediaItem.length > 0 && coverMediaItem[0] instanceof GalleryMediaItem) {
                GalleryMediaItem item = (GalleryMediaItem) coverMediaItem[0];
                storyCode = StoryAlbumFeatureWrapper.getInstanceInAppProcess(mContext)
                        .queryStoryCode(mediaSet);
                genKey = StoryAlbumStyleUtils.genStyleHashKey(storyCode, item.getHash(),
                        mediaSet.getName());
                String spKey = StoryAlbumStyleUtils.getPhotoKey(mContext, storyCode);
                isStyled = StoryAlbumStyleUtils.isBitmapFromCacheFileExist(mContext, storyCode)
                        && TextUtils.equals(spKey, genKey);
                DebugLogger.debugLog(TAG, "singleViewHolderSet",
                        "fileExist: " + StoryAlbumStyleUtils.isBitmapFromCacheFileExist(mContext, storyCode)
                                + " spKey: " + spKey + " genKey: " + genKey, false);
                Optional<?> itemBound = StoryAlbumStyleUtils.getPhotoBound(mContext, storyCode);
                DebugLogger.debugLog(TAG, "singleViewHolderSet", itemBound + "", false);
                isStyled &= itemBound.isPresent();
            }
            setCover(coverMediaItem, coverImageView, isBigImage, isStyled, mediaSet);
            DebugLogger.debugLog(TAG, "singleViewHolderSet",
                    "name: " + mediaSet.getAblumName() + " isStyled: " + isStyled + " isBigImage: " +isBigImage
                            + " storyCode: " + storyCode + " genKey: " + genKey, false);
            // Must run before showStyledCover/showNormalCover, because it points mAlbumName and
            // mAlbumTips at this holder's views.
            updateAlbumSetInfoLayout(holder);
            // The styled cover also requires a big image (not phone landscape) and a non-empty
            // story code and key; otherwise the name and sub-name text are shown.
            if (isStyled && isBigImage && !TextUtils.isEmpty(storyCode) && !TextUtils.isEmpty(genKey)) {
                showStyledCover();
            } else {
                showNormalCover(mediaSet);
            }
            // The path string is captured before the listener is set, so a tap opens the detail
            // page of the album bound here.
            final String path = mediaSet.getPath().toString();
            coverImageView.setContentDescription(mediaSet.getName() + mediaSet.getSubName());
            coverImageView.setOnClickListener(view -> {
                jumpToStoryAlbumDetail(path, view);
            });
        } else {
            GalleryLog.debug(TAG, "singleViewHolderSet setDefaultCover, position=" + position);
            HighLightUtils.setDefaultCover(coverImageView);
        }
    }

    /**
     * Shows the landscape title container on every shape except phone portrait, and the portrait
     * one there, while keeping the other hidden.
     */
    private void updateAlbumSetInfoLayout(ViewHolder holder) {
        LinearLayout titleContainer = (LinearLayout) holder.getView(R.id.albumset_info);
        LinearLayout titleContainerLand = (LinearLayout) holder.getView(R.id.albumset_info_land);
        if (!mIsPhonePortOrTahitiLikePhonePort) {
            titleContainer.setVisibility(View.GONE);
            titleContainerLand.setVisibility(View.VISIBLE);
            mAlbumName = (TextView) holder.getView(R.id.album_name_land);
            mAlbumTips = (TextView) holder.getView(R.id.album_tips_land);
        } else {
            titleContainer.setVisibility(View.VISIBLE);
            titleContainerLand.setVisibility(View.GONE);
            mAlbumName = (TextView) holder.getView(R.id.album_name);
            mAlbumTips = (TextView) holder.getView(R.id.album_tips);
            View view = holder.itemView;
            // Waits until after layout for a measured width, then sets both side margins to a
            // sixth of it. Example: a 1080 px item gets 180 px margins.
            view.post(() -> {
                mItemViewWidth = view.getMeasuredWidth();
                if (titleContainer.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams layoutParams =
                            (FrameLayout.LayoutParams) titleContainer.getLayoutParams();
                    layoutParams.leftMargin = mItemViewWidth / ALBUMSET_INFO_MARGIN_RATIO;
                    layoutParams.rightMargin = mItemViewWidth / ALBUMSET_INFO_MARGIN_RATIO;
                    titleContainer.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * Hides the name and tips; a null name returns early without touching the tips.
     */
    private void showStyledCover() {
        if (mAlbumName == null) {
            GalleryLog.debug(TAG, "showStyledCover mAlbumName == null");
            return;
        } else {
            mAlbumName.setVisibility(View.GONE);
        }

        if (mAlbumTips == null) {
            GalleryLog.debug(TAG, "showStyledCover mAlbumTips == null");
        } else {
            mAlbumTips.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the name and sub-name and makes them visible; a null name returns early, so the tips
     * are also left untouched.
     */
    private void showNormalCover(MediaSet mediaSet) {
        if (mAlbumName == null) {
            GalleryLog.debug(TAG, "showNormalCover mAlbumName == null");
            return;
        } else {
            mAlbumName.setVisibility(View.VISIBLE);
            mAlbumName.setText(mediaSet.getName());
            updateTextSize(mAlbumName);
        }

        if (mAlbumTips == null) {
            GalleryLog.debug(TAG, "showNormalCover mAlbumTips == null");
        } else {
            mAlbumTips.setVisibility(View.VISIBLE);
            mAlbumTips.setText(mediaSet.getSubName());
            mAlbumTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTipsTextSize);
            // high light fragment name and subName screen adapter
            if (FontScaleUtils.isScaleHitLimit(mContext)) {
                FontScaleUtils.adjustFontSize(mContext, mAlbumName);
                FontScaleUtils.adjustFontSize(mContext, mAlbumTips);
            }
            HighLightUtils.setTypeface(mHighLightFragmentTypeface, mAlbumName, mAlbumTips);
        }
    }

    /**
     * An empty array or a null first item loads nothing.
     */
    private void setCover(MediaItem[] coverMediaItem, final SimpleDraweeView coverImageView,
        final boolean isBigImage, final boolean isStyled, final MediaSet mediaSet) {
        if (coverMediaItem.length <= 0 || coverMediaItem[0] == null) {
            return;
        }

        // Queues a reload job for the cover item before loading its image.
        reloadImage(coverMediaItem[0]);

        if (coverMediaItem[0] instanceof GalleryMediaItem) {
            GalleryMediaItem item = (GalleryMediaItem) coverMediaItem[0];

            // Loads at once when the cover width is already known or the image is small. Otherwise
            // it posts until after layout to read the view width, caches it in mViewWidth, and
            // then loads, so only the first big cover waits.
            if (mViewWidth > 0 || !isBigImage) {
                loadStyledCover(item, coverImageView, isBigImage, isStyled, mediaSet);
            } else {
                coverImageView.post(() -> {
                    if (isBigImage) {
                        mViewWidth = coverImageView.getWidth();
                        loadStyledCover(item, coverImageView, isBigImage, isStyled, mediaSet);
                    }
                });
            }
        } else {
            // Covers that are not GalleryMediaItem load through the plain loader with no processor
            // and no custom key.
            new ImageLoader.Builder(coverImageView, coverMediaItem[0],
                FrescoUtils.getThumbnailPath(coverMediaItem[0])).setSize(isBigImage ? STORY_ALBUM_BIG_IMAGE_SIZE : STORY_ALBUM_SMALL_IMAGE_SIZE).build()
                .loadImage();
        }
    }

    /**
     * Recomputes the story code and builds the image key from the style hash plus the stored photo
     * key, so a change in either yields a different key. The crop processor gets the styled flag
     * only when the image is both big and styled.
     */
    private void loadStyledCover(GalleryMediaItem item,
        final SimpleDraweeView coverImageView, final boolean isBigImage, final boolean isStyled,
        final MediaSet mediaSet) {
        String storyCode = StoryAlbumFeatureWrapper.getInstanceInAppProcess(mContext)
            .queryStoryCode(mediaSet);
        String genKey = StoryAlbumStyleUtils.genStyleHashKey(storyCode, item.getHash(), mediaSet.getName())
                + StoryAlbumStyleUtils.getPhotoKey(mContext, storyCode);

        FaceCropProcessor styleProcessor;
        if (!isBigImage || !isStyled) {
            styleProcessor = new FaceCropProcessor(mContext, item, storyCode, false, genKey);
        } else {
            styleProcessor = new FaceCropProcessor(mContext, item, storyCode, true, genKey);
        }
        styleProcessor.setViewWidth(mViewWidth);

        new ImageLoader.Builder(coverImageView, item, FrescoUtils.getThumbnailPath(item), genKey)
            .setSize(isBigImage ? STORY_ALBUM_BIG_IMAGE_SIZE : STORY_ALBUM_SMALL_IMAGE_SIZE)
            .setProcessor(styleProcessor).build().loadImage();
    }


    /**
     * Wraps the single item in a list, because the bulk job takes a list.
     */
    private void reloadImage(MediaItem item) {
        List<MediaItem> list = new ArrayList<>();
        list.add(item);
        mJobBulk.reloadImageItemJob(list, new JobBulk.JobParameter(1));
    }

    /**
     * Opens the album detail page with the memory-highlights source tag.
     */
    private void jumpToStoryAlbumDetail(String albumSetPath, View view) {
        HighLightUtils.jumpToStoryAlbumDetail(albumSetPath, view, "from-memory-highlights", "");
    }

    /**
     * The left half reads the cell's own source index, offset by the featured count.
     */
    private void doubleViewHolderLeftSet(int position, ViewHolder holder) {
        int sourceIndex = mPositionToSourceMap.get(position) + mFeaturedHighLightAlbumCount;
        final MediaSet mediaSet = mSource.getMediaSet(sourceIndex);
        if (mediaSet == null) {
            return;
        }

        final SimpleDraweeView coverImageView =
            (SimpleDraweeView) holder.getView(R.id.album_cover_image_left);
        TextView albumNameTextView = (TextView) holder.getView(R.id.album_name_left);
        MediaItem[] coverMediaItem = mSource.getCoverItem(sourceIndex);
        if (coverMediaItem != null) {
            setCover(coverMediaItem, coverImageView, false, false, mediaSet);
            albumNameTextView.setText(mediaSet.getName());
            updateDoubleTextSize(albumNameTextView);
            albumNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mDoubleViewNameTextSize);

            albumNameTextView.setVisibility(View.VISIBLE);

            TextView tipsTextView = (TextView) holder.getView(R.id.album_tips_left);
            tipsTextView.setText(mediaSet.getSubName());
            // Only at the font scale limit are the tips pinned to 12 sp before both texts are
            // adjusted.
            if (FontScaleUtils.isScaleHitLimit(mContext)) {
                tipsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_ALBUM_TIPS_TEXT_SIZE);
                FontScaleUtils.adjustFontSize(mContext, albumNameTextView);
                FontScaleUtils.adjustFontSize(mContext, tipsTextView);
            }
            HighLightUtils.setTypeface(mHighLightFragmentTypeface, albumNameTextView, tipsTextView);
            final String path = mediaSet.getPath().toString();
            coverImageView.setContentDescription(mediaSet.getName() + mediaSet.getSubName());
            coverImageView.setOnClickListener(view -> {
                jumpToStoryAlbumDetail(path, view);
            });
        } else {
            HighLightUtils.setDefaultCover(coverImageView);
        }
    }

    /**
     * The right half reads the index after the left one. Example: position 2 maps to 1; with 3
     * featured albums the left half reads loader index 4 and the right half reads 5.
     */
    private void doubleViewHolderRightSet(int position, ViewHolder holder) {
        int sourceIndex =
            mPositionToSourceMap.get(position)
                + 1
                + mFeaturedHighLightAlbumCount;
        final MediaSet mediaSet = mSource.getMediaSet(sourceIndex);
        if (mediaSet == null) {
            return;
        }

        final SimpleDraweeView coverImageView =
            (SimpleDraweeView) holder.getView(R.id.album_cover_image_right);
        TextView albumNameTextView = (TextView) holder.getView(R.id.album_name_right);
        MediaItem[] coverMediaItem = mSource.getCoverItem(sourceIndex);
        if (coverMediaItem != null) {
            setCover(coverMediaItem, coverImageView, false, false, mediaSet);
            albumNameTextView.setText(mediaSet.getName());
            updateDoubleTextSize(albumNameTextView);
            albumNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mDoubleViewNameTextSize);

            albumNameTextView.setVisibility(View.VISIBLE);

            TextView tipsTextView = (TextView) holder.getView(R.id.album_tips_right);
            tipsTextView.setText(mediaSet.getSubName());
            if (FontScaleUtils.isScaleHitLimit(mContext)) {
                tipsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_ALBUM_TIPS_TEXT_SIZE);
                FontScaleUtils.adjustFontSize(mContext, albumNameTextView);
                FontScaleUtils.adjustFontSize(mContext, tipsTextView);
            }
            HighLightUtils.setTypeface(mHighLightFragmentTypeface, albumNameTextView, tipsTextView);
            final String path = mediaSet.getPath().toString();
            coverImageView.setContentDescription(mediaSet.getName() + mediaSet.getSubName());
            coverImageView.setOnClickListener(view -> {
                jumpToStoryAlbumDetail(path, view);
            });
        } else {
            HighLightUtils.setDefaultCover(coverImageView);
        }
    }

    /**
     * Must be called before the footer holder is created; otherwise a fresh blank footer is
     * inflated.
     */
    public void setFooterView(View footerView) {
        mFooterView = footerView;
    }

    /**
     * A mapped cell is double only in phone portrait, and only when its gap to the next entry (or
     * to mSourceSize for the last entry) is 2. Example with 7 albums: entries 1→0, 2→1, 3→3, 4→5,
     * 5→6 give single, double, double, single, single.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = HIGH_LIGHT_SINGLE_VIEW_HOLDER;
        if (mPositionToSourceMap.containsKey(position)) {
            if (!mIsPhonePortOrTahitiLikePhonePort) {
                viewType = HIGH_LIGHT_SINGLE_VIEW_HOLDER;
            } else {
                int holderSize = HIGH_LIGHT_SINGLE_VIEW_HOLDER_SIZE;
                if (mPositionToSourceMap.containsKey(position + 1)) {
                    holderSize = mPositionToSourceMap.get(position + 1)
                            - mPositionToSourceMap.get(position);
                } else {
                    holderSize = mSourceSize - mPositionToSourceMap.get(position);
                }

                if (holderSize == HIGH_LIGHT_DOUBLE_VIEW_HOLDER_SIZE) {
                    viewType = HIGH_LIGHT_DOUBLE_VIEW_HOLDER;
                }
            }
        }
        else {
            // Unmapped positions are the header at 0 and the footer after the last mapped cell.
            viewType = position == 0 ? HIGH_LIGHT_BLANK_HEADER_VIEW_HOLDER :
                    HIGH_LIGHT_BLANK_FOOTER_VIEW_HOLDER;
        }
        return viewType;
    }

    /**
     * Sends a fake change to the loader before resuming it.
     */
    public void resume() {
        mSource.oneFakeChange();
        mSource.resume();
    }

    public void pause() {
        mSource.pause();
    }

    /**
     * Forwards loader events to this adapter; drag and exchange events are not used.
     */
    private class MyCacheListener implements AlbumSetDataLoader.DataListener {
        @Override
        public void onSizeChanged(int size) {
            // Both size callbacks do a full rebuild and then retry the pending scroll, since new
            // data can make the target reachable.
            initDataForView();
            mMainHandler.sendEmptyMessage(MSG_TRY_SCROLL_TO_TARGET);
        }

        @Override
        public void onSizeChanged(int size, int start, int end) {
            initDataForView();
            mMainHandler.sendEmptyMessage(MSG_TRY_SCROLL_TO_TARGET);
        }

        @Override
        public void onContentChanged(int index, List<String> setList) {
            GalleryLog.debug(TAG, "on content changed position is " + getPositionByIndex(index) + " index is " + index);
            // Changes that do not touch the fields this screen shows are ignored.
            if(!mSource.isHitMatterField(index, setList)) {
                return;
            }
            int headerSize = mSource.getHeaderSize();

            // A changed featured count shifts every loader index relative to the maps, so a full
            // rebuild replaces the single-item update.
            if (mFeaturedHighLightAlbumCount != headerSize) {
                onSizeChanged(0);
                return;
            }

            // Indexes below the featured count belong to the horizontal featured list.
            if (index < mFeaturedHighLightAlbumCount) {
                mFeaturedHighLightAdapter.onContentChanged(index);
                return;
            }

            // Subtracts the featured count to get a map-space index. Example: featured 3, index 5
            // → 2 → position 2, through the fallback to source 1.
            int position = index - mFeaturedHighLightAlbumCount;
            int result = getPositionByIndex(position);
            notifyItemChanged(result);
        }

        @Override
        public void onDragStart(int index) {
            // Do nothing
        }

        @Override
        public void onDragEnd() {
            // Do nothing
        }

        @Override
        public boolean onExchange(int from, int to) {
            // Do nothing
            return false;
        }
    }

    /**
     * The featured adapter refreshes first; then the maps and mCount are rebuilt before the whole
     * grid is notified.
     */
    private void initDataForView() {
        mFeaturedHighLightAdapter.onSizeChanged();
        GalleryLog.debug(TAG, "mSource size: " + mSource.size() + ", mFeaturedHighLightAlbumCount: "
                + mFeaturedHighLightAlbumCount);
        updateMemoryData();
        notifyDataSetChanged();
    }

    /**
     * update data map from StoryAlbumLoader for item count
     */
    public void updateMemoryData() {
        mIsPhonePortOrTahitiLikePhonePort = ProductShape.checkIsPhonePortOrTahitiLikePhonePort(mContext);
        mIsPhoneLandOrTahitiLikePhoneLand = ProductShape.checkIsPhoneLandOrTahitiLikePhoneLand(mContext);
        if (mIsPhonePortOrTahitiLikePhonePort) {
            dataToPositionMatch();
        } else {
            dataPositionToViewPositonForPhoneLandAndPadSimple();
        }
        mFeaturedHighLightAlbumCount = mSource.getHeaderSize();
        mCount = mPositionToSourceMap.size() + DECORATE_VIEWHOLDER_COUNT;
        LOG.d("item Count: " + mCount + ", mFeaturedHighLightAlbumCount: " + mFeaturedHighLightAlbumCount);
    }

    /**
     * One cell per album in order, so position = index + 1.
     */
    private void dataPositionToViewPositonForPhoneLandAndPadSimple() {
        mSourceSize = mSource.size();
        mViewHolderPosition = HIGH_LIGHT_SINGLE_VIEW_HOLDER;
        mPositionToSourceMap.clear();
        mSourceToPositionMap.clear();
        int index = 0;
        while (index < mSourceSize) {
            oneModelProcessor(index);
            index++;
        }
    }

    /**
     * Fewer than four albums become all single cells, exactly four become single, single, double,
     * and five or more use the grouped scheme.
     */
    private void dataToPositionMatch() {

        mViewHolderPosition = HIGH_LIGHT_SINGLE_VIEW_HOLDER;
        mPositionToSourceMap.clear();
        mSourceToPositionMap.clear();
        mSourceSize = mSource.size();
        if (mSourceSize < SPECIAL_PROCESS_COUNT_LIMITATION) {
            int index = 0;
            while (index < mSourceSize) {
                oneModelProcessor(index);
                index++;
            }
        } else if (mSourceSize == SPECIAL_PROCESS_COUNT_LIMITATION) {
            int index = 0;
            while (index < SPECIAL_PROCESS_COUNT_TWO_FOR_FOUR) {
                oneModelProcessor(index);
                index++;
            }
            twoModelProcessor(SPECIAL_PROCESS_COUNT_TWO_FOR_FOUR);
        } else {
            dataToPositionMatchOverFiveMediaset();
        }
    }

    /**
     * Splits the albums into full groups of five and a tail. Example: 12 albums give remainder 2
     * and a tail starting at 10.
     */
    private void dataToPositionMatchOverFiveMediaset() {
        int remainder = mSourceSize % MAX_CONTAINER_SIZE;
        int beginningOfTailIndex = (mSourceSize / MAX_CONTAINER_SIZE) * MAX_CONTAINER_SIZE;
        if (remainder != REMAINDER_ZERO) {
            // deal with the few first and regular any other double item mediaset
            switch (remainder) {
                case REMAINDER_ONE:
                    dealRemainder(beginningOfTailIndex, REMAINDER_ONE);
                    break;
                case REMAINDER_TWO:
                    dealRemainder(beginningOfTailIndex, REMAINDER_TWO);
                    break;
                case REMAINDER_THREE:
                    dealRemainder(beginningOfTailIndex, REMAINDER_THREE);
                    break;
                case REMAINDER_FOUR:
                    dealRemainder(beginningOfTailIndex, REMAINDER_FOUR);
                    break;
                default:
                    break;
            }
        } else {
            dealRemainder(beginningOfTailIndex, REMAINDER_ZERO);
        }
    }

    /**
     * Walks every source index. The tail start is checked first, because it is itself a multiple
     * of five. Other multiples of five start full groups, and the remaining indexes fall inside a
     * group and only log. With remainder 0 the tail start equals mSourceSize and is never reached.
     * Tails: 1 → single; 2 → two singles; 3 → single and double; 4 → single, double, single.
     */
    private void dealRemainder(int beginningOfTailIndex, int remainder) {
        int index = 0;
        while (index < mSourceSize) {
            if (index == beginningOfTailIndex) {
                switch (remainder) {
                    case REMAINDER_ONE:
                        oneModelProcessor(beginningOfTailIndex);
                        break;
                    case REMAINDER_TWO:
                        oneModelProcessor(beginningOfTailIndex);
                        oneModelProcessor(beginningOfTailIndex + 1);
                        break;
                    case REMAINDER_THREE:
                        threeModelProcessor(beginningOfTailIndex);
                        break;
                    case REMAINDER_FOUR:
                        threeModelProcessor(beginningOfTailIndex);
                        oneModelProcessor(beginningOfTailIndex + REMAINDER_THREE);
                        break;
                    default:
                        break;
                }
            } else if (index % MAX_CONTAINER_SIZE == 0) {
                fiveModelProcessor(index);
            } else {
                GalleryLog.debug(TAG, "remainder wrong exception");
            }
            index++;
        }
    }

    /**
     * Gives the next adapter position to this source index in both maps and advances the position.
     */
    private void oneModelProcessor(int sourceIndex) {
        mPositionToSourceMap.put(mViewHolderPosition, sourceIndex);
        mSourceToPositionMap.put(sourceIndex, mViewHolderPosition);
        mViewHolderPosition++;
    }

    /**
     * Same body as oneModelProcessor; a cell becomes double only because getItemViewType sees the
     * next entry two indexes later.
     */
    private void twoModelProcessor(int sourceIndex) {
        mPositionToSourceMap.put(mViewHolderPosition, sourceIndex);
        mSourceToPositionMap.put(sourceIndex, mViewHolderPosition);
        mViewHolderPosition++;
    }

    /**
     * Produces a single cell at i and an entry at i+1, which is double only when the next entry
     * starts at i+3.
     */
    private void threeModelProcessor(int sourceIndex) {
        oneModelProcessor(sourceIndex);
        twoModelProcessor(sourceIndex + 1);
    }

    /**
     * Positions p, p+1 and p+2 map to i, i+1 and i+3; indexes i+2 and i+4 are the right halves of
     * the two double cells.
     */
    private void fiveModelProcessor(int sourceIndex) {
        threeModelProcessor(sourceIndex);
        twoModelProcessor(sourceIndex + REMAINDER_THREE);
    }

    /**
     * Runs once per adapter, because the header content stays set after the first call.
     */
    private void loadFeaturedHighLight(ViewHolder holder) {
        // only add view when not be added
        if (mFeaturedHighLightContent != null) {
            return;
        }
        mFeaturedHighLightContent = (LinearLayout) holder.getView(R.id.highlights_header);
        mFeaturedHighLightAdapter.updateSlotWidth();

        // A one-row horizontal grid, so the featured albums scroll sideways inside the header.
        mFeaturedHighLightLayoutManager = new GridLayoutManager(mContext, 1, LinearLayout.HORIZONTAL, false);
        mFeaturedHighLightList = (HwRecyclerView) mFeaturedHighLightContent.findViewById(R.id.highlights_featured_list);
        mFeaturedHighLightList.setAdapter(mFeaturedHighLightAdapter);
        mFeaturedHighLightList.setLayoutManager(mFeaturedHighLightLayoutManager);
        mFeaturedHighLightList.setAdapter(mFeaturedHighLightAdapter);
        mFeaturedHighLightList.setItemAnimator(null);
        mFeaturedHighLightList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reports a statistics event each time the featured list comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ReportToBigDataUtils.report(661);
                }
            }
        });
        mHighlightsMemoriesTitle = (TextView) mFeaturedHighLightContent.findViewById(R.id.highlights_memories_title);
        setItemDecoration();

        // Refreshes the featured data now that its list is attached.
        mFeaturedHighLightAdapter.onSizeChanged();
    }

    /**
     * Only the scroll message is handled; returning false leaves the message to the handler's
     * default handling.
     */
    private class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_TRY_SCROLL_TO_TARGET) {
                tryScrollToTargetStoryAlbum();
            } else {
                GalleryLog.debug(TAG, "handleMessage() error msg: " + msg.what);
            }
            return false;
        }
    }

    /**
     * Scrolls only when the target is among the recommended ids and the featured list has albums.
     * If the header is not yet created, the target is kept for a later message.
     */
    private void tryScrollRecommend() {
        if (TextUtils.isEmpty(mTargetStoryId) || mIndexPair == null) {
            return;
        }
        // 算滚动高光回忆
        int recommendIndex = mIndexPair.first;
        if (mFeaturedHighLightAlbumCount != 0 && recommendIndex >= 0) {
            if (mFeaturedHighLightLayoutManager == null) {
                GalleryLog.error(TAG, "tryScrollRecommend() mFeaturedHighLightLayoutManager" +
                        " is null");
                return;
            }
            mFeaturedHighLightLayoutManager.scrollToPositionWithOffset(recommendIndex, 0);
            GalleryLog.debug(TAG, "tryScrollRecommend() scroll to storyAlbum "
                    + mTargetStoryId + " index: " + recommendIndex);
            resetTargetStoryAlbum();
        }
    }

    /**
     * Needs a built map and a non-negative story index. If the index is a right half, it falls
     * back to index - 1 to find its cell.
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    private void tryScrollMemory() {
        if (TextUtils.isEmpty(mTargetStoryId) || mIndexPair == null) {
            return;
        }
        // 算故事相册
        int index = mIndexPair.second;
        if (mCount == 0 || GalleryMapUtils.isEmpty(mSourceToPositionMap) || index < 0) {
            return;
        }
        int position;
        if (mSourceToPositionMap.containsKey(index)) {
            position = GalleryMapUtils.getValue(mSourceToPositionMap, index).orElse(-1);
        } else {
            position = GalleryMapUtils.getValue(mSourceToPositionMap, index - 1).orElse(-1);
        }
        if (position == -1) {
            return;
        }
        // We expect to see the target index on the center of screen.
        scrollToPositionWithOffset(position);
        resetTargetStoryAlbum();
    }

    /**
     * Gives each featured item half the card gap on each side, so neighbours total one gap. The
     * first and last items use the larger start gap on the outer edge, and RTL swaps left and
     * right. Example: a 16 px card gap gives 8 px per side.
     */
    private void setItemDecoration() {
        Resources res = mContext.getResources();
        final int itemGapSize = res.getDimensionPixelOffset(R.dimen.emui_dimens_card_middle) / 2;
        int startItemGap = res.getDimensionPixelSize(R.dimen.emui_dimens_max_start);
        mFeaturedHighLightList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                    RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
                    outRect.left = itemGapSize;
                    outRect.right = itemGapSize;
                    outRect.top = 0;
                    outRect.bottom = 0;
                    int pos = parent.getChildAdapterPosition(view);
                    if (pos == 0) {
                        outRect.left = startItemGap;
                    }
                    if (pos == mFeaturedHighLightAdapter.getItemCount() - 1) {
                        outRect.right = startItemGap;
                    }
                    if (GalleryUtils.isLayoutRTL()) {
                        int temp = outRect.left;
                        outRect.left = outRect.right;
                        outRect.right = temp;
                    }
                }
            }
        });
    }

    /**
     * The title is hidden only while the featured content is visible and the user is dragging; in
     * every other case it is shown.
     */
    public void setFeaturedHighLightContentVisibility(int visibility, boolean isDraging) {
        Optional.ofNullable(mFeaturedHighLightContent).ifPresent(content -> {
            content.setVisibility(visibility);
        });
        // special for title
        if (visibility == View.VISIBLE && isDraging) {
            // scroll down and feature is show
            Optional.ofNullable(mHighlightsMemoriesTitle).ifPresent(title -> {
                title.setVisibility(View.GONE);
            });
        } else {
            // scroll up or don't scroll, or feature is hide,
            Optional.ofNullable(mHighlightsMemoriesTitle).ifPresent(title -> {
                title.setVisibility(View.VISIBLE);
            });
        }
    }

    public HwRecyclerView getFeaturedHighLightList() {
        return mFeaturedHighLightList;
    }

    public int getFeaturedHighLightListCount() {
        return mFeaturedHighLightAdapter.getItemCount();
    }

    public void setFeaturedHighLightLoadResultListener(FeaturedHighLightLoadResultListener listener) {
        mFeaturedHighLightAdapter.setFeaturedHighLightLoadResultListener(listener);
    }

    /**
     * Recomputes the featured slot width after a configuration change and redraws that list.
     */
    public void onConfigurationChanged() {
        if (mFeaturedHighLightAdapter != null) {
            mFeaturedHighLightAdapter.updateSlotWidth();
            mFeaturedHighLightAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Must be set before the header is created, because initHeaderView reads the search view's
     * measured height.
     */
    public void setSearchView(SearchView searchView) {
        mSearchView = searchView;
    }
}
