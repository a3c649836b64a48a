/*
 * Shows a row of album cover tiles taken from a DiscoverHeadDataLoader.AlbumSet, or a single
 * empty-state tile when the set has no loaded items. setEntry builds the Entry array and calls
 * notifyDataSetChanged only when the count changes, and setItemEntry later swaps in refreshed
 * cover bitmaps for entries that already exist. onBindViewHolder fills each tile through
 * updateItemInfo, then sizes it from the window width, using calculateItemSize for album tiles and
 * updateEmptyViewHolderLayoutParams for the empty tile. The shared field mSize is -1 before
 * loading, 0 when empty and otherwise the item count, and it selects the view type and item count.
 * Clicks reach OnItemClickListener with the position stored as the view tag.
 */
package com.huawei.gallery.photoshare.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.huawei.gallery.media.GeoLocationConstants;
import com.huawei.gallery.photoshare.DiscoverHeadDataLoader;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.NotchScreenManager;
import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

/**
 * Adapter class used to manage the RecyclerViewHolder on each page.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolder>
        implements View.OnClickListener {
    /**
     * Value of mSize before any data set is shown or after setEntry was given a null argument;
     * getItemCount then falls back to the empty mData.
     */
    private static final int INVALID_VALUE = -1;
    /**
     * Displayed column counts per device and orientation; getMaxSlotCount returns each of these
     * minus one.
     */
    private static final int PAD_PORT_DISPLAY_SIZE = 6;
    private static final int PHONE_PORT_DISPLAY_SIZE = 4;
    private static final int PAD_LAND_DISPLAY_SIZE = 10;
    private static final int PHONE_LAND_DISPLAY_SIZE = 8;
    private static final int TAHITI_UNFOLD_DISPLAY_SIZE = 8;
    private static final int RECT_CORNER = 5;
    private static final float TAKE_FLOAT_ONE = 1.0f;
    private static final float TAKE_FLOAT_HALF = 0.5f;
    /**
     * Thumbnail height is its width times 4/3.
     */
    private static final float ALBUM_RATIO = 4.0f / 3.0f;
    /**
     * The stroke image is half as tall as the thumbnail.
     */
    private static final float HALF_HEIGHT = 0.5f;
    private static final String TAG = LogTags.getAppTag(RecyclerViewAdapter.class.getSimpleName());
    private static final int MULTI_WINDOW_SLOT_COUNT = 3;
    private static final int MIN_DIFFERENT_SHAPE_NUM = 2;
    private static final int TWO_CORNERS_LEFT = 3;
    private static final int TWO_CORNERS_RIGHT = 4;
    /**
     * View type of the single placeholder tile shown while mSize is 0.
     */
    private static final int VIEW_TYPE_EMPTY = 0;

    /**
     * View_type item.
     */
    public static final int VIEW_TYPE_ITEM = 1;

    /**
     * Interface for click on the main page.
     */
    public interface OnItemClickListener {
        /**
         * When thumb image of main page is clicked ,this method should be trriggered.
         *
         * @param view View
         * @param pos int
         */
        void onItemClick(View view, int pos);

        /**
         * When the main page name is clicked ,this method should be trriggered.
         *
         * @param view View
         * @param pos int
         */
        void onItemNameClick(View view, int pos);
    }

    /**
     * Entry class for storing the information of discover page.
     */
    public class Entry {
        private String label;
        private Bitmap thumbnail;
        private int rotation;
        /**
         * Album set the entry was read from; setEntry sets it on item entries only, not on the
         * placeholder.
         */
        private DiscoverHeadDataLoader.DiscoverAlbumSet discoverAlbumSet;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    protected Context mContext;
    protected OnItemClickListener mOnItemClickListener = null;
    /**
     * Entries bound by adapter position; setEntry replaces the whole array and setItemEntry only
     * replaces thumbnails inside it.
     */
    protected Entry[] mData = new Entry[0];
    protected boolean mIsPhone = true;
    protected boolean mIsTahiti = false;
    private boolean mIsItemLabelVisable = true;
    private Entry[] mEmptys = new Entry[0];
    /**
     * Holds -1 before loading, 0 for a loaded but empty set, otherwise the loaded count; with 0,
     * mData still holds one placeholder entry.
     */
    private int mSize = -1;
    /**
     * Set by setEntry: true when the placeholder entry is built, false when item entries are
     * built.
     */
    private boolean mIsEmpty = true;

    public RecyclerViewAdapter() {
    }

    /**
     * The context is later cast to Activity for sizing, so an Activity is expected; data arrives
     * through setEntry.
     */
    public RecyclerViewAdapter(DiscoverHeadDataLoader.AlbumSet adapterModel, Context context) {
        mContext = context;
    }

    public RecyclerViewAdapter(DiscoverHeadDataLoader.AlbumSet adapterModel, Context context,
            boolean isItemLabelVisable) {
        this(adapterModel, context);
        mIsItemLabelVisable = isItemLabelVisable;
    }

    public RecyclerViewAdapter(DiscoverHeadDataLoader.AlbumSet adapterModel, Context context,
            boolean isItemLabelVisable, boolean isPhone, boolean isTahiti) {
        this(adapterModel, context);
        mIsItemLabelVisable = isItemLabelVisable;
        mIsPhone = isPhone;
        mIsTahiti = isTahiti;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isItemLabelVisible() {
        return mIsItemLabelVisable;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The empty layout goes to the one-argument holder constructor, which leaves strokImage
        // and albumView null, so such holders must only reach updateEmptyViewHolderLayoutParams.
        if (viewType == VIEW_TYPE_EMPTY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.discover_label_image_item_empty, parent, false);
            // The adapter is the click listener for every tile; onClick reads the position tag set
            // in onBindViewHolder.
            view.setOnClickListener(this);
            return new RecyclerViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.discover_label_image_item, parent, false);
            view.setOnClickListener(this);
            return new RecyclerViewHolder(view, mIsItemLabelVisable);
        }
    }

    @Override
    public int getItemCount() {
        // With mSize 0 the count is 1 for the placeholder; otherwise mData.length, which is 0
        // before anything is loaded.
        if (mSize == 0) {
            return 1;
        }
        return mData.length;
    }

    @Override
    public int getItemViewType(int position) {
        if (mSize == 0) {
            return VIEW_TYPE_EMPTY;
        }
        return VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // The position tag is what onClick hands to the listener.
        Entry item = mData[position];
        holder.itemView.setTag(position);

        if (item != null) {
            GalleryLog.warning(TAG, "pos is" + position + ", and this shown cluster album is ");
        }
        updateItemInfo(holder, item);

        // updateItemInfo runs first because updateViewHolderLayoutParams reads the label text it
        // sets. With mSize -1 no sizing is done.
        if (mSize > 0) {
            updateViewHolderLayoutParams(holder);
        } else if (mSize == 0) {
            updateEmptyViewHolderLayoutParams(holder);
        } else {
            GalleryLog.doNothing();
        }
    }

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            // Unboxes the Integer tag stored in onBindViewHolder.
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    /**
     * This is used to set callback by user for handling click operation.
     *
     * @param onItemClickListener OnItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Refreshes cover bitmaps without rebuilding entries. It returns early unless the loaded count
     * is non-zero and equals both mData.length and mSize, so cover indexes address the entries
     * setEntry built. Example: after setEntry with 5 items, a set now reporting 6 updates nothing
     * until setEntry runs again.
     */
    public void setItemEntry(DiscoverHeadDataLoader.AlbumSet dataset) {
        if (dataset == null) {
            return;
        }

        int size = dataset.getLoadedDataCount();
        if (size == 0 || size != mData.length || size != mSize) {
            return;
        }

        // Cover indexes past the end of mData are skipped.
        for (Integer cover : dataset.readCoverIndexs()) {
            if (cover >= mData.length) {
                continue;
            }

            Bitmap bmp = dataset.getThumbnail(cover).orElse(null);
            // Bitmap.sameAs compares pixels, and a null previous thumbnail counts as different, so
            // only tiles whose cover really changed are rebound through notifyItemChanged.
            if (bmp != null && !bmp.sameAs(mData[cover].thumbnail)) {
                mData[cover].thumbnail = bmp;
                notifyItemChanged(cover);
            }
        }
        GalleryLog.warning(TAG, "mData.length is " + mData.length + ", mSize is " + mSize + ", size is "
                + size + ",entry:" + dataset.entry + ",item is changed");
    }

    public void setEntry(DiscoverHeadDataLoader.AlbumSet dataset, RecyclerView recyclerView) {
        if (dataset == null || recyclerView == null) {
            // A null argument shows nothing. mSize goes back to the not-loaded value, so the item
            // count follows the empty mData and a later setEntry calls notifyDataSetChanged.
            mData = mEmptys;
            mSize = INVALID_VALUE;
            notifyDataSetChanged();
            return;
        }

        // With a count of 0 a single placeholder is built from the entry's empty-label string
        // resource and default cover. Otherwise one entry per index is built, with a null
        // thumbnail when none is loaded, which updateItemInfo draws as the placeholder icon.
        int size = dataset.getLoadedDataCount();
        GalleryLog.warning(TAG, "entry: " + dataset.entry + " mData.length is " + mData.length + ", mSize is " + mSize
                + ", size is " + size);
        if (size == 0) {
            Entry item = new Entry();
            item.label = mContext.getString(dataset.entry.getEmptyLabel());
            item.thumbnail = dataset.getDefaultCover();
            mIsEmpty = true;
            mData = new Entry[] {item};
        } else {
            Entry[] data = new Entry[size];
            for (int i = 0; i < size; i++) {
                Entry item = new Entry();
                item.thumbnail = dataset.getThumbnail(i).orElse(null);
                item.rotation = dataset.getRotation(i);
                item.label = dataset.getSubMediaSetName(i).orElse(null);
                item.discoverAlbumSet = dataset.entry;
                data[i] = item;
                GalleryLog.warning(TAG, "index is" + i + ", and this shown cluster album ");
                // Tiles already on screen are updated at once, because when the count stays the
                // same no notification follows. findViewHolderForAdapterPosition gives null for
                // positions not laid out, and instanceof then fails; those positions bind from the
                // new mData later.
                if (recyclerView.findViewHolderForAdapterPosition(i) instanceof RecyclerViewHolder) {
                    updateItemInfo((RecyclerViewHolder) recyclerView.findViewHolderForAdapterPosition(i), item);
                }
            }
            mIsEmpty = false;
            mData = data;
        }

        // Only a count change rebinds everything. Example: 4 to 4 relies on the direct updates
        // above, 4 to 6 calls notifyDataSetChanged, and -1 to 0 makes the placeholder appear.
        if (mSize != size) {
            mSize = size;
            notifyDataSetChanged();
        }
    }

    /**
     * Update item information.
     *
     * @param viewHolder RecyclerViewHolder
     * @param item Entry
     */
    public void updateItemInfo(RecyclerViewHolder viewHolder, Entry item) {
        // Holders are recycled, so both branches below set scale type, background and image rather
        // than relying on earlier state.
        if (viewHolder == null || item == null) {
            GalleryLog.warning(TAG, "holder or entry is null, cann't update item info.");
            return;
        }
        ImageView thumbnail = viewHolder.thumbnail;
        TextView label = viewHolder.label;

        // A loaded cover fills the tile with center crop on a transparent background. A missing
        // one shows the album-empty icon centered on the placeholder color.
        if (item.thumbnail != null) {
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setBackgroundColor(Color.TRANSPARENT);
            thumbnail.setImageBitmap(item.thumbnail);
        } else {
            thumbnail.setScaleType(ImageView.ScaleType.CENTER);
            thumbnail.setBackgroundColor(mContext.getColor(R.color.cloud_placeholder));
            thumbnail.setImageResource(R.drawable.ic_public_album_empty);
        }
        label.setText(GeoLocationConstants.setRealCityName(item.label));
    }

    protected void updateViewHolderLayoutParams(RecyclerViewHolder holder) {
        if (holder == null) {
            return;
        }
        // In multi-window mode the right cutout size is taken off the window width before column
        // sizing.
        int widthPixels = LayoutHelper.getWindowWidth(getContext());
        if (((Activity) mContext).isInMultiWindowMode()) {
            widthPixels -= NotchScreenManager.getInstance().getRightCutOutSize();
        }
        int size = calculateItemSize(widthPixels);

        // Tiles whose thumbnail or stroke image is not inside a RelativeLayout are left at their
        // inflated size.
        if (!(holder.thumbnail.getLayoutParams() instanceof RelativeLayout.LayoutParams)
                || !(holder.strokImage.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            GalleryLog.debug(TAG, "updateViewHolderLayoutParams instanceof error");
            return;
        }

        RelativeLayout.LayoutParams thumbnailParams = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
        thumbnailParams.width = size;
        // Example: size 200 gives a 200×266 thumbnail and a 200×133 stroke image.
        float height = size * ALBUM_RATIO;
        thumbnailParams.height = (int) height;

        RelativeLayout.LayoutParams strokImageParams = (RelativeLayout.LayoutParams) holder.strokImage.getLayoutParams();
        strokImageParams.width = size;
        strokImageParams.height = (int) (height * HALF_HEIGHT);

        // 33620185 is a system dimension resource id subtracted from the label width.
        if (holder.getLabel().getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams labelParams = (LinearLayout.LayoutParams) holder.getLabel().getLayoutParams();
            labelParams.width = size - UIUtils.getSystemDimen(mContext, 33620185);
            holder.label.setLayoutParams(labelParams);
        } else {
            RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) holder.label.getLayoutParams();
            labelParams.width = size - UIUtils.getSystemDimen(mContext, 33620185);
            holder.label.setLayoutParams(labelParams);
        }

        holder.thumbnail.setLayoutParams(thumbnailParams);
        holder.strokImage.setLayoutParams(strokImageParams);

        // The label text read here was set by updateItemInfo just before, in onBindViewHolder.
        String discoverIndex = holder.label.getText().toString();
        // The album view's content description is replaced only by a real name. An empty label,
        // the default unnamed description and the rename prompt fall back to the default set in
        // the holder.
        boolean isAddContentDescription = !discoverIndex.isEmpty()
                && !discoverIndex.equals(holder.defaultDescription)
                && !discoverIndex.equals(mContext.getResources().getString(R.string.portrait_album_rename));
        if (isAddContentDescription) {
            holder.albumView.setContentDescription(discoverIndex);
        } else {
            holder.albumView.setContentDescription(holder.defaultDescription);
        }
    }

    /**
     * maxCol is one less than the column count, so the width left after the total slot gap is
     * split into maxCol + 1 tiles and rounded up. Example: width 1080, maxCol 3 and a gap total of
     * 36 give ceil(1044 / 4) = 261.
     */
    protected int calculateItemSize(int screenWidth) {
        int maxCol;
        boolean inMultiWindowMode = ((Activity) mContext).isInMultiWindowMode();
        boolean inSuspensionWindowMode = MultiWindowStatusHolder.isInSuspensionWindowMode();
        maxCol = getMaxSlotCount(inMultiWindowMode, inSuspensionWindowMode);
        int totalSlotGap = UIUtils.calculateTotalSlotGapForDiscover(maxCol, mContext);
        return (int) Math.ceil((double) (screenWidth - totalSlotGap) / (maxCol + 1));
    }

    /**
     * Traced cases: a phone in portrait outside multi-window gets 3 (four columns), a pad in
     * landscape outside multi-window gets 9, and a pad in portrait or in multi-window gets 5.
     */
    private int getMaxSlotCount(boolean isMultiWindowMode, boolean isInSuspensionWindowMode) {
        boolean isFullDisplay = ProductShape.isFullDisplay();
        if ((isMultiWindowMode && mIsPhone) || isInSuspensionWindowMode) {
            // Phones in multi-window mode and suspension windows use a fixed slot count.
            return MULTI_WINDOW_SLOT_COUNT;
        } else if ((mIsPhone && !mIsTahiti) || (mIsTahiti && !isFullDisplay)) {
            // The returned count is one less than the number of displayed columns.
            if (LayoutHelper.isPort()) {
                return PHONE_PORT_DISPLAY_SIZE - 1;
            }
        } else if (!mIsPhone) {
            // Pads show the landscape column count only outside multi-window mode.
            return (!LayoutHelper.isPort() && !isMultiWindowMode)
                    ? PAD_LAND_DISPLAY_SIZE - 1 : PAD_PORT_DISPLAY_SIZE - 1;
        }
        // Phones in landscape and unfolded Tahiti devices.
        return PHONE_LAND_DISPLAY_SIZE - 1;
    }

    /**
     * Sizes the lone placeholder tile. It has no stroke image, so only the thumbnail and label are
     * resized.
     */
    private void updateEmptyViewHolderLayoutParams(RecyclerViewHolder holder) {
        if (holder == null) {
            return;
        }

        if (!(mContext instanceof Activity)) {
            GalleryLog.debug(TAG, "updateEmptyViewHolderLayoutParams mContext error");
            return;
        }

        // Available width comes from the measured decor view in multi-window mode, from the screen
        // width in portrait, and otherwise from the screen height less the navigation bar.
        int availableWidth;
        if (((Activity) mContext).isInMultiWindowMode()) {
            availableWidth = ((Activity) mContext).getWindow().getDecorView().getMeasuredWidth();
        } else if (LayoutHelper.isPort()) {
            availableWidth = GalleryUtils.getWidthPixels();
        } else {
            availableWidth = GalleryUtils.getHeightPixels() - LayoutHelper.getNavigationBarHeight();
        }
        if (ProductShape.isNotchProduct() && !LayoutHelper.isPort()) {
            availableWidth -= UIUtils.getHeadAttachHeight(mContext);
        }
        // Portrait uses the whole width less the column gap, while landscape uses half of it.
        // Example: available 1000 and gap 40 give 960 in portrait and 480 in landscape.
        int size;
        if (LayoutHelper.isPort()) {
            int recyclerViewMaxSlotColGap = GalleryUtils.dpToPixel(mContext.getResources()
                    .getInteger(R.integer.port_discover_empty_max_slot_col_gap));
            size = Math.round((availableWidth - recyclerViewMaxSlotColGap) * TAKE_FLOAT_ONE);
        } else {
            int recyclerViewMaxSlotColGap = GalleryUtils.dpToPixel(mContext.getResources()
                    .getInteger(R.integer.land_discover_empty_max_slot_col_gap));
            size = Math.round((availableWidth - recyclerViewMaxSlotColGap) * TAKE_FLOAT_HALF);
        }
        // The empty layout is expected to use FrameLayout children; otherwise nothing is resized.
        if (!(holder.label.getLayoutParams() instanceof FrameLayout.LayoutParams)
                || !(holder.thumbnail.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            GalleryLog.debug(TAG, "updateEmptyViewHolderLayoutParams imageHolder.label error");
            return;
        }
        FrameLayout.LayoutParams thumbnailParams = (FrameLayout.LayoutParams) holder.thumbnail.getLayoutParams();
        FrameLayout.LayoutParams labelParams = (FrameLayout.LayoutParams) holder.label.getLayoutParams();
        thumbnailParams.width = size;
        labelParams.width = size;
        // Height does not follow the width; it is a fixed dp value from resources.
        thumbnailParams.height = GalleryUtils.dpToPixel(
                mContext.getResources().getInteger(R.integer.discover_empty_max_height));

        holder.thumbnail.setLayoutParams(thumbnailParams);
        holder.label.setLayoutParams(labelParams);
    }

    /**
     * RecyclerViewHolder class.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView label;
        /**
         * strokImage, albumView and defaultDescription stay null in holders built by the
         * one-argument constructor for the empty tile.
         */
        private RoundRectImageView thumbnail;
        private RoundRectImageView strokImage;
        private View albumView;
        private String defaultDescription;

        /**
         * Constructor function for RecyclerViewHolder.
         *
         * @param view View.
         */
        public RecyclerViewHolder(View view) {
            super(view);
            thumbnail = (RoundRectImageView) view.findViewById(R.id.thumbnail);
            label = (TextView) view.findViewById(R.id.label);
            // Scales the label font before any text is set.
            FontScaleUtils.adjustFontSize(GalleryUtils.getContext(), label);
        }

        /**
         * Constructor function for RecyclerViewHolder.
         *
         * @param view View.
         * @param isItemLabelVisable boolean.
         */
        public RecyclerViewHolder(View view, boolean isItemLabelVisable) {
            super(view);
            thumbnail = (RoundRectImageView) view.findViewById(R.id.thumbnail);
            strokImage = (RoundRectImageView) view.findViewById(R.id.album_cover_shape_image);
            label = (TextView) view.findViewById(R.id.label);
            FontScaleUtils.adjustFontSize(GalleryUtils.getContext(), label);
            // This default becomes the album view's content description until
            // updateViewHolderLayoutParams finds a real name in the label.
            defaultDescription = GalleryUtils.getString(R.string.unnamed_character_description);
            albumView = view.findViewById(R.id.item_album_pc);
            albumView.setContentDescription(defaultDescription);

            // A hidden label is set GONE, so it takes no layout space.
            if (!isItemLabelVisable) {
                label.setVisibility(View.GONE);
            }
        }

        /**
         * Obtains the label.
         *
         * @return label.
         */
        public TextView getLabel() {
            return label;
        }

        /**
         * Gets a thumbnail object.
         *
         * @return a round rect imageview.
         */
        public RoundRectImageView getThumbnail() {
            return thumbnail;
        }

        /**
         * Gets StrokImage.
         *
         * @return strokImage.
         */
        public RoundRectImageView getStrokImage() {
            return strokImage;
        }

        /**
         * Get album view.
         *
         * @return albumView
         */
        public View getAlbumView() {
            return albumView;
        }
    }

    /**
     * SpaceItemDecoration Class.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Gap in pixels placed before every item except the first.
         */
        private int space;

        /**
         * The SpaceItemDecoration constructor.
         *
         * @param space side margins
         */
        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        /**
         * Gets the item offsets for inside drawing.
         *
         * @param outRect Rect
         * @param view View
         * @param parent RecyclerView
         * @param state State
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // A null outRect or state leaves the offsets unchanged.
            if (outRect == null || state == null) {
                GalleryLog.error(TAG, "getItemOffsets failed for null outRect or state");
                return;
            }
            // Example: with three items and space 8 the left offsets are 0, 8 and 8, and the last
            // item also gets a right offset of 0.
            if (parent.getChildPosition(view) == 0) {
                outRect.left = 0;
            } else if (parent.getChildPosition(view) != parent.getAdapter().getItemCount() - 1) {
                outRect.left = space;
            } else {
                outRect.left = space;
                outRect.right = 0;
            }
            // In right-to-left layouts left and right are swapped so the gap sits on the mirrored
            // side.
            if (GalleryUtils.isLayoutRTL()) {
                int temp = outRect.left;
                outRect.left = outRect.right;
                outRect.right = temp;
            }
        }
    }
}
