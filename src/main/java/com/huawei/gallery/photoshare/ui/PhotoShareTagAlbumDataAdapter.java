/*
 * Binds a grid of album sets from a GridAlbumSetDataLoader, showing each one's cover, name, media
 * counts and a selection checkbox, and reacts to touch gestures with press-scale animations and
 * drag selection through the SelectionManager. The loader pushes size and content changes back
 * through DataListener, which turn into full or per-item RecyclerView notifications. An internal
 * data observer uses those notifications to decide whether a rebind may reset the checkbox. When
 * the loader loads faces, covers are round face bitmaps from the album entry; otherwise a Fresco
 * thumbnail of the first cover item is loaded. setAlbumSetList must be called before any touch
 * callback, setTipsView before a non-empty size change, and the GridAlbumItemClickListener before
 * a long press or drag selection.
 */
package com.huawei.gallery.photoshare.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.RelationShip;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryFace;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.ablumlist.util.ListAlbumUtil;
import com.huawei.gallery.fresco.FrescoUtils;
import com.huawei.gallery.fresco.ImageLoader;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.view.ui.CommonViewHolderBase;
import com.huawei.gallery.view.ui.GridAlbumOnItemTouchListener;
import com.huawei.gallery.view.ui.ItemScaleAnimation;
import com.huawei.photos.R;

import java.util.Optional;

