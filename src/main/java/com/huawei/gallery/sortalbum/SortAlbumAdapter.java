/*
 * Binds the album-sorting list: a RecyclerView adapter that turns the entries of a
 * GridAlbumSetDataLoader into title rows, divider or category rows and album rows, and lets the
 * user reorder albums by dragging. getItemCount caches the loader's album count in mElementSize,
 * and getItemViewType and onBindViewHolder use that value to place an extra trailing title row, so
 * they depend on getItemCount having run first. A drag starts from a holder's handle touch or long
 * press through HwItemTouchHelper. startDragging freezes the loader, onMove swaps entries as the
 * row travels, and startSortAlbumsAfterDragEnd reports the moved album and its new neighbours to
 * the FragmentListener before it resets drag state and unfreezes. Sort spinners in title rows save
 * each choice in shared preferences per sort key and ask the fragment to re-sort.
 */
package com.huawei.gallery.sortalbum;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.album.PhotoShareTimeBucketAlbum;
import com.android.gallery3d.data.album.VirtualFunctionalAlbum;
import com.android.gallery3d.data.utils.AlbumSortHelper;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.ablumlist.util.ListAlbumUtil;
import com.huawei.gallery.fresco.FrescoUtils;
import com.huawei.gallery.fresco.ImageLoader;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.SortSpinnerActionBar;
import com.huawei.photos.R;
import com.huawei.uikit.hwrecyclerview.widget.HwItemTouchHelper;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.util.Optional;

/**
 * Acts at once as adapter, click target, loader listener, sort-spinner listener and drag listener,
 * so all of these callbacks share the drag fields and mElementSize below.
 */
