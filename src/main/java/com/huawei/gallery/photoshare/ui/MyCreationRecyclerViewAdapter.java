/*
 * Feeds album covers to a RecyclerView: setEntry copies thumbnails and names from a
 * DiscoverHeadDataLoader.AlbumSet into an Entry array, and the RecyclerView then reads them
 * through getItemCount, getItemViewType and onBindViewHolder. mSize is the state these methods
 * share: -1 means no set, 0 means the set loaded nothing and one placeholder item is shown, and a
 * positive value is the loaded count. The item count is capped at two or three by orientation,
 * window mode and device shape, and the same inputs pick item width, height, corner shape and, in
 * SpaceItemDecoration, spacing. Clicks reach an outside listener as the position stored in each
 * item view's tag.
 */
package com.huawei.gallery.photoshare.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photoshare.DiscoverHeadDataLoader;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

public class MyCreationRecyclerViewAdapter extends RecyclerViewAdapter {
    private static final String TAG = LogTags.getAppTag("RecyclerViewAdapter");

    /**
     * With exactly this many items, and outside a portrait phone-like screen, onBindViewHolder
     * gives the pair left and right corner shapes instead of top and bottom ones.
     */
    private static final int MIN_DIFFERENT_SHAPE_NUM = 2;

    /**
     * View types returned by getItemViewType: the empty type inflates the placeholder layout, and
     * the item type inflates the album cover layout.
     */
    private static final int VIEW_TYPE_EMPTY = 0;

    private static final int VIEW_TYPE_ITEM = 1;

    private static final int MARGIN_NUM = 2;

    /**
     * Cover height is itemSize times this. A lone cover in some layouts is also multiplied by
     * ONE_PIC_RATIO, so an itemSize of 1000 px gives 750 or 375 px.
     */
    private static final float ALBUM_RATIO = 0.75f;

    private static final float ONE_PIC_RATIO = 0.5f;

    private static final float TAKE_FLOAT_ONE = 1.0f;

    private static final float TAKE_FLOAT_HALF = 0.5f;

    /**
     * Shape mode ids passed to the thumbnail's setShapeMode in onBindViewHolder, each paired with
     * a matching stroke drawable.
     */
    private static final int TWO_CORNERS = 2;

    private static final int TWO_CORNERS_LEFT = 3;

    private static final int TWO_CORNERS_RIGHT = 4;

    private static final int RECT_CORNER = 5;

    private static final int TWO_CORNERS_UP = 6;

    /**
     * Multipliers of the decoration's base space for outer gaps; getSpace returns a pair of them,
     * and the right-to-left branch uses SPACE_FOR_PHONE_PORT directly.
     */
    private static final int SPACE_FOR_PAD_LAND = 24;

    private static final int SPACE_FOR_PAD_PORT = 16;

    private static final int SPACE_FOR_PHONE_LAND = 16;

    private static final int SPACE_FOR_PHONE_PORT = 4;

    private static final int SPACE_ARRAY_SIZE = 2;

    /**
     * Zero-length array shared by every reset, so mData is never null.
     */
    private Entry[] mEmptys = new Entry[0];

    private Entry[] mData;

    /**
     * Last count taken from setEntry; setEntry calls notifyDataSetChanged only when this value
     * changes.
     */
    private int mSize = -1;

    private Context mContext;

    private boolean mIsPhone = true;

    private boolean mIsTahiti = false;

    private boolean mIsItemLabelVisable = true;

    /**
     * mData starts as the shared empty array and mSize as -1, so the item count is 0 until
     * setEntry is called.
     */
    public MyCreationRecyclerViewAdapter(Context context) {
        mData = mEmptys;
        mContext = context;
    }

