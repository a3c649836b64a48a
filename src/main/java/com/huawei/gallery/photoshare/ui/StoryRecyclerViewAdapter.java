/*
 * Shows at most two story albums from a DiscoverHeadDataLoader.AlbumSet as RecyclerView items,
 * each with a thumbnail, a label and a sub-name tip line. setEntry turns the loaded albums into
 * Entry snapshots, rotating thumbnails as it goes, and pushes each one straight into any holder
 * already on screen before swapping in the new array. onBindViewHolder later reads that array by
 * position. Item width comes from the window width (one column in portrait, two in landscape), and
 * item height is a fixed dimension. Clicks go through the adapter, which reads the item position
 * back from the view tag.
 */
package com.huawei.gallery.photoshare.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photoshare.DiscoverHeadDataLoader;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.util.Locale;

public class StoryRecyclerViewAdapter extends RecyclerViewAdapter {
    /**
     * Caps getItemCount, so only the first two loaded albums are ever bound even if more are
     * loaded.
     */
    private static final int MAX_SHOW_STORY_COUNT = 2;
    private static final int PORT_STORY_ITEM_MAX_SLOT_COL_COUNT = 1;
    private static final int LAND_STORY_ITEM_MAX_SLOT_COL_COUNT = 2;
    /**
     * Gaps in dp, taken off the available width once before it is divided among the portrait or
     * landscape column count.
     */
    private static final int PORT_STORY_ITEM_MAX_SLOT_COL_GAP = 32;
    private static final int LAND_STORY_ITEM_MAX_SLOT_COL_GAP = 40;
    /**
     * The shape image's top margin is the item height minus this many dp, which keeps it anchored
     * near the bottom of the item.
     */
    private static final int HEIGHT_TO_END = 80;
    private static final float HEIGHT_28_SP = 28;
    private static final int WIDTH = 16;
    private static final int MARGIN_EIGHT = 8;
    private static final int DOUBLE_MARGIN = 2;
    /**
     * Starting at -1 means the first non-empty setEntry always sees a changed count and calls
     * notifyDataSetChanged.
     */
    private static final int INITIAL_SIZE = -1;
    private static final String TAG = LogTags.getAppTag("StoryRecyclerViewAdapter");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    /**
     * Until the first setEntry with data, mDatas points at this zero-length array, so getItemCount
     * returns 0.
     */
    private Entry[] mEmptys = new Entry[0];
    private Entry[] mDatas = mEmptys;
    /**
     * Fixed pixel height given to every thumbnail and stroke view, and the base for the overlay
     * margins.
     */
    private int mPluginHeight;
    private int mSize = INITIAL_SIZE;
    private OnItemClickListener mOnItemClickListener = null;

    public StoryRecyclerViewAdapter(DiscoverHeadDataLoader.AlbumSet baseSet, Context context) {
        super(baseSet, context, true);
        // With a null context, the dimension is read through the application context from
        // GalleryUtils instead.
        mPluginHeight = context == null ? GalleryUtils.getContext().getResources()
                .getDimensionPixelSize(R.dimen.photo_more_plugin_item_height) : context.getResources()
                .getDimensionPixelSize(R.dimen.photo_more_plugin_item_height);
    }