public class SortAlbumAdapter extends RecyclerView.Adapter<SortAlbumAdapter.DataViewHolder> implements
                                                                                            View.OnClickListener,
                                                                                            GridAlbumSetDataLoader.DataListener,
                                                                                            AlbumSortActionMode.Listener,
                                                                                            SortItemTouchCallBack.OnItemTouchListener {
    private static final String TAG = LogTags.getAppTag("SortAlbumAdapter");

    /**
     * Callbacks to the hosting fragment
     */
    public interface FragmentListener {
        /**
         * OnClick
         *
         * @param view which view
         */
        void onItemClick(View view);

        /**
         * manageAlbumIndex
         *
         * @param dragUpDirection true if drag to up direction,false otherwise
         * @param dragMediaSet this mediaSet drag down
         * @param changeDragToMediaSet this mediaSet to drag
         * @param preChangedDraggedMediaSet update sort index previous media item
         */
        void manageAlbumIndex(boolean dragUpDirection, MediaSet dragMediaSet, MediaSet changeDragToMediaSet,
                MediaSet preChangedDraggedMediaSet);

        /**
         * set item is dragging
         *
         * @param isDragging is dragging
         */
        void setIsDragging(boolean isDragging);

        /**
         * Set drag from position
         *
         * @param dragFromPos drag from position
         */
        void setMinDragFrom(int dragFromPos);

        /**
         * update Sort Album Index Job
         *
         * @param sortType sort type
         * @param locationType location type
         */
        void updateSortAlbumIndexJob(int sortType, int locationType);
    }

    /**
     * DataViewHolder
     */
    public class DataViewHolder extends RecyclerView.ViewHolder
            implements View.OnLongClickListener, View.OnTouchListener {
        private View mItemView;

        private int mViewType;

        /**
         * Constructor
         *
         * @param itemView itemView
         * @param viewType viewType
         */
        public DataViewHolder(View itemView, int viewType) {
            super(itemView);
            mItemView = itemView;
            mViewType = viewType;
        }

        /**
         * Consumes every event whose view and event are non-null by returning true. Only an
         * ACTION_DOWN on the drag handle (item_movelist_image) starts a drag, so touching the
         * handle begins reordering without waiting for a long press.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action;
            if (v == null || event == null) {
                GalleryLog.debug(TAG, "view = " + v + ", motionEvent = " + event);
                return false;
            }

            action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    GalleryLog.info(TAG, "ACTION_DOWN");
                    if (v.getId() == R.id.item_movelist_image) {
                        mItemTouchHelper.startDrag(this);
                    }
                    break;
                default:
                    GalleryLog.info(TAG, "action = " + action);
                    break;
            }
            return true;
        }

        /**
         * A long press on the album info area starts a drag of this holder, and returning true
         * marks the long click as handled.
         */
        @Override
        public boolean onLongClick(View v) {
            mItemTouchHelper.startDrag(this);
            return true;
        }

        public Optional<String> getAlbumName() {
            return this.getName(R.id.item_album_name);
        }

        public Optional<String> getTitleName() {
            return this.getName(R.id.other_album_title);
        }

        /**
         * Finds a TextView in this row by id and returns its text. It returns empty when the row
         * view, the TextView or its text is missing or empty; getAlbumName and getTitleName differ
         * only in the id they pass.
         */
        private Optional<String> getName(int containerId) {
            if (mItemView == null) {
                GalleryLog.debug(TAG, "getTitleName : mItemView is null");
                return Optional.empty();
            }

            TextView nameView = ((TextView) mItemView.findViewById(containerId));
            if (nameView == null || TextUtils.isEmpty(nameView.getText())) {
                GalleryLog.debug(TAG, "getTitleName : get name error");
                return Optional.empty();
            }
            return Optional.of(String.valueOf(nameView.getText()));
        }

        /**
         * Setting touch listener for the drag handle
         */
        public void setTouchListener() {
            // Shows the handle on each bind and then routes its touches to onTouch; when the row
            // has no handle view, nothing is wired.
            if (mItemView == null) {
                GalleryLog.debug(TAG, "setTouchListener : mItemView is null");
                return;
            }
            View moveListView = mItemView.findViewById(R.id.item_movelist_image);
            if (moveListView == null) {
                GalleryLog.debug(TAG, "setTouchListener : moveListView is null");
                return;
            }
            moveListView.setVisibility(View.VISIBLE);
            moveListView.setOnTouchListener(this);
        }

        /**
         * Setting listener for long click album info
         */
        public void setLongClickListener() {
            if (mItemView == null) {
                GalleryLog.debug(TAG, "setLongTouchListener : mItemView is null");
                return;
            }
            View albumInfo = mItemView.findViewById(R.id.album_info);
            if (albumInfo == null) {
                GalleryLog.debug(TAG, "setLongTouchListener : albumInfo is null");
                return;
            }
            // Haptic feedback is turned off for the long press that starts a drag.
            albumInfo.setHapticFeedbackEnabled(false);
            albumInfo.setOnLongClickListener(this);
        }

        public View getItemView() {
            return mItemView;
        }

        public int getViewType() {
            return mViewType;
        }

        /**
         * Clear common view
         */
        public void clear() {

            // Collapses the title, divider and drag view to GONE with height 0 so the row takes no
            // space. setNormalDragAlbum calls this when the position has no media set.
            if (mItemView == null) {
                GalleryLog.debug(TAG, "clear : mItemView is null");
                return;
            }

            View otherListView = mItemView.findViewById(R.id.other_album_title);
            resetViewVisiblityAndHeight(otherListView, View.GONE, 0);

            View dividerView = mItemView.findViewById(R.id.item_divider);
            resetViewVisiblityAndHeight(dividerView, View.GONE, 0);

            View moveListView = mItemView.findViewById(R.id.album_drag_view);
            resetViewVisiblityAndHeight(moveListView, View.GONE, 0);
        }
    }

    /**
     * Adapter positions where the current drag began and where it last moved to; -1 means no drag.
     * startSortAlbumsAfterDragEnd acts only when both are set and then resets them.
     */
    private int mDragFrom = -1;
    private int mDragEnd = -1;
    /**
     * Last size passed to onSizeChanged, starting at 0, used to skip full refreshes when the size
     * has not changed.
     */
    private int mSize;
    /**
     * Album count cached by getItemCount; position mElementSize is the extra trailing title row.
     */
    private int mElementSize = 0;
    /**
     * Height for title rows: WRAP_CONTENT when font scaling hits its limit, otherwise the 48dp
     * dimension, so large text is not cut to a fixed height. mDefDividerHeight holds the 1dp
     * divider height.
     */
    private int mDefViewHeight;
    private int mDefDividerHeight;
    /**
     * Media set that was under the finger when the drag began, captured before onMove swaps
     * entries so the moved album is still known at drop time.
     */
    private MediaSet mDragFromMediaSet;
    private FragmentListener mFragmentListener;
    private GridAlbumSetDataLoader mAlbumSetDataLoader;
    private HwItemTouchHelper mItemTouchHelper;
    private HwRecyclerView mSortRecyclerView;
    Context mContext;

    /**
     * Constructor
     *
     * @param context context
     * @param loader GridAlbumSetDataLoader
     * @param recyclerView HwRecyclerView
     */
    public SortAlbumAdapter(Context context, GridAlbumSetDataLoader loader, HwRecyclerView recyclerView) {
        mContext = context;
        mAlbumSetDataLoader = loader;
        mSortRecyclerView = recyclerView;
        // Registers as the loader's listener so onSizeChanged and onContentChanged receive its
        // updates.
        mAlbumSetDataLoader.setModelListener(this);

        AccessibilitySortCallBack accessibility = new AccessibilitySortCallBack(mContext);
        // The touch callback receives this adapter as its OnItemTouchListener, so drags on the
        // attached RecyclerView call back into startDragging, onMove and
        // startSortAlbumsAfterDragEnd.
        SortItemTouchCallBack callBack = new SortItemTouchCallBack(this, accessibility, mSortRecyclerView);
        mItemTouchHelper = new HwItemTouchHelper(callBack);
        mItemTouchHelper.attachToRecyclerView(mSortRecyclerView);
        mDefViewHeight = FontScaleUtils.isScaleHitLimit(mContext) ? ViewGroup.LayoutParams.WRAP_CONTENT
                : (int) mContext.getResources().getDimension(R.dimen.margin_48dp);
        mDefDividerHeight = (int) mContext.getResources().getDimension(R.dimen.divider_height_1dp);
    }

    /**
     * Setting FragmentListener
     *
     * @param fragmentListener which fragmentListener
     */
    public void setFragmentListener(FragmentListener fragmentListener) {
        mFragmentListener = fragmentListener;
    }

    @Override
    public SortAlbumAdapter.DataViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        // View type 0 inflates a title row, 2 a category row, and any other type (1 or 3) an album
        // row. Each layout has a large-font variant that is used when font scaling hits its limit.
        boolean isLimited = FontScaleUtils.isScaleHitLimit(mContext);
        if (viewType == 0) {
            view = LayoutInflater.from(mContext)
                    .inflate(isLimited ? R.layout.item_sort_title_bigfont : R.layout.item_sort_title, null);
        } else if (viewType == 2) {
            view = LayoutInflater.from(mContext)
                    .inflate(isLimited ? R.layout.item_sort_album_category_bigfont : R.layout.item_sort_album_category,
                            null);
        } else {
            view = LayoutInflater.from(mContext)
                    .inflate(isLimited ? R.layout.item_sort_album_bigfont : R.layout.item_sort_album, null);
        }
        return new DataViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(SortAlbumAdapter.DataViewHolder holder, int position) {
        if (mAlbumSetDataLoader == null || mAlbumSetDataLoader.size() == 0) {
            GalleryLog.debug(TAG, "onBindViewHolder : mAlbumSetDataLoader = " + mAlbumSetDataLoader);
            return;
        }

        // The trailing row past the albums has no media set. It is bound as a title with an empty
        // sort label, which hides the spinner. For example, with mElementSize 10, position 10
        // takes this branch while positions 0 to 9 read media sets.
        if (position == mElementSize) {
            GalleryLog.info(TAG, "onBindViewHolder : position = mElementSize");
            setNormalAlbumTitle(holder, "", "", false);
            return;
        }

        MediaSet mediaSet = mAlbumSetDataLoader.getMediaSet(position);
        if (mediaSet == null) {
            GalleryLog.debug(TAG, "onBindViewHolder : mediaSet is null. position = " + position);
            return;
        }

        // Virtual functional albums act as section markers. Type 14 becomes the normal-album title
        // with the default sort label, 23 a divider, 24 the other-album title with sort key 4, and
        // 25 the more-album title with sort key 3; other types are only logged. Real albums become
        // album rows.
        if (mediaSet instanceof VirtualFunctionalAlbum) {
            int albumType = ((VirtualFunctionalAlbum) mediaSet).getType();
            switch (albumType) {
                case 14:
                    GalleryLog.info(TAG, "album name = " + mediaSet.getAblumName());
                    setNormalAlbumTitle(holder, mContext.getResources().getString(R.string.default_sort),
                                                mContext.getResources().getString(R.string.normal_album), true);
                    break;
                case 23:
                    setDivider(holder);
                    break;
                case 24:
                    String titleName = mContext.getResources().getString(R.string.other_album);
                    setOtherAlbumTitle(holder, titleName, 4);
                    break;
                case 25:
                    // Set more title
                    String moreTitleName = mContext.getResources().getString(R.string.list_divide_title_more_album);
                    setOtherAlbumTitle(holder, moreTitleName, 3);
                    break;
                default:
                    GalleryLog.debug(TAG, "AlbumType = " + albumType);
                    break;
            }
        } else {
            setNormalDragAlbum(holder, position);
        }
    }

    private void setNormalDragAlbum(DataViewHolder holder, int position) {
        View itemView = holder.getItemView();
        if (itemView == null) {
            GalleryLog.debug(TAG, "setNormalDragAlbum : itemView is null");
            return;
        }

        MediaSet mediaSet = mAlbumSetDataLoader.getMediaSet(position);
        if (mediaSet == null) {
            GalleryLog.debug(TAG, "mediaSet is null");
            holder.clear();
            return;
        }

        // Type 1 rows get the long-press and handle listeners used for dragging. Type 3 rows,
        // which AlbumSortHelper reports as auto-sorted, hide the handle and get no drag listeners.
        // A type 3 row that lacks the handle returns early, so its cover and name are not bound.
        if (holder.getViewType() == 1) {
            holder.setLongClickListener();
            holder.setTouchListener();
        } else if (holder.getViewType() == 3) {
            View moveListView = itemView.findViewById(R.id.item_movelist_image);
            if (moveListView == null) {
                GalleryLog.debug(TAG, "setTouchListener : moveListView is null");
                return;
            }
            moveListView.setVisibility(View.GONE);
        } else {
            GalleryLog.doNothing();
        }

        SimpleDraweeView coverFrescoImage = itemView.findViewById(R.id.album_cover_image);
        setImageResourceByFresco(coverFrescoImage, mAlbumSetDataLoader.getCoverItem(position));

        TextView albumNameView = (TextView) itemView.findViewById(R.id.item_album_name);
        if (albumNameView != null) {
            albumNameView.setText(mediaSet.getAblumName());
        }
        // Runs after the name is set because the delegate reads the name back from
        // item_album_name; when there is no text, no delegate is installed.
        accessibilityForSortAlbum(holder, itemView);
        ImageView shareView = (ImageView) itemView.findViewById(R.id.share_group_image);
        if (shareView != null) {
            // The share badge uses INVISIBLE rather than GONE, so its space stays in the layout
            // for unshared albums.
            if (mediaSet instanceof PhotoShareTimeBucketAlbum) {
                shareView.setVisibility(View.VISIBLE);
            } else {
                shareView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void accessibilityForSortAlbum(DataViewHolder holder, View itemView) {
        // The delegate makes the node announce the album name. It clears the clickable flag,
        // removes action 16 and adds action 32 labelled with the adjust-order text.
        holder.getAlbumName().ifPresent(s -> itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info == null) {
                    return;
                }
                info.setClickable(false);
                info.removeAction(16);
                info.addAction(32);
                info.setContentDescription(s);
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(32, mContext.
                        getString(R.string.adjust_order_description)));
            }
        }));
    }

    protected void setImageResourceByFresco(SimpleDraweeView imageView, MediaItem[] items) {
        if (imageView == null) {
            GalleryLog.debug(TAG, "setImageResourceByFresco : imageView is null");
            return;
        }

        // A null or empty array, or a null first item, shows the empty cover and updates the view
        // tag through SortAlbumUtils. Otherwise only the first item is used as the cover.
        if (items == null || items.length == 0 || items[0] == null) {
            GalleryLog.debug(TAG, "CoverMediaItem is empty.");
            SortAlbumUtils.setEmptyViewAndViewTag(imageView);
            return;
        }

        MediaItem coverItem = items[0];
        String path = FrescoUtils.getThumbnailPath(coverItem);
        // The tag built from the cover item and its thumbnail path is stored on the view. A reload
        // happens only when the tag differs from the stored one or SortAlbumUtils.isNotExistFile
        // reports the path, so rebinding the same album does not restart the image request.
        String newTag = ListAlbumUtil.getNewTag(coverItem, path);
        Object oldTagObj = imageView.getTag(R.id.id_tag_key);
        String oldTag = oldTagObj instanceof String ? (String) oldTagObj : null;
        if (!TextUtils.equals(oldTag, newTag) || SortAlbumUtils.isNotExistFile(path)) {
            SortAlbumUtils.setViewTag(imageView, newTag);
            // The failure image is set before the load, so a failed load shows the small
            // empty-album icon. The request asks for a small 256-size thumbnail.
            imageView.getHierarchy().setFailureImage(mContext.getDrawable(R.drawable.ic_public_album_empty_small_white),
                    ScalingUtils.ScaleType.FIT_CENTER);
            new ImageLoader.Builder(imageView, coverItem, path).setSize(256)
                    .setSmall(true).build().loadImage();
        }
    }

    private void setDivider(DataViewHolder holder) {
        View itemView = holder.getItemView();
        if (itemView == null) {
            GalleryLog.debug(TAG, "setDivider : itemView is null");
            return;
        }

        // A divider row shows the 1dp divider and collapses the title to height 0 while leaving it
        // INVISIBLE. setOtherAlbumTitle does the reverse, so a recycled category row can switch
        // between the two forms.
        View dividerView = itemView.findViewById(R.id.item_divider);
        resetViewVisiblityAndHeight(dividerView, View.VISIBLE, mDefDividerHeight);
        View otherListView = itemView.findViewById(R.id.other_album_title);
        resetViewVisiblityAndHeight(otherListView, View.INVISIBLE, 0);
    }

    /**
     * Null views are logged and skipped. The changed layout params are written back with
     * setLayoutParams so that the new height triggers a layout pass.
     */
    private void resetViewVisiblityAndHeight(View view, int visibility, int height) {
        if (view == null) {
            GalleryLog.debug(TAG, "resetViewVisiblityAndHeight : view is null. visibility = " + visibility +
                             ", height = " + height);
            return;
        }

        view.setVisibility(visibility);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }

    private void setOtherAlbumTitle(DataViewHolder holder, String name, int sortKey) {
        View itemView = holder.getItemView();
        if (itemView == null) {
            GalleryLog.debug(TAG, "setOtherAlbumTitle : itemView is null");
            return;
        }

        TextView textView = (TextView) itemView.findViewById(R.id.other_album_title);
        if (textView != null && name != null) {
            textView.setText(name);
        } else {
            GalleryLog.debug(TAG, "textView = " + textView + ", titleName = " + name);
        }

        // Each bind builds a fresh AlbumSortActionMode on this section's spinner with the sort key
        // passed in, which is 4 or 3 from onBindViewHolder.
        SortSpinnerActionBar otherSortView = (SortSpinnerActionBar) itemView.findViewById(R.id.other_album_sort);
        if (otherSortView != null) {
            initSortActonMode(otherSortView, sortKey);
        }

        resetViewVisiblityAndHeight(textView, View.VISIBLE, mDefViewHeight);
        View dividerView = itemView.findViewById(R.id.item_divider);
        resetViewVisiblityAndHeight(dividerView, View.INVISIBLE, 0);
    }

    private void setNormalAlbumTitle(DataViewHolder holder, String sortTypeString, String albumsType,
            boolean visiable) {
        View itemView = holder.getItemView();
        if (itemView == null) {
            GalleryLog.debug(TAG, "setNormalAlbumTitle : itemView is null");
            return;
        }

        SortSpinnerActionBar normalSortTitle = (SortSpinnerActionBar) itemView.findViewById(R.id.normal_album_sort);
        if (normalSortTitle != null) {
            // The normal-album title always uses sort key 0.
            initSortActonMode(normalSortTitle, 0);
            // An empty sort label hides the spinner but keeps its space. A non-empty label shows
            // it again.
            if (TextUtils.isEmpty(sortTypeString)) {
                normalSortTitle.setVisibility(View.INVISIBLE);
            } else {
                normalSortTitle.setVisibility(View.VISIBLE);
            }
        }

        TextView titleView = (TextView) itemView.findViewById(R.id.album_type_title);
        if (titleView != null) {
            titleView.setText(albumsType);
        }
    }

    /**
     * Restores the spinner to the value saved under album_sort_key_ plus the key, defaulting to 0,
     * and sets this adapter as its listener so onItemSelected receives changes.
     */
    private void initSortActonMode(SortSpinnerActionBar sortTitle, int sortKey) {
        AlbumSortActionMode mSortMode = new AlbumSortActionMode(sortTitle);
        mSortMode.initViewItem(sortKey, SharePreferenceUtils.getInt(mContext,
                "album_sort_key_" + sortKey, 0));
        mSortMode.setListener(this);
    }

    @Override
    public int getItemCount() {
        // Caches the count in mElementSize as a side effect; getItemViewType and onBindViewHolder
        // read it, so they assume this ran after the loader last changed. When
        // SortAlbumUtils.isEmptyAlbum accepts the count, the list shows nothing; otherwise one
        // trailing row is added, so 10 albums give 11 rows.
        mElementSize = mAlbumSetDataLoader.getSystemToAllOtherAlbumSize();
        if (SortAlbumUtils.isEmptyAlbum(mElementSize)) {
            return 0;
        }
        return mElementSize + 1;
    }

    @Override
    public void onClick(View v) {
        if (mFragmentListener != null) {
            mFragmentListener.onItemClick(v);
        }
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        if (fromPosition < 0 || toPosition < 0) {
            GalleryLog.debug(TAG, "Negative position in onItemMove fromPosition = " + fromPosition + ", toPosition = "
                    + toPosition);
            return;
        }
        // Each step overwrites mDragEnd with the latest target while mDragFrom keeps the start, so
        // a drag from 5 through 4 to 3 ends with 5 and 3. The loader swaps its entries before
        // notifyItemMoved, which keeps the data in step with the moved row.
        mDragEnd = toPosition;
        mAlbumSetDataLoader.exchangeMediaSet(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onSwiped(int position) {
        GalleryLog.debug(TAG, "onSwiped");
    }

    @Override
    public void startDragging(int position) {
        // The loader stays frozen for the whole drag and is unfrozen only in
        // startSortAlbumsAfterDragEnd. The origin position and its media set are recorded before
        // any onMove swap.
        mAlbumSetDataLoader.freeze();
        mDragFrom = position;
        mDragFromMediaSet = mAlbumSetDataLoader.getMediaSet(position);
        mAlbumSetDataLoader.setSourceMediaSetInfo(mDragFrom);
        if (mFragmentListener != null) {
            mFragmentListener.setIsDragging(true);
        }
    }

    @Override
    public void startSortAlbumsAfterDragEnd() {
        // A drag counts only if startDragging and at least one onMove ran; a press without
        // movement leaves mDragEnd at -1 and nothing is reported.
        boolean dragAcitive = mDragFrom != -1 && mDragEnd != -1;
        try {
            if (dragAcitive) {
                mAlbumSetDataLoader.onDragEnd();
                if (mFragmentListener != null) {
                    // Neighbours are read after onDragEnd, in the final order. preChangedMediaSet
                    // is the row above the drop, clamped to 0. Moving up (start greater than end)
                    // picks the row below as the target, while moving down reuses the row above.
                    // Example: 5 to 2 reads rows 1 and 3; 2 to 5 reads row 4 for both.
                    MediaSet preChangedMediaSet = mAlbumSetDataLoader
                            .getMediaSet((mDragEnd - 1) < 0 ? 0 : mDragEnd - 1);
                    MediaSet changeDragToMediaSet = mDragFrom > mDragEnd
                            ? mAlbumSetDataLoader.getMediaSet(mDragEnd + 1) : preChangedMediaSet;
                    mFragmentListener.setMinDragFrom(mDragFrom);
                    mFragmentListener.manageAlbumIndex(mDragFrom > mDragEnd, mDragFromMediaSet, changeDragToMediaSet,
                            preChangedMediaSet);
                } else {
                    GalleryLog.debug(TAG, "mFragmentListener is null");
                }
            }
        } finally {
            // Runs in finally, so even if reporting throws, the drag state is reset, the dragging
            // flag is cleared and the loader is unfrozen before the next drag.
            mDragFrom = -1;
            mDragEnd = -1;
            if (mFragmentListener != null) {
                mFragmentListener.setIsDragging(false);
            }
            mAlbumSetDataLoader.unfreeze();
        }
    }

    @Override
    public void onItemSelected(int sortType, int sortKey, boolean notify) {
        GalleryLog.debug(TAG, "section is " + sortKey + " locationType is " + sortType + " " + notify);
        if (!notify) {
            return;
        }
        // Saves the choice under the same album_sort_key_ key that initSortActonMode reads back,
        // then asks the fragment to re-sort, passing sortKey as the first argument and sortType as
        // the second.
        SharePreferenceUtils.putInt(mContext, "album_sort_key_" + sortKey, sortType);
        mFragmentListener.updateSortAlbumIndexJob(sortKey, sortType);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and mElementSize are title rows. Category markers of types 23, 24 and 25
        // give view type 2, media sets that AlbumSortHelper reports as auto-sorted give 3, and all
        // others give 1.
        if (position == 0 || position == mElementSize) {
            return 0;
        }
        if (mAlbumSetDataLoader != null) {
            MediaSet mediaSet = mAlbumSetDataLoader.getMediaSet(position);
            if (mediaSet instanceof VirtualFunctionalAlbum) {
                int albumType = ((VirtualFunctionalAlbum) mediaSet).getType();
                if (albumType == 23
                    || albumType == 25
                    || albumType == 24) {
                    return 2;
                }
            }
            if (AlbumSortHelper.isAutoSortMediaSet(mContext, mediaSet)) {
                return 3;
            }
        }
        return 1;
    }

    @Override
    public void onSizeChanged(int targetSize) {
        GalleryLog.info(TAG, "onSizeChanged size = " + targetSize);
        // Only a change from the last reported size triggers notifyDataSetChanged. Because mSize
        // starts at 0, a first report of 0 causes no refresh.
        if (mSize != targetSize) {
            notifyDataSetChanged();
            mSize = targetSize;
        } else {
            GalleryLog.debug(TAG, "sSize = size, sSize = " + mSize);
        }
    }

    @Override
    public void onContentChanged(int index) {
    }
}