    /**
     * The one-argument constructor keeps the defaults: labels shown, mIsPhone true and mIsTahiti
     * false.
     */
    public MyCreationRecyclerViewAdapter(Context context, boolean isItemLabelVisable, boolean isPhone,
            boolean isTahiti) {
        this(context);
        mContext = context;
        mIsItemLabelVisable = isItemLabelVisable;
        mIsPhone = isPhone;
        mIsTahiti = isTahiti;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public boolean isItemLabelVisible() {
        return mIsItemLabelVisable;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_EMPTY) {
            View emptyView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.discover_label_image_item_empty, parent, false);
            emptyView.setOnClickListener(this);
            return new RecyclerViewHolder(emptyView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_label_image_item, parent,
                    false);
            view.setOnClickListener(this);
            return new RecyclerViewHolder(view, mIsItemLabelVisable);
        }
    }

    @Override
    public int getItemCount() {
        // While the set loaded nothing, the placeholder entry is the only item. Otherwise the
        // loaded count is capped by getDisplayItemNum, so five albums on a portrait phone show 3
        // and in landscape 2. With no set, mData is empty and the count is 0.
        if (mSize == 0) {
            return 1;
        }

        int size = mData.length;
        int maxSize = getDisplayItemNum();
        return size > maxSize ? maxSize : size;
    }

    /**
     * Three items when portrait on a phone-like screen (phone without mIsTahiti, or mIsTahiti
     * without full display) or in multi-window, otherwise two. mContext must be an Activity for
     * the multi-window check.
     */
    private int getDisplayItemNum() {
        boolean isLargeFoldableProduct = ProductShape.isFullDisplay();
        boolean isMultiWindow = ((Activity) mContext).isInMultiWindowMode();
        boolean isFolding = mIsPhone && !mIsTahiti || mIsTahiti && !isLargeFoldableProduct;
        int maxSize;
        if ((LayoutHelper.isPort() && isFolding) || isMultiWindow) {
            maxSize = 3;
        } else {
            maxSize = 2;
        }
        return maxSize;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position shares one type, so the placeholder layout is used only while the set is
        // empty.
        if (mSize == 0) {
            return VIEW_TYPE_EMPTY;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // position is below getItemCount, which never exceeds mData.length, so the index stays in
        // range.
        Entry album = mData[position];
        // The tag carries the position that onClick forwards to the listener.
        holder.itemView.setTag(position);
        Log.w(TAG, "pos is" + position + ", and this shown cluster album is ");
        int count = getItemCount();

        if (album != null) {
            GalleryLog.warning(TAG, "pos is" + position + ", and this shown cluster album is ");
        }
        updateItemInfo(holder, album);
        // A positive size uses the album sizing and zero uses the placeholder sizing.
        if (mSize > 0) {
            updateViewHolderLayoutParams(holder);
        } else if (mSize == 0) {
            updateEmptyViewHolderLayoutParams(holder);
        } else {
            GalleryLog.doNothing();
        }

        boolean isLargeFoldableProduct = ProductShape.isFullDisplay();
        boolean isFolding = mIsPhone && !mIsTahiti || mIsTahiti && !isLargeFoldableProduct;
        // Two items outside a portrait phone-like screen get left and right corners. A column of
        // two or more gets a rounded top on the first item, a rounded bottom on the last and
        // square corners between; three items on a portrait phone give up, rect, bottom. A single
        // item's shape is not set here.
        if (count == MIN_DIFFERENT_SHAPE_NUM && (!isFolding || !LayoutHelper.isPort())) {
            if (position == 0) {
                holder.getThumbnail().setShapeMode(TWO_CORNERS_LEFT);
                holder.getStrokImage()
                        .setBackgroundResource(R.drawable.discover_album_cover_shape_left_corners);
            } else {
                holder.getThumbnail().setShapeMode(TWO_CORNERS_RIGHT);
                holder.getStrokImage()
                        .setBackgroundResource(R.drawable.discover_album_cover_shape_right_corners);
            }
        } else if (count >= MIN_DIFFERENT_SHAPE_NUM) {
            if (position == 0) {
                holder.getThumbnail().setShapeMode(TWO_CORNERS_UP);
                holder.getStrokImage().setBackgroundResource(R.drawable.discover_album_cover_shape_corners_up);
            } else if (isTwoCornerRight(position, count)) {
                holder.getThumbnail().setShapeMode(TWO_CORNERS);
                holder.getStrokImage()
                        .setBackgroundResource(R.drawable.discover_album_cover_shape_corners_down);
            } else {
                holder.getThumbnail().setShapeMode(RECT_CORNER);
                holder.getStrokImage().setBackgroundResource(R.drawable.discover_album_cover_shape_rect);
            }
        } else {
            GalleryLog.doNothing();
        }
    }

    @Override
    public void onClick(View view) {
        // The position comes from the Integer tag set in onBindViewHolder; mOnItemClickListener is
        // held by the base adapter.
        if (mOnItemClickListener != null && view != null) {
            mOnItemClickListener.onItemClick(view, (Integer) view.getTag());
        }
    }

    @Override
    public void setEntry(DiscoverHeadDataLoader.AlbumSet albumSet, RecyclerView recyclerView) {
        // Without a set or a view, the adapter falls back to the shared empty array. mSize returns
        // to -1.
        if (albumSet == null || recyclerView == null) {
            mData = mEmptys;
            mSize = -1;
            notifyDataSetChanged();
            return;
        }

        // A loaded count of zero becomes one placeholder entry with the empty label and default
        // cover; otherwise each loaded item gets one entry.
        int size = albumSet.getLoadedDataCount();
        GalleryLog.warning(TAG,
                "mData.length is " + mData.length + ", mSize is " + mSize + ", size is " + size);
        if (size == 0) {
            Entry emptyEntry = new Entry();
            // The empty label is a string resource id from the set's entry, resolved through
            // mContext.
            emptyEntry.label = mContext.getString(albumSet.entry.getEmptyLabel());
            emptyEntry.thumbnail = albumSet.getDefaultCover();
            mData = new Entry[] { emptyEntry };
        } else {
            Entry[] data = new Entry[size];
            for (int i = 0; i < size; i++) {
                Entry entry = new Entry();
                // A missing thumbnail or name becomes null; updateItemInfo then shows the
                // placeholder icon.
                entry.thumbnail = albumSet.getThumbnail(i).orElse(null);
                entry.label = albumSet.getSubMediaSetName(i).orElse(null);
                data[i] = entry;
                GalleryLog.warning(TAG, "index is" + i + ", and this shown cluster album ");
                // Holders already on screen are refreshed in place, because notifyDataSetChanged
                // below runs only when the count changes. Positions not on screen return no holder
                // and are bound later.
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder instanceof RecyclerViewHolder) {
                    updateItemInfo((RecyclerViewHolder) viewHolder, entry);
                }
            }
            mData = data;
        }

        // An unchanged count triggers no rebind, so going from 3 to 3 albums relies on the
        // in-place updates above, while going from 0 to 2 triggers a full refresh.
        if (mSize != size) {
            mSize = size;
            notifyDataSetChanged();
        }
    }

    private boolean isTwoCornerRight(int position, int count) {
        return (position == count - 1);
    }

    /**
     * Adds gaps around each item as multiples of the base space, with wider outer gaps on the
     * first and last items.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        private Context context;

        public SpaceItemDecoration(int space, Context context) {
            this.space = space;
            this.context = context;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // A null argument leaves the offsets untouched.
            if (outRect == null || state == null || parent == null) {
                GalleryLog.error(TAG, "getItemOffsets failed for null outRect or state or parent");
                return;
            }

            // Right-to-left mirrors the row. The first item gets a 4x right gap, middle items a 1x
            // right gap, and the last item 1x on the right and 4x on the left; a space of 8 gives
            // 32, 8, and 8 plus 32.
            if (GalleryUtils.isLayoutRTL()) {
                if (parent.getChildPosition(view) == 0) {
                    outRect.right = space * SPACE_FOR_PHONE_PORT;
                } else if (parent.getChildPosition(view) != parent.getAdapter().getItemCount() - 1) {
                    outRect.right = space;
                } else {
                    outRect.right = space;
                    outRect.left = space * SPACE_FOR_PHONE_PORT;
                }
            } else {
                setRect(outRect, view, parent);
            }
        }

        private void setRect(Rect outRect, View view, RecyclerView parent) {
            boolean isPhone = !ProductShape.isTabletProduct(context);
            boolean isLargeFoldable = ProductShape.isLargeFoldableProduct();
            boolean isFullDisplay = ProductShape.isFullDisplay();
            // Device shape here comes from ProductShape queries on the context, not from the
            // adapter's constructor flags.
            boolean isFolding = isPhone && !isLargeFoldable || isLargeFoldable && !isFullDisplay;
            int phoneSpace = getSpace(isFullDisplay, isPhone, isLargeFoldable)[0];
            int padSpace = getSpace(isFullDisplay, isPhone, isLargeFoldable)[1];
            // A row layout applies when landscape or not phone-like, outside multi-window.
            // Otherwise items form a column where all of them share the left gap space *
            // phoneSpace and each item after the first also gets a top gap.
            if ((!LayoutHelper.isPort() || !isFolding) && !((Activity) context).isInMultiWindowMode()) {
                // A portrait row only widens the first item's left gap. Landscape also widens the
                // last item's right gap, so a tablet with a space of 2 gets 2 * 24 = 48 px on both
                // outer edges.
                if (LayoutHelper.isPort()) {
                    if (parent.getChildPosition(view) == 0) {
                        outRect.left = space * phoneSpace;
                    } else {
                        outRect.left = space;
                    }
                } else {
                    if (parent.getChildPosition(view) == 0) {
                        outRect.left = space * padSpace;
                    } else if (parent.getChildPosition(view) != parent.getAdapter().getItemCount() - 1) {
                        outRect.left = space;
                    } else {
                        outRect.left = space;
                        outRect.right = space * padSpace;
                    }
                }
            } else {
                if (parent.getChildPosition(view) == 0) {
                    outRect.left = space * phoneSpace;
                } else if (parent.getChildPosition(view) != parent.getAdapter().getItemCount() - 1) {
                    outRect.top = space;
                    outRect.left = space * phoneSpace;
                } else {
                    outRect.top = space;
                    outRect.left = space * phoneSpace;
                }
            }
        }

        /**
         * Returns {portrait or column multiplier, landscape multiplier}: multi-window gives {4,
         * 4}, phone-like or folded gives {4, 16}, tablet gives {16, 24}, and any other case gives
         * {16, 16}.
         */
        private int[] getSpace(boolean isFullDisplay, boolean isPhone, boolean isLargeFoldable) {
            int[] res = new int[SPACE_ARRAY_SIZE];
            boolean isMultiWindow = context instanceof Activity && ((Activity) context).isInMultiWindowMode();
            if (isMultiWindow) {
                res[0] = SPACE_FOR_PHONE_PORT;
                res[1] = SPACE_FOR_PHONE_PORT;
                return res;
            }

            if ((isPhone && !isLargeFoldable) || (isLargeFoldable && !isFullDisplay)) {
                res[0] = SPACE_FOR_PHONE_PORT;
                res[1] = SPACE_FOR_PHONE_LAND;
            } else if (!isPhone) {
                res[0] = SPACE_FOR_PAD_PORT;
                res[1] = SPACE_FOR_PAD_LAND;
            } else {
                res[0] = SPACE_FOR_PAD_PORT;
                res[1] = SPACE_FOR_PAD_PORT;

            }
            return res;
        }
    }

    /**
     * handle the click event
     *
     */
    public interface OnItemClickListener {
        /**
         * onItemClick
         *
         * @param view
         *            view
         * @param position
         *            position
         */
        void onItemClick(View view, int position);
    }

    /**
     * A column uses the full width less two 24 dp margins, so with 24 dp as 72 px and a 1080 px
     * width the result is 1080 - 144 = 936. Rows split the rest among the items: phones and
     * portrait subtract two 32 dp margins and a 2 dp gap, and two items at 2400 px with 96 and 6
     * px give (2400 - 192 - 6) / 2 = 1101. Other cases subtract two 48 dp margins.
     */
    @Override
    protected int calculateItemSize(int outWidth) {
        boolean isPort = LayoutHelper.isPort();
        boolean isMultiWindow = ((Activity) mContext).isInMultiWindowMode();
        boolean isLargeFoldableProduct = ProductShape.isFullDisplay();
        boolean isFolding = mIsPhone && !mIsTahiti || mIsTahiti && !isLargeFoldableProduct;
        int count = getItemCount();
        if (isMultiWindow || (isFolding && isPort)) {
            return outWidth - (GalleryUtils.dpToPixel(SPACE_FOR_PAD_LAND) * MARGIN_NUM);
        } else if (mIsPhone || isPort) {
            return (outWidth - (GalleryUtils.dpToPixel(32) * MARGIN_NUM)
                    - GalleryUtils.dpToPixel(MARGIN_NUM)) / count;
        } else {
            return (outWidth - (GalleryUtils.dpToPixel(48) * MARGIN_NUM)) / count;
        }
    }

    @Override
    protected void updateViewHolderLayoutParams(RecyclerViewHolder holder) {
        if (holder == null) {
            return;
        }

        // The width is the configuration's screen width in dp converted to pixels, not the
        // RecyclerView's measured width.
        int width = GalleryUtils.dpToPixel(getContext().getResources().getConfiguration().screenWidthDp);
        int itemSize = calculateItemSize(width);
        // Both views must sit in a RelativeLayout; otherwise their sizes are left unchanged.
        if (!(holder.getThumbnail().getLayoutParams() instanceof RelativeLayout.LayoutParams)
                || !(holder.getStrokImage().getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            GalleryLog.debug(TAG, "updateViewHolderLayoutParams instanceof error");
            return;
        }

        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder.getThumbnail()
                .getLayoutParams();
        RelativeLayout.LayoutParams strokParams = (RelativeLayout.LayoutParams) holder.getStrokImage()
                .getLayoutParams();
        imageParams.width = itemSize;
        strokParams.width = itemSize;
        int count = getItemCount();
        boolean isLargeFoldableProduct = ProductShape.isFullDisplay();
        // Here isFolding is false only for a phone without full display.
        boolean isFolding = mIsPhone && !isLargeFoldableProduct ? false : true;
        // A lone cover outside multi-window gets half the usual height when landscape or when
        // isFolding holds, so an itemSize of 936 gives 351 instead of 702.
        if (count == 1 && (!LayoutHelper.isPort() || isFolding) && !((Activity) mContext).isInMultiWindowMode()) {
            imageParams.height = (int) (itemSize * ALBUM_RATIO * ONE_PIC_RATIO);
            strokParams.height = (int) (itemSize * ALBUM_RATIO * ONE_PIC_RATIO);
        } else {
            imageParams.height = (int) (itemSize * ALBUM_RATIO);
            strokParams.height = (int) (itemSize * ALBUM_RATIO);
        }
        holder.getThumbnail().setLayoutParams(imageParams);
        holder.getStrokImage().setLayoutParams(strokParams);
    }

    /**
     * Sizes the placeholder from the window instead of calculateItemSize: the decor view width in
     * multi-window, the width pixels in portrait, and the height pixels less the navigation bar in
     * landscape.
     */
    private void updateEmptyViewHolderLayoutParams(RecyclerViewHolder holder) {
        int width;
        if (holder == null) {
            return;
        }
        if (!(mContext instanceof Activity)) {
            GalleryLog.debug(TAG, "updateEmptyViewHolderLayoutParams mContext error");
            return;
        }
        if (((Activity) mContext).isInMultiWindowMode()) {
            width = ((Activity) mContext).getWindow().getDecorView().getMeasuredWidth();
        } else {
            width = LayoutHelper.isPort()
                    ? GalleryUtils.getWidthPixels()
                    : GalleryUtils.getHeightPixels() - LayoutHelper.getNavigationBarHeight();
        }
        // On notched screens in landscape, the head attach height is also taken off.
        if (ProductShape.isNotchProduct() && !LayoutHelper.isPort()) {
            width -= UIUtils.getHeadAttachHeight(mContext);
        }
        int finalWidth = 0;
        // Portrait uses the whole width left after the gap resource and landscape uses half, so
        // 2000 px less a 40 px gap gives 980 px in landscape.
        if (LayoutHelper.isPort()) {
            finalWidth = Math.round((width - GalleryUtils.dpToPixel(
                    mContext.getResources().getInteger(R.integer.port_discover_empty_max_slot_col_gap)))
                    * TAKE_FLOAT_ONE);
        } else {
            finalWidth = Math.round((width - GalleryUtils.dpToPixel(
                    mContext.getResources().getInteger(R.integer.land_discover_empty_max_slot_col_gap)))
                    * TAKE_FLOAT_HALF);
        }
        // Placeholder views must sit in a FrameLayout, while the album layout expects
        // RelativeLayout.
        if (!(holder.getLabel().getLayoutParams() instanceof FrameLayout.LayoutParams)
                || !(holder.getThumbnail().getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            GalleryLog.debug(TAG, "updateEmptyViewHolderLayoutParams imageHolder.label error");
            return;
        }

        FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) holder.getThumbnail().getLayoutParams();
        FrameLayout.LayoutParams labelParams = (FrameLayout.LayoutParams) holder.getLabel().getLayoutParams();
        imageParams.width = finalWidth;
        labelParams.width = finalWidth;
        // Only the image height is set, from a dp resource; the label keeps its own height.
        imageParams.height = GalleryUtils.dpToPixel(
                mContext.getResources().getInteger(R.integer.discover_empty_max_height));

        holder.getThumbnail().setLayoutParams(imageParams);
        holder.getLabel().setLayoutParams(labelParams);
    }

    /**
     * Called both while binding and from setEntry for holders already on screen.
     */
    public void updateItemInfo(RecyclerViewHolder holder, Entry entry) {
        if (holder == null || entry == null) {
            GalleryLog.warning(TAG, "holder is null, cann't update item info.");
            return;
        }

        ImageView imageView = holder.getThumbnail();
        TextView labelView = holder.getLabel();
        // A real thumbnail fills and crops the view on a transparent background; without one, a
        // centered empty-album icon sits on the placeholder colour.
        if (entry.thumbnail != null) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(Color.TRANSPARENT);
            imageView.setImageBitmap(entry.thumbnail);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setBackgroundColor(mContext.getColor(R.color.cloud_placeholder));
            imageView.setImageResource(R.drawable.ic_public_album_empty);
        }
        labelView.setText(entry.label);
    }

    /**
     * Its fields are private and read only within this adapter; label and thumbnail may be null.
     */
    public static class Entry {
        private String label;
        private Bitmap thumbnail;
    }
}