    @Override
    public StoryRecyclerViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = null;
        if (parent != null) {
            layout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.photomore_story_image_item, parent, false);
            // One adapter instance listens to every item; onClick relies on the position tag that
            // onBindViewHolder sets.
            layout.setOnClickListener(this);
        }
        return new StoryRecyclerViewHold(layout);
    }

    @Override
    public int getItemCount() {
        // Returns the smaller of the loaded count and 2; for example, five loaded albums give 2
        // and one gives 1.
        return mDatas.length > MAX_SHOW_STORY_COUNT ? MAX_SHOW_STORY_COUNT : mDatas.length;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int pos) {
        Entry data = mDatas[pos];
        // The tag carries the adapter position so onClick can pass it to the listener; it is reset
        // on every bind because holders are reused.
        holder.itemView.setTag(pos);
        StoryRecyclerViewHold viewHolder = (StoryRecyclerViewHold) holder;
        updateItemInfo(viewHolder, data, pos);
        updateViewHolderLayoutParams(viewHolder);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            // Unboxes the Integer tag set in onBindViewHolder, so a view clicked before being
            // bound would have no position.
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void setEntry(DiscoverHeadDataLoader.AlbumSet baseSet, RecyclerView recyclerView) {
        // A null or empty set returns early and leaves the previous mDatas and mSize untouched.
        if (baseSet == null || baseSet.getLoadedDataCount() == 0) {
            LOG.d(String.format(Locale.ROOT, "setEntry data"));
            return;
        }
        int size = baseSet.getLoadedDataCount();
        // Notifies only when the count changes; when the count stays the same, the loop below
        // refreshes the visible holders directly instead.
        if (mSize != size) {
            mSize = size;
            notifyDataSetChanged();
        }
        Entry[] entries = new Entry[size];
        for (int i = 0; i < size; i++) {
            Entry e = new Entry();
            e.thumbnail = baseSet.getThumbnail(i).orElse(null);
            e.rotation = baseSet.getRotation(i);
            e.label = baseSet.getSubMediaSetName(i).orElse(null);
            if (baseSet.getSubMediaSet(i).isPresent()) {
                e.labelTips = baseSet.getSubMediaSet(i).get().getSubName();
            }
            entries[i] = e;
            // Rotation is applied once here, so binding later shows an already upright bitmap
            // without rotating again.
            if (e.rotation != 0) {
                e.thumbnail = BitmapUtils.rotateBitmap(e.thumbnail, e.rotation, false);
            }
            if (recyclerView != null) {
                // findViewHolderForAdapterPosition returns null for positions not laid out, and
                // updateItemInfo ignores a null holder.
                updateItemInfo((StoryRecyclerViewHold) recyclerView.findViewHolderForAdapterPosition(i), e, i);
            }
        }
        // The new array is published only after the loop, so any bind that runs before this point
        // still reads the previous entries.
        mDatas = entries;
    }

    public void updateItemInfo(StoryRecyclerViewHold holder, Entry data, int position) {
        if (holder == null || holder.getThumbnail() == null) {
            GalleryLog.warning(TAG, "holder is null, holder.thumbnail cann't update item info.");
            return;
        }

        ImageView thumbnail = holder.getThumbnail();
        TextView label = holder.getLabel();
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnail.setImageBitmap(data.thumbnail);
        label.setText(data.label);
        holder.labelTips.setText(data.labelTips);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) holder.albumStoryLayout.getLayoutParams();
        // The first item, or any item in portrait, gets a leading margin of 2 × dpToPixel(8) on
        // the start side (left in LTR, right in RTL). For example, if dpToPixel(8) is 24, that
        // margin is 48 px.
        if (position == 0 || LayoutHelper.isPort()) {
            if (GalleryUtils.isLayoutRTL()) {
                layoutParams.setMargins(0, 0, GalleryUtils.dpToPixel(MARGIN_EIGHT) * DOUBLE_MARGIN, 0);
            } else {
                layoutParams.setMargins(GalleryUtils.dpToPixel(MARGIN_EIGHT) * DOUBLE_MARGIN, 0, 0, 0);
            }
        } else {
            // In landscape, the second item gets 8 dp on its start side and 16 dp on its end side,
            // mirrored for RTL.
            if (GalleryUtils.isLayoutRTL()) {
                layoutParams.setMargins(GalleryUtils.dpToPixel(MARGIN_EIGHT) * DOUBLE_MARGIN, 0,
                    GalleryUtils.dpToPixel(MARGIN_EIGHT), 0);
            } else {
                layoutParams.setMargins(GalleryUtils.dpToPixel(MARGIN_EIGHT), 0,
                    GalleryUtils.dpToPixel(MARGIN_EIGHT) * DOUBLE_MARGIN, 0);
            }
        }
        holder.albumStoryLayout.setLayoutParams(layoutParams);
    }

    private void updateViewHolderLayoutParams(StoryRecyclerViewHold holder) {
        if (holder == null) {
            return;
        }

        int width;
        // The cast requires the adapter's context to be an Activity.
        if (((Activity) getContext()).isInMultiWindowMode()) {
            // In multi-window mode the window's own width is used instead of the screen size
            width = ((Activity) getContext()).getWindow().getDecorView().getMeasuredWidth();
        } else {
            // Outside multi-window, portrait uses getWidthPixels(); in landscape, the ternary
            // subtracts the navigation bar height from getHeightPixels() only in that branch.
            width = LayoutHelper.isPort() ? GalleryUtils.getWidthPixels() : GalleryUtils.getHeightPixels()
                    - LayoutHelper.getNavigationBarHeight();
        }
        // On notch devices in landscape, the head attach height is also taken off the width.
        if (ProductShape.isNotchProduct() && !LayoutHelper.isPort()) {
            width -= UIUtils.getHeadAttachHeight(getContext());
        }
        // For example, in portrait with width 1080 and a 32 dp gap of 96 px, itemSize is 984; in
        // landscape with width 2000 and a 40 dp gap of 120 px, itemSize is round(1880 / 2) = 940.
        int itemSize = LayoutHelper.isPort() ?
                Math.round((width - GalleryUtils.dpToPixel(PORT_STORY_ITEM_MAX_SLOT_COL_GAP)) * 1f
                        / PORT_STORY_ITEM_MAX_SLOT_COL_COUNT) :
                Math.round((width - GalleryUtils.dpToPixel(LAND_STORY_ITEM_MAX_SLOT_COL_GAP)) * 1f
                        / LAND_STORY_ITEM_MAX_SLOT_COL_COUNT);
        int height = mPluginHeight;

        GalleryLog.warning(TAG, "updateViewHolderLayoutParams, GalleryUtils.dpToPixel(PORT_STORY_ITEM_MAX_SLOT_COL_GAP)"
                + " is " + GalleryUtils.dpToPixel(PORT_STORY_ITEM_MAX_SLOT_COL_GAP));

        RelativeLayout.LayoutParams layoutParamsImage = (RelativeLayout.LayoutParams) holder.getThumbnail()
                .getLayoutParams();
        RelativeLayout.LayoutParams layoutParamStroke = (RelativeLayout.LayoutParams) holder.getStrokImage()
                .getLayoutParams();
        layoutParamsImage.width = itemSize;
        layoutParamsImage.height = height;
        layoutParamStroke.width = itemSize;
        layoutParamStroke.height = height;

        RelativeLayout.LayoutParams shapeLayoutParams = (RelativeLayout.LayoutParams) holder.shapeImage
                .getLayoutParams();
        shapeLayoutParams.width = itemSize;

        RelativeLayout.LayoutParams infoLayoutParams = (RelativeLayout.LayoutParams) holder.albumSetInfo
                .getLayoutParams();
        // The shape sits 80 dp above the item bottom, and the info block sits 16 dp plus 28 sp
        // above it, both measured from the fixed height.
        shapeLayoutParams.setMargins(0, height - GalleryUtils.dpToPixel(HEIGHT_TO_END), 0, 0);
        infoLayoutParams.setMargins(0, height - GalleryUtils.dpToPixel(WIDTH) - GalleryUtils
                .spToPixel(HEIGHT_28_SP), 0, 0);

        GalleryLog.warning(TAG, "updateViewHolderLayoutParams, width is " + width + ", itemSize is "
                + itemSize + ", height is " + height);

        // Reassigning the layout params makes each view lay out again with the new sizes.
        holder.getThumbnail().setLayoutParams(layoutParamsImage);
        holder.getStrokImage().setLayoutParams(layoutParamStroke);
        holder.shapeImage.setLayoutParams(shapeLayoutParams);
    }

    /**
     * A snapshot of one album taken in setEntry; thumbnail already holds the rotated bitmap when
     * rotation is non-zero.
     */
    public static class Entry {
        private Bitmap thumbnail;
        private int rotation;
        private String label;
        private String labelTips;
    }

    /**
     * An inner, non-static class so the constructor can call the adapter's isItemLabelVisible; it
     * adds the tip text, shape overlay and layout containers to the base holder.
     */
    public class StoryRecyclerViewHold extends RecyclerViewHolder {
        private static final int TEXT_SIZE_TEN = 10;
        private static final int TEXT_SIZE_EIGHTEEN = 18;

        private TextView labelTips;
        private ImageView shapeImage;
        private LinearLayout albumSetInfo;
        private LinearLayout albumStoryLayout;

        public StoryRecyclerViewHold(View itemView) {
            super(itemView, isItemLabelVisible());
            labelTips = (TextView) itemView.findViewById(R.id.label_tips);
            shapeImage = (ImageView) itemView.findViewById(R.id.album_shape_image);
            albumSetInfo = (LinearLayout) itemView.findViewById(R.id.albumset_info);
            albumStoryLayout = (LinearLayout) itemView.findViewById(R.id.item_story_pc);
            GalleryLog.warning(TAG, "now in create StoryRecyclerViewHold.");
            // Label and tips are forced visible at 18 sp and 10 sp, whatever visibility the base
            // holder chose.
            getLabel().setVisibility(View.VISIBLE);
            labelTips.setVisibility(View.VISIBLE);
            getLabel().setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_EIGHTEEN);
            labelTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_TEN);
        }
    }

}
