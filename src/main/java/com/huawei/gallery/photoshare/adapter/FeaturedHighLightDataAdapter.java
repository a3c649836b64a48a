/*
 * Shows featured story albums as cover cards in a RecyclerView, one card per header entry reported
 * by a StoryAlbumSetDataLoader. onSizeChanged reads that header count, tells the listener whether
 * it is empty and refreshes the list. Binding a card fetches the media set and cover items for its
 * position, sets the card to a width computed from the window width and column count, and then
 * draws either a styled, face-cropped cover or a plain thumbnail. The styled path is chosen only
 * when a cached styled bitmap exists, its stored key matches a hash of story code, cover hash and
 * title, and a stored photo bound is present. mViewWidth is shared by all binds and is filled in
 * from the first measured cover.
 */
package com.huawei.gallery.photoshare.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.gallery.app.StoryAlbumSetDataLoader;
import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;
import com.huawei.gallery.feature.story.StoryAlbumInfo;
import com.huawei.gallery.fresco.FaceCropProcessor;
import com.huawei.gallery.fresco.FrescoUtils;
import com.huawei.gallery.fresco.ImageLoader;
import com.huawei.gallery.photoshare.FeaturedHighLightLoadResultListener;
import com.huawei.gallery.photoshare.utils.HighLightUtils;
import com.huawei.gallery.photoshare.utils.JobBulk;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.StoryAlbumStyleUtils;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FeaturedHighLightDataAdapter extends RecyclerView.Adapter<ViewHolder> {
    private static final int TYPE_ITEM = 1;
    /**
     * Requested decode size for plain covers and for styled covers of GalleryMediaItem items.
     */
    private static final int[] STORY_ALBUM_BIG_IMAGE_SIZE = new int[]{1080, 1080};
    /**
     * Smaller decode size, used only when a styled cover's first item is not a GalleryMediaItem.
     */
    private static final int[] STORY_ALBUM_SMALL_IMAGE_SIZE = new int[]{540, 720};
    /**
     * Column counts returned by getSpanCount: one in phone portrait, three otherwise.
     */
    private static final int DEFAULT_PHONE_PORT_COLUMN = 1;
    private static final int DEFAULT_OTHER_COLUMN = 3;
    private static final String TAG = LogTags.getStoryTag("FeaturedHighlightDataAdapter");
    private static final float DEFAULT_ALBUM_TIPS_TEXT_SIZE = 12f;

    private Activity mActivity;
    private StoryAlbumSetDataLoader mSource;
    private JobBulk mJobBulk;
    /**
     * Number of cards; stays zero until onSizeChanged runs, and is the only value getItemCount
     * returns.
     */
    private int mFeaturedHighLightAlbumCount;

    private List<StoryAlbumInfo> mFeaturedHighLightData = new LinkedList<StoryAlbumInfo>();

    // Notified when loading of the featured highlights finishes.
    private FeaturedHighLightLoadResultListener mFeaturedHighLightLoadResultListener;

    private Typeface mHighLightFragmentTypeface = null;
    /**
     * mSlotWidth comes from updateSlotWidth; mViewWidth starts at zero and is later taken from a
     * laid-out cover view.
     */
    private int mSlotWidth, mViewWidth;
    private LayoutInflater mLayoutInflater;
    /**
     * Text sizes from resources, passed to HighLightUtils.getUniformTextSize when the album name
     * is drawn.
     */
    private int[] mAlbumNamePortDoubleTextSizes;

    public FeaturedHighLightDataAdapter(Activity activity, StoryAlbumSetDataLoader source) {
        mActivity = activity;
        mSource = source;
        // Must follow the mActivity assignment, because the width calculation reads the window
        // width through mActivity.
        updateSlotWidth();
        Resources res = activity.getResources();
        // Bulk that reloadImage queues its reload jobs on.
        mJobBulk = PhotoShareUtils.getBulk(2);
        mAlbumNamePortDoubleTextSizes = res.getIntArray(R.array.album_name_port_double_text_size_array);
        mHighLightFragmentTypeface = Typeface.DEFAULT;
    }

    public void onSizeChanged() {
        // A null source is treated as having no featured albums.
        mFeaturedHighLightAlbumCount = (mSource == null) ? 0 : mSource.getHeaderSize();
        GalleryLog.debug(TAG, "onSizeChanged, mFeaturedHighLightAlbumCount: " + mFeaturedHighLightAlbumCount);
        if (mFeaturedHighLightLoadResultListener != null) {
            // Passes true when there is nothing to show.
            mFeaturedHighLightLoadResultListener.onFeaturedHighLightLoadFinish(mFeaturedHighLightAlbumCount == 0);
        }
        // A full refresh is needed because the item count itself may have changed.
        notifyDataSetChanged();
    }

    /**
     * Redraws only the card at index; the item count is left unchanged.
     */
    public void onContentChanged(int index) {
        notifyItemChanged(index);
    }

    @Override
    public int getItemCount() {
        return mFeaturedHighLightAlbumCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the count get type -1, which the holder stores so onBindViewHolder can
        // skip them.
        if (position < mFeaturedHighLightAlbumCount) {
            return TYPE_ITEM;
        }
        return -1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GalleryLog.debug(TAG, "onCreateViewHolder ViewType:" + viewType);
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        // Every card uses the same layout whatever the view type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.highlights_featured_image_item, parent,
                false);
        ViewHolder viewHolder = ViewHolder.createViewHolder(view);
        viewHolder.setType(viewType);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GalleryLog.debug(TAG, "onBindViewHolder pos:" + position);
        // Guards against positions that no longer exist after the count shrinks.
        if (position >= mFeaturedHighLightAlbumCount) {
            GalleryLog.debug(TAG, "onBindViewHolder invalid position:" + position);
            return;
        }
        if (holder.getType() == -1) {
            GalleryLog.debug(TAG, "onBindViewHolder type error");
            return;
        }
        featuredHighLightItemViewHolder(holder, position);
    }

    private void featuredHighLightItemViewHolder(ViewHolder holder, int position) {
        // If the source has no set here, the holder keeps whatever it showed before.
        MediaSet mediaSet = mSource.getMediaSet(position);
        if (mediaSet == null) {
            GalleryLog.debug(TAG, "featuredHighLightItemViewHolder mediaSet == null, position=" + position);
            return;
        }
        // The card width is set before any image load, so loaders see the final slot width.
        initItemSize(holder);

        SimpleDraweeView cover = (SimpleDraweeView) holder.getView(R.id.album_cover_image);
        if (cover == null) {
            GalleryLog.debug(TAG, "featuredHighLightItemViewHolder: cover is null.");
            return;
        }
        // A null cover array gives the default cover, and no click listener is set in that case.
        MediaItem[] coverItem = mSource.getCoverItem(position);
        if (coverItem != null) {
            showCover(holder, mediaSet, cover, coverItem);
            // Path and cluster type are read now, so the click handler uses the values from this
            // bind.
            Path path = mediaSet.getPath();
            String clusterTypeName = StoryAlbumFeatureWrapper.getInstanceInAppProcess(mActivity)
                    .getStoryClusterType(mediaSet).name();
            cover.setOnClickListener(clickedView -> HighLightUtils.jumpToStoryAlbumDetail(path.toString(),
                    clickedView, "from-featured-highlights", clusterTypeName));
        } else {
            GalleryLog.debug(TAG, "featuredHighLightItemViewHolder setDefaultCover, position = " + position);
            HighLightUtils.setDefaultCover(cover);
        }
    }

    private void showCover(ViewHolder holder, MediaSet mediaSet, SimpleDraweeView cover, MediaItem[] coverItem) {
        StoryAlbumFeatureWrapper instanceInAppProcess = StoryAlbumFeatureWrapper.getInstanceInAppProcess(mActivity);
        String storyName = instanceInAppProcess.getStorySuggestionName(mediaSet);
        // These defaults send empty arrays and non-Gallery first items to the plain cover path.
        boolean isStyled = false;
        String spKey = "";
        String storyCode = "";
        String storyTitle = "";

        if (coverItem.length > 0 && coverItem[0] instanceof GalleryMediaItem) {
            GalleryMediaItem mediaItem = (GalleryMediaItem) coverItem[0];
            // With no suggestion name the code gets an "_fa" suffix and the set's own name as
            // title; otherwise "_featured" with the suggestion name, e.g. code "X" becomes
            // "X_featured".
            if (TextUtils.isEmpty(storyName)) {
                storyCode = instanceInAppProcess.queryStoryCode(mediaSet) + "_fa";
                storyTitle = mediaSet.getName();
            } else {
                storyCode = instanceInAppProcess.queryStoryCode(mediaSet) + "_featured";
                storyTitle = storyName;
            }
            String genStyleHashKey = StoryAlbumStyleUtils.genStyleHashKey(storyCode, mediaItem.getHash(), storyTitle);
            spKey = StoryAlbumStyleUtils.getPhotoKey(mActivity, storyCode);
            // Styled only if the cached bitmap file exists and the stored key equals the freshly
            // generated one.
            isStyled = StoryAlbumStyleUtils.isBitmapFromCacheFileExist(mActivity, storyCode)
                    && TextUtils.equals(spKey, genStyleHashKey);
            // A missing stored photo bound also forces the plain path.
            isStyled &= StoryAlbumStyleUtils.getPhotoBound(mActivity, storyCode).isPresent();
            GalleryLog.debug(TAG, "featuredHighLightItemViewHolder isStyled: " + isStyled + " spKey: " + spKey
                    + " genKey: " + genStyleHashKey +" storyCode:" + storyCode);
        }
        if (isStyled && !TextUtils.isEmpty(storyCode)) {
            setCover(coverItem, cover, storyCode, storyTitle);
            // A styled cover with no suggestion name hides both text labels instead of filling
            // them.
            if (!TextUtils.isEmpty(storyName)) {
                showItemCover(holder, mediaSet, cover);
            } else {
                holder.getView(R.id.album_name).setVisibility(View.GONE);
                holder.getView(R.id.album_tips).setVisibility(View.GONE);
            }
        } else {
            showNormalCover(holder, coverItem, cover, mediaSet);
        }
    }

    private void showNormalCover(ViewHolder holder, MediaItem[] mediaItems, SimpleDraweeView cover,
            MediaSet mediaSet) {
        // For an empty array or null first item nothing is loaded, and the labels are left as they
        // were.
        if (mediaItems == null || mediaItems.length <= 0 || mediaItems[0] == null) {
            return;
        }

        MediaItem item = mediaItems[0];
        // Without a file path no image is loaded and both labels are hidden.
        if (TextUtils.isEmpty(item.getFilePath())) {
            GalleryLog.debug(TAG, "imageItemViewHolder the filePath is invalid.");
            holder.getView(R.id.album_name).setVisibility(View.GONE);
            holder.getView(R.id.album_tips).setVisibility(View.GONE);
            return;
        }
        ImageLoader.Builder builder = new ImageLoader.Builder(cover, mediaItems[0]);
        // Plain covers load at the big size with the small flag set.
        builder.setSize(STORY_ALBUM_BIG_IMAGE_SIZE).setSmall(true).build().loadImage();
        showItemCover(holder, mediaSet, cover);
    }

    private void setCover(MediaItem[] mediaItems, SimpleDraweeView mCover, String storyCode, String storyTitle) {
        if (mediaItems == null || mediaItems.length <= 0 || mediaItems[0] == null) {
            return;
        }
        MediaItem item = mediaItems[0];
        // A reload job for the first item is queued before its cover load starts.
        reloadImage(item);

        if (item instanceof GalleryMediaItem) {
            GalleryMediaItem mediaItem = (GalleryMediaItem) item;
            // When the width is already known the styled load starts now; otherwise it is posted
            // to run after layout, and the cover's measured width is stored for all later binds.
            if (mViewWidth > 0) {
                loadStyledCover(mediaItem, mCover, storyCode, storyTitle);
            } else {
                mCover.post(() -> {
                    mViewWidth = mCover.getWidth();
                    loadStyledCover(mediaItem, mCover, storyCode, storyTitle);
                });
            }
        } else {
            ImageLoader.Builder builder = new ImageLoader.Builder(mCover, mediaItems[0],
                    FrescoUtils.getThumbnailPath(mediaItems[0]));
            builder.setSize(STORY_ALBUM_SMALL_IMAGE_SIZE).build().loadImage();
        }
    }

    private void loadStyledCover(GalleryMediaItem item, SimpleDraweeView cover, String storyCode,
            String storyName) {
        String genStyleHashKey = StoryAlbumStyleUtils.genStyleHashKey(storyCode, item.getHash(), storyName);
        // Joins the generated hash with the stored key; on the styled path these are equal, so a
        // hash "ab" yields "abab".
        String styleKey = genStyleHashKey + StoryAlbumStyleUtils.getPhotoKey(mActivity, storyCode);
        FaceCropProcessor faceCropProcessor = new FaceCropProcessor(mActivity, item, storyCode, true, styleKey);
        // The face-crop processor gets unit scale and the shared view width, which may still be
        // zero if the posted measurement saw an unlaid view.
        faceCropProcessor.setScale(1.0f);
        faceCropProcessor.setViewWidth(mViewWidth);
        ImageLoader.Builder builder = new ImageLoader.Builder(cover, item, FrescoUtils.getThumbnailPath(item),
                styleKey);
        builder.setSize(STORY_ALBUM_BIG_IMAGE_SIZE).setProcessor(faceCropProcessor).build().loadImage();
    }
    /**
     * Queues a reload job for the given MediaItem.
     * @param item MediaItem
     */
    private void reloadImage(MediaItem item) {
        // Wraps the single item in a list because the bulk takes a list, with job parameter 1.
        List<MediaItem> dataList = new ArrayList<MediaItem>();
        dataList.add(item);
        mJobBulk.reloadImageItemJob(dataList, new JobBulk.JobParameter(1));
    }

    private void showItemCover(ViewHolder holder, MediaSet mediaSet, SimpleDraweeView cover) {
        TextView albumName = (TextView) holder.getView(R.id.album_name);
        albumName.setText(mediaSet.getName());
        // Name size comes from the resource array through HighLightUtils; tips use a fixed 12sp.
        albumName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                HighLightUtils.getUniformTextSize(mAlbumNamePortDoubleTextSizes, false));
        albumName.setVisibility(View.VISIBLE);

        TextView albumTips = (TextView) holder.getView(R.id.album_tips);
        albumTips.setText(mediaSet.getSubName());
        albumTips.setVisibility(View.VISIBLE);
        albumTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_ALBUM_TIPS_TEXT_SIZE);

        // The font adjustment runs after the sizes are set, so it overrides them when the scale
        // limit is hit.
        if (FontScaleUtils.isScaleHitLimit(mActivity)) {
            FontScaleUtils.adjustFontSize(mActivity, albumName);
            FontScaleUtils.adjustFontSize(mActivity, albumTips);
        }

        HighLightUtils.setTypeface(mHighLightFragmentTypeface, albumName, albumTips);

        // Labels are hidden from accessibility; the cover instead carries "name subName" so the
        // card is read once.
        albumName.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        albumTips.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        cover.setContentDescription(new StringBuilder(mediaSet.getName()).append(" ").append(mediaSet.getSubName()));
        GalleryLog.debug(TAG, "showItemCover end!");
    }

    private void initItemSize(ViewHolder holder) {
        View itemView = holder.itemView;
        // Changes the existing layout params in place; the width is in pixels from
        // getItemWidthSize.
        itemView.getLayoutParams().width = mSlotWidth;
    }

    public void setFeaturedHighLightLoadResultListener(
            FeaturedHighLightLoadResultListener featuredHighLightLoadResultListener) {
        mFeaturedHighLightLoadResultListener = featuredHighLightLoadResultListener;
    }

    /**
     * One column in phone portrait (or its Tahiti-like equivalent), three otherwise.
     */
    public int getSpanCount(Activity activity) {
        int spanCount;
        if(ProductShape.checkIsPhonePortOrTahitiLikePhonePort(activity)) {
            spanCount = DEFAULT_PHONE_PORT_COLUMN;
        } else {
            spanCount = DEFAULT_OTHER_COLUMN;
        }
        return spanCount;
    }

    private int getItemWidthSize(Context context) {
        // A null context gives width zero.
        if (context == null) {
            return 0;
        }
        int windowWidth = LayoutHelper.getWindowWidth(context);
        int spanCount = getSpanCount(mActivity);
        // The start margin is counted on both sides, and middle gaps once per column boundary,
        // e.g. window 1080, start 24, middle 12, three columns: (1080 - (48 + 24)) / 3 = 336;
        // integer division drops any remainder.
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.emui_dimens_max_start) * 2;
        int middle_margin = context.getResources().getDimensionPixelOffset(R.dimen.emui_dimens_card_middle) * (spanCount -1);
        return (windowWidth - (margin + middle_margin)) / spanCount;
    }

    /**
     * Recomputes the card width; cards already bound keep their old width until they are bound
     * again.
     */
    public void updateSlotWidth() {
        mSlotWidth = getItemWidthSize(mActivity);
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<StoryAlbumInfo> getFeaturedHighLightData() {
        return mFeaturedHighLightData;
    }
}