public class PhotoShareTagAlbumDataAdapter extends RecyclerView.Adapter<ViewHolder>
        implements GridAlbumSetDataLoader.DataListener, GridAlbumOnItemTouchListener.OnItemTouchListener {
    private static final String TAG = LogTags.getAppTag(PhotoShareTagAlbumDataAdapter.class.getSimpleName());

    /**
     * Drag-selection modes, fixed by the first item a gesture reaches: SELECTING_MODE acts only on
     * unselected items, UN_SELECT_MODE only on selected ones.
     */
    private static final int SELECTING_MODE = 0;

    private static final int UN_SELECT_MODE = 1;

    private static final int NORMAL_MODE = 2;

    /**
     * Used three ways by setActiveWindow: as the size of the UI range, as half of it on the left
     * side, and as the margin inside the cached window before it is moved.
     */
    private static final int ACTIVE_WINDOW_SLIDE = 18;

    private static final int TYPE_ITEM = 2;

    private static final int HALF_DIVIDED = 2;

    /**
     * Width of the cache window handed to the loader, in items.
     */
    private static final int CACHE_SIZE = 64;

    private static final int THUMBNAIL_SIZE = 512;

    /**
     * Thumbnail paths starting with this prefix are treated as having no local file, so a
     * placeholder is drawn instead of loading them.
     */
    private static final String FILE_DISABLE = "cloud-";

    private Context mContext;

    private GridAlbumSetDataLoader mAlbumSetDataLoader;

    RecyclerView mAlbumSetList;

    SelectionManager mSelectionManager;

    private GridAlbumItemClickListener mGridAlbumItemClickListener;

    private OnSizeChangedListener mOnSizeChangedListener;

    private ItemScaleAnimation mItemScaleAnimation;

    private boolean mIsOnLongPressed = false;

    private int mCurrentPosition = 0;

    /**
     * Bounds of the last window sent to the loader; both start at 0, so the first setActiveWindow
     * call always recomputes (start 18 is not below end -18).
     */
    private int mLastStart;

    private int mLastEnd;

    /**
     * Starts at -1 so the first setActiveWindow call, even for index 0, is not skipped as a
     * repeat.
     */
    private int mLastPosition = -1;

    private boolean mIsGroup = false;

    /**
     * Drag-selection state for one gesture: whether dragging may select at all, whether the mode
     * was fixed by the first item, and whether mIsCanBeSelect was already decided;
     * backToInitialState clears all three.
     */
    private boolean mIsCanBeSelect;

    private boolean mIsHasFindFirstItemSelect;

    /**
     * True after a full data change, false after an item-range change; updateCheckBox resets the
     * checkbox and count only while it is true.
     */
    boolean mIsShouldGone = true;

    private boolean mIsHasCheckedSelectState;

    private int mCurrentSelectMode = NORMAL_MODE;

    private View mTipsView;

    /**
     * Relationship key to translated label, looked up by getRelationString.
     */
    private SparseArray<String> mVals = new SparseArray<>();

    OnItemClickListener mOnItemClickListener;

    public PhotoShareTagAlbumDataAdapter(Context context, GridAlbumSetDataLoader dataLoader,
            SelectionManager selectionManager) {
        mContext = context;
        mAlbumSetDataLoader = dataLoader;
        mAlbumSetDataLoader.setModelListener(this);
        mSelectionManager = selectionManager;
        mItemScaleAnimation = new ItemScaleAnimation();
        mVals = RelationShip.getTranslatedName(context);
        // Registered here so that every notification, including the adapter's own, keeps
        // mIsShouldGone in step.
        registerAdapterDataObserver(mDataObserver);
    }

    private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        // Full refreshes drop the item animator, so later changes on the list are no longer
        // animated.
        @Override
        public void onChanged() {
            mIsShouldGone = true;
            super.onChanged();
            if (mAlbumSetList != null) {
                mAlbumSetList.setItemAnimator(null);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mIsShouldGone = false;
            super.onItemRangeChanged(positionStart, itemCount);
        }
    };

    @Override
    public int getItemCount() {
        if (mAlbumSetDataLoader == null || mAlbumSetDataLoader.size() == 0) {
            return 0;
        }
        return mAlbumSetDataLoader.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has this one type, so the TYPE_ITEM checks in onMove and onLongPress always
        // pass.
        return TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.photo_share_tag_albumset,
                viewGroup, false);
        final TextView nameTextView = view.findViewById(R.id.text_album_name);
        // Font scaling is applied once when the view is created; recycled holders keep it.
        FontScaleUtils.adjustFontSize(mContext, nameTextView);
        final TextView numberTextView = view.findViewById(R.id.text_album_count);
        FontScaleUtils.adjustFontSize(mContext, numberTextView);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int viewIndex) {
        if (holder == null || mAlbumSetDataLoader == null || !(holder instanceof ItemViewHolder)) {
            return;
        }
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        GalleryLog.debug(TAG, "position:" + viewIndex + ", item converted index:" + viewIndex);
        // Filled only in face mode; otherwise it stays empty and initView takes the thumbnail
        // branch, which never reads it.
        Optional<GridAlbumSetDataLoader.AlbumEntry> albumEntry = Optional.empty();
        final MediaSet mediaSet;
        if (mAlbumSetDataLoader.getLoadFace()) {
            albumEntry = mAlbumSetDataLoader.getEntry(viewIndex);
            mediaSet = albumEntry.map(GridAlbumSetDataLoader.AlbumEntry::getMediaSet).orElse(null);
        } else {
            mediaSet = mAlbumSetDataLoader.getMediaSet(viewIndex);
        }
        if (mediaSet == null) {
            GalleryLog.debug(TAG, "index:" + viewIndex + " media set is null.");
            viewHolder.clear();
            return;
        }
        initView(albumEntry, viewHolder, viewIndex);

        viewHolder.setVisible(R.id.frame_overlay_mask, false);
        String name = getName(mediaSet);
        if (mediaSet instanceof DiscoverLocalCategoryFace) {
            DiscoverLocalCategoryFace discoverLocalCategoryFace = (DiscoverLocalCategoryFace) mediaSet;
            String relationShipInfo = discoverLocalCategoryFace.getRelationShipInfo();
            // Only the default placeholder name is replaced by a relationship label; if no label
            // is found the name becomes "", which updateAlbumDescription then turns into the
            // unnamed description.
            if (name.equals(mContext.getResources().getString(R.string.portrait_album_rename))
                    && !TextUtils.isEmpty(relationShipInfo)) {
                name = getRelationString(relationShipInfo);
            } else {
                GalleryLog.doNothing();
            }
        }
        viewHolder.setText(R.id.text_album_name, name);
        viewHolder.setText(R.id.text_album_count,
                ListAlbumUtil.getMediaCountString(mContext, mAlbumSetDataLoader.getTotalCount(viewIndex),
                mAlbumSetDataLoader.getTotalVideoCount(viewIndex)));
        viewHolder.updateCheckBox(mediaSet);
        // Stored on the holder so the shared click listener reads the position at click time, not
        // at bind time.
        viewHolder.position = viewIndex;
        onBindItemViewHolderClick(viewHolder);
        updateAlbumDescription(viewHolder, name);
    }

    /**
     * Parses the stored value with 0 as the fallback, maps it to a translation key and looks it
     * up; if absent, the key's alias from SAME_RELATIONSHIP_STRING is tried. Any miss yields "".
     */
    private String getRelationString(String relationShipInfo) {
        if (TextUtils.isEmpty(relationShipInfo)) {
            return "";
        }
        int intData = Utils.parseIntSafely(relationShipInfo, 0);
        int translateKey = RelationShip.getKey(intData);
        String name = mVals.get(translateKey);
        if (name == null) {
            if (RelationShip.SAME_RELATIONSHIP_STRING.containsKey(translateKey)) {
                name = mVals.get(RelationShip.SAME_RELATIONSHIP_STRING.get(translateKey));
            }
        }
        if (name != null) {
            return name;
        } else {
            return "";
        }
    }

    /**
     * Placeholder or empty names get a generic unnamed description. It is set on the round image
     * in both modes, though that view is hidden in thumbnail mode.
     */
    private void updateAlbumDescription(ItemViewHolder viewHolder, String name) {
        if (name.equals(mContext.getResources().getString(R.string.portrait_album_rename)) || name.isEmpty()) {
            name = mContext.getString(R.string.unnamed_character_description);
        }
        ((ImageView) viewHolder.getView(R.id.album_cover_image_round)).setContentDescription(name);
    }

    /**
     * Resets the cover views a recycled holder may have changed, then draws the first cover item.
     * A missing item or path clears the holder, and onBindViewHolder still goes on to fill the
     * text.
     */
    private void initView(Optional<GridAlbumSetDataLoader.AlbumEntry> optional, ItemViewHolder viewHolder,
            int viewIndex) {
        viewHolder.setVisible(R.id.album_cover_image_round, false);
        viewHolder.setVisible(R.id.album_cover_image, true);
        viewHolder.getView(R.id.albumset_info).setAlpha(1.0f);
        MediaItem[] mediaItems = mAlbumSetDataLoader.getCoverItem(viewIndex);
        if (mediaItems == null || mediaItems.length <= 0 || mediaItems[0] == null
                || mediaItems[0].getFilePath() == null) {
            GalleryLog.warnToDfs("PEOPLE_ALBUM", TAG, "mediaItems null. index=" + viewIndex);
            viewHolder.clear();
            return;
        }
        viewHolder.setVisible(R.id.album_cover_image_stroke, true);
        SimpleDraweeView cropImageView = (SimpleDraweeView) viewHolder
                .getView(R.id.album_cover_image);
        ImageView roundImageView = (ImageView) viewHolder.getView(R.id.album_cover_image_round);
        if (mAlbumSetDataLoader.getLoadFace()) {
            cropImageView.setVisibility(View.GONE);
            roundImageView.setVisibility(View.VISIBLE);
            // A face-mode cover needs the entry's face bitmap; without an entry the holder is
            // cleared.
            if (!optional.isPresent()) {
                GalleryLog.debug(TAG, "albumEntry is null");
                viewHolder.clear();
                return;
            }
            // Cloud placeholders get an empty picture, a missing face bitmap gets a damaged-image
            // icon, and only a real face is center-cropped.
            if (mediaItems[0].isCloudPlaceholder()) {
                roundImageView.setScaleType(ImageView.ScaleType.CENTER);
                roundImageView.setImageDrawable(mContext.getDrawable(R.drawable.pic_gallery_album_empty_day));
            } else if (optional.get().getFace() == null) {
                GalleryLog.debugToDfs("PEOPLE_ALBUM", TAG, "face bitmap is null, index="
                        + viewIndex);
                roundImageView.setScaleType(ImageView.ScaleType.CENTER);
                roundImageView.setImageDrawable(mContext.getDrawable(R.drawable.ic_gallery_list_damage_image));
            } else {
                roundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                roundImageView.setImageBitmap(optional.get().getFace());
            }
        } else {
            roundImageView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.VISIBLE);
            setImageResourceByFresco(cropImageView, mediaItems[0]);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView holderView) {
        if (holderView == null) {
            return;
        }
        super.onAttachedToRecyclerView(holderView);
        RecyclerView.LayoutManager layoutManager = holderView.getLayoutManager();
        if (!(layoutManager instanceof GridLayoutManager)) {
            return;
        }
        GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
        // Every position takes one span, so no row is wider than a single grid cell.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
    }

    public void setAlbumSetList(RecyclerView albumSetList) {
        mAlbumSetList = albumSetList;
    }

    public void setTipsView(View view) {
        mTipsView = view;
    }

    /**
     * Keeps the loader's UI range and cached window around index. The UI range is always updated,
     * and the window is moved only when index leaves its inner zone. Example: size 500, first call
     * with index 100 gives UI range [91,127); the window centres on 109 minus 32, giving [77,141).
     * Later calls with index in [95,105) keep that window.
     */
    protected void setActiveWindow(int index) {
        if (mLastPosition == index) {
            return;
        }
        mLastPosition = index;
        if (index < 0) {
            return;
        }
        int start = mLastStart + ACTIVE_WINDOW_SLIDE;
        int end = mLastEnd - ACTIVE_WINDOW_SLIDE;
        int start2 = Math.max(0, index - ACTIVE_WINDOW_SLIDE / HALF_DIVIDED);
        int end2 = Math.min(index + ACTIVE_WINDOW_SLIDE + ACTIVE_WINDOW_SLIDE / HALF_DIVIDED,
                mAlbumSetDataLoader.size());
        mAlbumSetDataLoader.setUIRange(start2, end2);
        if (start < end && index >= start && index + ACTIVE_WINDOW_SLIDE < end) {
            return;
        }
        // Centres CACHE_SIZE items on the middle of [index, index + 18].
        start = ((index + index + ACTIVE_WINDOW_SLIDE) / HALF_DIVIDED) - CACHE_SIZE / HALF_DIVIDED;
        if (start <= 0) {
            start = 0;
        }
        end = start + CACHE_SIZE;
        if (end >= mAlbumSetDataLoader.size()) {
            end = mAlbumSetDataLoader.size();
        }
        // Near the end the window is shifted back to keep its full width. Example: size 70, index
        // 60 gives start 37 and end 70, so start becomes 6.
        if (end - start < CACHE_SIZE) {
            start = end - CACHE_SIZE;
            if (start <= 0) {
                start = 0;
            }
        }
        mAlbumSetDataLoader.setActiveWindow(start, end);

        mLastStart = start;
        mLastEnd = end;

        GalleryLog.debug(TAG, "updateSlidingWindow start:" + mLastStart + " end:" + mLastEnd);
    }

    /**
     * Pivot and rotation are reset so a placeholder is not drawn with rotation left over from a
     * recycled view.
     */
    private void setImageResource(ImageView imageView, int resId) {
        imageView.setImageResource(resId);
        imageView.setPivotX(imageView.getWidth() / 2.0f);
        imageView.setPivotY(imageView.getHeight() / 2.0f);
        imageView.setRotation(0);
    }

    private void setImageResourceByFresco(SimpleDraweeView simpleDraweeView, MediaItem mediaItem) {
        if (simpleDraweeView == null) {
            return;
        }
        if (null == mediaItem) {
            simpleDraweeView.setImageURI((Uri) null);
            return;
        }
        int rotation = mediaItem.getRotation();
        String imagePath = FrescoUtils.getThumbnailPath(mediaItem);
        // Path and rotation together form the tag. A rebind with the same tag skips reloading,
        // while a rotation change alone forces a reload.
        String curTag = imagePath + rotation;
        if (notExistFile(imagePath)) {
            setImageResource(simpleDraweeView, R.drawable.ic_public_album_empty);
            // Tagging the placeholder makes a later real path produce a different tag and trigger
            // a load.
            simpleDraweeView.setTag(R.id.id_tag_key, imagePath + rotation);
        } else {
            Object tagObject = simpleDraweeView.getTag(R.id.id_tag_key);
            String imagePathTag = null;
            if (tagObject instanceof String) {
                imagePathTag = (String) tagObject;
            }
            if (!TextUtils.equals(imagePathTag, curTag)) {
                ImageLoader.Builder builder = new ImageLoader.Builder(simpleDraweeView, mediaItem, imagePath);
                builder.setSize(THUMBNAIL_SIZE).setSmall(true).setRoundRadius((int) mContext.getResources()
                        .getDimension(R.dimen.discover_item_margin_4dp)).build().loadImage();
                simpleDraweeView.setTag(R.id.id_tag_key, imagePath + rotation);
            }
        }
    }

    private boolean notExistFile(String path) {
        return path == null || path.startsWith(FILE_DISABLE);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.mOnItemClickListener = clickListener;
    }

    /**
     * Called for clicks on an item or its name, with the position last bound to the holder.
     */
    public interface OnItemClickListener {
        void onItemClick(ViewHolder viewHolder, View view, int position);
    }

    /**
     * Installs one listener per holder, skipping holders that already have one. Since the listener
     * reads holder.position, it stays correct as the holder is rebound to other positions.
     */
    private void onBindItemViewHolderClick(final ItemViewHolder holder) {
        if (holder == null || holder.itemView == null) {
            return;
        }
        if (holder.itemView.hasOnClickListeners()) {
            return;
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder, view, holder.position);
                }
            }
        };
        holder.itemView.setOnClickListener(onClickListener);
        // the album name reacts to clicks like the item itself
        holder.getView(R.id.text_album_name).setOnClickListener(onClickListener);
    }

    class ItemViewHolder extends CommonViewHolderBase {

        private TextView mPhotoNumTextview;

        private CheckBox mCheckBox;

        ItemViewHolder(View view) {
            super(view);
            mPhotoNumTextview = view.findViewById(R.id.text_album_count);
            mCheckBox = view.findViewById(R.id.id_checkbox);
        }

        /**
         * In selection mode the count is hidden and the checkbox shows the set's selection state.
         * A fresh listener toggling this set's path is attached on each bind, replacing the one
         * from a previous set. Outside selection mode the reset happens only after a full refresh.
         */
        private void updateCheckBox(MediaSet set) {
            if (mSelectionManager.inSelectionMode()) {
                mPhotoNumTextview.setVisibility(View.INVISIBLE);
                topFrame.setAlpha(1.0f);
                mCheckBox.setVisibility(View.VISIBLE);
                mCheckBox.setChecked(mSelectionManager.isItemSelected(set.getPath()));
                mCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSelectionManager.toggle(set.getPath());
                    }
                });
            } else if (mIsShouldGone) {
                mPhotoNumTextview.setVisibility(View.VISIBLE);
                mCheckBox.setChecked(false);
                mCheckBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null name gives "", while an empty name gives the placeholder rename string, which
     * onBindViewHolder may later swap for a relationship label.
     */
    private String getName(MediaSet mediaSet) {
        String name = mediaSet.getName();
        if (name == null) {
            return "";
        }
        if (TextUtils.isEmpty(name)) {
            name = mContext.getResources().getString(R.string.portrait_album_rename);
        }
        return name;
    }

    /**
     * Only non-negative indexes are refreshed. notifyItemChanged reaches onItemRangeChanged, which
     * clears mIsShouldGone for the rebind.
     */
    @Override
    public void onContentChanged(int index) {
        if (index == -1) {
            GalleryLog.debug(TAG, "index:" + index + " invalid layoutPos:" + index);
            return;
        }
        GalleryLog.debug(TAG, "contentChanged:" + index + " pos:" + index);
        if (mAlbumSetDataLoader == null || index < 0) {
            return;
        }
        notifyItemChanged(index);
    }

    /**
     * Tips are hidden when data arrives but never shown again here when size is 0. The full
     * refresh sets mIsShouldGone and drops the item animator.
     */
    @Override
    public void onSizeChanged(int size) {
        if (size == 0) {
            GalleryLog.debug(TAG, "onSizeChanged: data is empty.");
        } else {
            mTipsView.setVisibility(View.GONE);
        }
        if (mOnSizeChangedListener != null) {
            mOnSizeChangedListener.onSizeChanged(size);
        }
        notifyDataSetChanged();
    }

    public void setIsGroup(boolean isGroup) {
        mIsGroup = isGroup;
    }

    public boolean isGroup() {
        return mIsGroup;
    }

    public void setGridAlbumItemClickListener(GridAlbumItemClickListener listener) {
        mGridAlbumItemClickListener = listener;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mOnSizeChangedListener = listener;
    }

    @Override
    public void disableScrollVertical(boolean isDisabled) {
    }

    /**
     * Ignored in selection mode or while the list scrolls. Otherwise the pressed position is
     * recorded, because onUp and onLongPress animate that position rather than their own argument.
     */
    @Override
    public void onDown(int position) {
        if (mSelectionManager.inSelectionMode()) {
            return;
        }
        if (mAlbumSetList.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        mIsOnLongPressed = false;
        mCurrentPosition = position;
        RecyclerView.ViewHolder holder = mAlbumSetList
                .findViewHolderForAdapterPosition(position);
        if (holder != null && holder instanceof CommonViewHolderBase) {
            mItemScaleAnimation.onDownAnimation(holder.itemView);
        }
    }

    /**
     * Falls back to 1.0, meaning no scale, when no animation object exists.
     */
    public float getCurrentScale() {
        if (mItemScaleAnimation != null) {
            return mItemScaleAnimation.getCurrentScale();
        }
        return 1.0f;
    }

    @Override
    public void autoScroll(int curTouchViewPosX, float xRate, int screenWidth) {
    }

    @Override
    public boolean isSupportMoveRange() {
        return false;
    }

    @Override
    public void cancelSelectedItem(int beginPos, int endPos) {
    }

    @Override
    public void onMoveSelectModeChange(boolean modeChange) {
    }

    @Override
    public void onDragViewTouchEvent(MotionEvent ev, int lastPosAndPressState) {
    }

    /**
     * Handles one item reached by a selection drag. Nothing happens until onLongPress or onScroll
     * has allowed dragging, and the first item reached fixes the mode if a long press has not.
     */
    private void onMove(int position) {
        if (!mSelectionManager.inSelectionMode()) {
            return;
        }
        int type = getItemViewType(position);
        if (type != TYPE_ITEM) {
            return;
        }
        if (position >= 0 && position < mAlbumSetDataLoader.size()) {
            if (!mIsCanBeSelect) {
                return;
            }
            MediaSet mediaSet = mAlbumSetDataLoader.getMediaSet(position);
            if (mediaSet == null) {
                return;
            }
            boolean inSelect = mSelectionManager.isItemSelected(mediaSet.getPath());
            if (!mIsHasFindFirstItemSelect) {
                if (inSelect) {
                    mCurrentSelectMode = UN_SELECT_MODE;
                } else {
                    mCurrentSelectMode = SELECTING_MODE;
                }
                mIsHasFindFirstItemSelect = true;
            }
            // Example: a drag starting on an unselected item sets SELECTING_MODE, so unselected
            // items flip to true and reach onSingleSelect while selected ones are skipped;
            // starting on a selected item only selected ones reach it.
            switch (mCurrentSelectMode) {
                case UN_SELECT_MODE:
                    break;
                case SELECTING_MODE:
                    inSelect = !inSelect;
                    break;
                default:
                    GalleryLog.debug(TAG, "onMove in normal mode.");
                    inSelect = true;
                    break;
            }
            if (inSelect) {
                mGridAlbumItemClickListener.onSingleSelect(position);
                // The whole list is refreshed after each handled item, so the checkbox reset in
                // updateCheckBox is allowed again.
                PhotoShareTagAlbumDataAdapter.this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Visits both ends inclusive in the drag's direction; for example, start 5 and end 2 visits 5,
     * 4, 3, 2.
     */
    @Override
    public void onMove(int start, int end) {
        if (start <= end) {
            for (int i = start; i <= end; i++) {
                onMove(i);
            }
        } else {
            for (int i = start; i >= end; i--) {
                onMove(i);
            }
        }
    }

    /**
     * Only the first scroll of a gesture decides whether dragging may select; later calls cannot
     * change it until backToInitialState.
     */
    @Override
    public void onScroll(boolean hasMovedSelectedItem) {
        if (!mSelectionManager.inSelectionMode()) {
            return;
        }
        if (!mIsHasCheckedSelectState) {
            mIsCanBeSelect = hasMovedSelectedItem;
            mIsHasCheckedSelectState = true;
        }
    }

    @Override
    public void onFling() {
        if (mItemScaleAnimation != null) {
            mItemScaleAnimation.cancelAnimation();
        }
    }

    /**
     * Drag state is reset before anything else, so it is cleared even when a long press or
     * selection mode skips the release animation.
     */
    @Override
    public void onUp(int position) {
        backToInitialState();
        if (mIsOnLongPressed) {
            return;
        }
        if (mSelectionManager.inSelectionMode()) {
            return;
        }
        RecyclerView.ViewHolder holder = mAlbumSetList
                .findViewHolderForAdapterPosition(mCurrentPosition);
        if (holder != null && holder instanceof CommonViewHolderBase) {
            mItemScaleAnimation.onUpAnimation(holder.itemView);
        }
    }

    @Override
    public void onCancel() {
        backToInitialState();
    }

    /**
     * Returns drag selection to its state before a gesture; called on both release and cancel.
     */
    private void backToInitialState() {
        mCurrentSelectMode = NORMAL_MODE;
        mIsHasCheckedSelectState = false;
        mIsCanBeSelect = false;
        mIsHasFindFirstItemSelect = false;
    }

    /**
     * Marks the gesture as a long press, and only onDown clears that mark, so the following onUp
     * skips its release animation. Outside selection mode the press animation plays for the
     * position from onDown. The pressed set then fixes the drag mode, is passed to onSingleSelect,
     * and enables drag selection unless onScroll has already decided it.
     */
    @Override
    public void onLongPress(int position) {
        mIsOnLongPressed = true;
        int type = getItemViewType(position);
        if (type != TYPE_ITEM) {
            return;
        }
        if (!mSelectionManager.inSelectionMode()) {
            RecyclerView.ViewHolder holder = mAlbumSetList
                    .findViewHolderForAdapterPosition(mCurrentPosition);
            if (holder != null && holder instanceof CommonViewHolderBase) {
                mItemScaleAnimation.onLongPressAnimation(holder.itemView,
                        ((CommonViewHolderBase) holder).topFrame);
            }
        }
        if (position >= 0 && position < mAlbumSetDataLoader.size()) {
            MediaSet mediaSet = mAlbumSetDataLoader.getMediaSet(position);
            if (mediaSet == null) {
                return;
            }
            if (!mIsHasFindFirstItemSelect) {
                boolean inSelect = mSelectionManager.isItemSelected(mediaSet.getPath());
                mCurrentSelectMode = inSelect ? UN_SELECT_MODE : SELECTING_MODE;
                mIsHasFindFirstItemSelect = true;
            }
            mGridAlbumItemClickListener.onSingleSelect(position);
            if (!mIsHasCheckedSelectState) {
                mIsCanBeSelect = true;
                mIsHasCheckedSelectState = true;
            }
        }
    }

    /**
     * Returns 0 when no loader is present, otherwise the loader's size.
     */
    public int getTotalCount() {
        if (mAlbumSetDataLoader == null) {
            return 0;
        }
        return mAlbumSetDataLoader.size();
    }

    public interface GridAlbumItemClickListener {
        /**
         * select the item at the index
         *
         * @param itemIndex the index of the selected item
         */
        void onSingleSelect(int itemIndex);
    }

    public interface OnSizeChangedListener {
        /**
         * Album's size changed
         *
         * @param size Album size
         */
        void onSizeChanged(int size);
    }
}
