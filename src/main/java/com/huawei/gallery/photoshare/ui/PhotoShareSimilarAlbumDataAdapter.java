/*
 * Adapter that shows the albums of a GridAlbumSetDataLoader as a grid of checkable cells and keeps
 * a selection flag for each adapter position. The constructor registers the adapter as the
 * loader's listener. onSizeChanged then resets the flags and redraws the whole grid, and
 * onContentChanged redraws a single cell. Binding a cell draws either a face bitmap or a Fresco
 * thumbnail as the cover and sets the checkbox from the flag map. A click flips the flag, tells
 * the optional listener and rebinds the cell. A layout manager calls setActiveWindow while it
 * computes the scroll offset, which tells the loader which index ranges to keep loaded.
 */
package com.huawei.gallery.photoshare.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.fresco.FrescoUtils;
import com.huawei.gallery.fresco.ImageLoader;
import com.huawei.gallery.view.ui.CommonViewHolderBase;
import com.huawei.photos.R;

import java.util.HashMap;
import java.util.Optional;

public class PhotoShareSimilarAlbumDataAdapter
        extends RecyclerView.Adapter<ViewHolder>
        implements GridAlbumSetDataLoader.DataListener {
    private static final String TAG = LogTags.getAppTag("PhotoShareSimilarAlbumDataAdapter");
    private static final int ACTIVE_WINDOW_SLIDE = 18;
    private static final int HALF_DIVIDED = 2;
    private static final int TYPE_ITEM = 2;

    private Context mContext;
    private GridAlbumSetDataLoader mAlbumSetDataLoader;
    /**
     * Selection flag keyed by adapter position. Entries are written only in onSizeChanged and on a
     * click. Binding and clicking unbox the stored value, so a position must have been filled by
     * onSizeChanged before it is shown.
     */
    private HashMap<Integer, Boolean> mPathSelectedMap;
    /**
     * Bounds of the last window passed to the loader's setActiveWindow. They start at 0 and are
     * used to decide whether a new position still falls inside that window.
     */
    private int mLastStart;
    private int mLastEnd;
    /**
     * First visible position from the previous setActiveWindow call. Starting at -1 makes the
     * first call with position 0 go ahead instead of returning early.
     */
    private int mLastPosition = -1;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public PhotoShareSimilarAlbumDataAdapter(Context context, GridAlbumSetDataLoader loader) {
        mContext = context;
        mAlbumSetDataLoader = loader;
        mAlbumSetDataLoader.setModelListener(this);
        mPathSelectedMap = new HashMap<>();
    }

    @Override
    public int getItemCount() {
        // With no loader the count is 0; otherwise it is the loader's size, which may be 0.
        return mAlbumSetDataLoader == null || mAlbumSetDataLoader.size() == 0
                ? 0 : mAlbumSetDataLoader.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.photo_share_similar_tag_albumset, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder == null || mAlbumSetDataLoader == null || !(holder instanceof ItemViewHolder)) {
            return;
        }
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        GalleryLog.debug(TAG, "position:" + position + ", item converted index:" + position);

        // An empty entry, or an entry without a media set, clears the cell instead of drawing a
        // stale cover.
        Optional<GridAlbumSetDataLoader.AlbumEntry> entry = mAlbumSetDataLoader.getEntry(position);
        MediaSet mediaSet = entry.map(GridAlbumSetDataLoader.AlbumEntry::getMediaSet).orElse(null);
        if (mediaSet == null) {
            GalleryLog.debug(TAG, "index:" + position + " media set is null.");
            itemHolder.clear();
            return;
        }

        // The cover is drawn first and the checkbox second. The position is then stored on the
        // holder, because the click listener is attached only once and reads holder.position when
        // the click happens.
        initView(entry, itemHolder, position);
        itemHolder.setVisible(R.id.frame_overlay_mask, false);
        itemHolder.updateCheckBox(mediaSet, position);
        itemHolder.position = position;
        onBindItemViewHolderClick(itemHolder);
    }

    private void initView(Optional<GridAlbumSetDataLoader.AlbumEntry> albumEntry,
                          ItemViewHolder holder, int position) {
        // Both image views get a default visibility first, so a recycled holder does not keep the
        // state of its previous item before the branch below picks one.
        holder.setVisible(R.id.album_cover_image_round, false);
        holder.setVisible(R.id.album_cover_image, true);
        MediaItem[] mediaItems = mAlbumSetDataLoader.getCoverItem(position);
        // Without a first cover item that has a file path there is nothing to draw, so the holder
        // is cleared and the face and thumbnail branches are skipped.
        if (mediaItems == null || mediaItems.length <= 0
                || mediaItems[0] == null || mediaItems[0].getFilePath() == null) {
            GalleryLog.warnToDfs("PEOPLE_ALBUM",
                    TAG, "mediaItems null. index=" + position);
            holder.clear();
            return;
        }
        holder.setVisible(R.id.album_cover_image_stroke, true);
        SimpleDraweeView coverImage = (SimpleDraweeView) holder.getView(R.id.album_cover_image);
        ImageView roundImage = (ImageView) holder.getView(R.id.album_cover_image_round);
        // The loader decides the mode. In face mode the round ImageView shows the entry's face
        // bitmap; otherwise the Fresco view shows the cover thumbnail.
        if (mAlbumSetDataLoader.getLoadFace()) {
            coverImage.setVisibility(View.GONE);
            roundImage.setVisibility(View.VISIBLE);
            if (!albumEntry.isPresent()) {
                GalleryLog.debug(TAG, "albumEntry is null");
                holder.clear();
                return;
            }
            // A cloud placeholder cover shows the empty-album drawable, centred without scaling,
            // and the face bitmap is not used.
            if (mediaItems[0].isCloudPlaceholder()) {
                roundImage.setScaleType(ImageView.ScaleType.CENTER);
                roundImage.setImageDrawable(mContext.getDrawable(R.drawable.pic_gallery_album_empty_day));
                return;
            }
            // A missing face bitmap is logged and replaced by the damaged-image drawable.
            if (albumEntry.get().getFace() == null) {
                GalleryLog.debugToDfs("PEOPLE_ALBUM", TAG, "face bitmap is null, index=" + position);
                roundImage.setScaleType(ImageView.ScaleType.CENTER);
                roundImage.setImageDrawable(mContext.getDrawable(R.drawable.ic_gallery_list_damage_image));
                return;
            }
            roundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            roundImage.setImageBitmap(albumEntry.get().getFace());
        } else {
            roundImage.setVisibility(View.GONE);
            coverImage.setVisibility(View.VISIBLE);
            setImageResourceByFresco(coverImage, mediaItems[0]);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one view type, so every position inflates the same layout.
        return TYPE_ITEM;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof GridLayoutManager)) {
            return;
        }
        ((GridLayoutManager) layoutManager)
                .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return 1;
                    }
                });
    }

    /**
     * Updates two loader ranges from the first visible position. The UI range always runs from
     * position-9 to position+27, clamped to [0, size]; for example, position 40 with size 200
     * gives 31..67. The 64-item active window is rebuilt only when position falls outside the
     * inner band between mLastStart+18 and mLastEnd-18. For example, with the window 0..64 the
     * band is 18..46, and position 40 fails the check because 40+18 ≥ 46.
     */
    protected void setActiveWindow(int position) {
        if (mLastPosition == position) {
            return;
        }
        mLastPosition = position;
        if (position < 0) {
            return;
        }
        int leftMid = mLastStart + ACTIVE_WINDOW_SLIDE;
        int rightMid = mLastEnd - ACTIVE_WINDOW_SLIDE;

        int contentStart = Math.max(0, position - 9);
        int contentEnd = Math.min(position + ACTIVE_WINDOW_SLIDE + 9, mAlbumSetDataLoader.size());
        mAlbumSetDataLoader.setUIRange(contentStart, contentEnd);

        // The window is kept while position ≥ leftMid and position+18 < rightMid. For example,
        // after the window 17..81 the band is 35..63, so position 41 passes (59 < 63) and nothing
        // is reloaded.
        if (leftMid < rightMid && position >= leftMid && position + ACTIVE_WINDOW_SLIDE < rightMid) {
            return;
        }

        // active window of 64 items centered on the visible range
        int start = Math.max(0, ((position + ACTIVE_WINDOW_SLIDE) + position) / HALF_DIVIDED - 32);
        int end = Math.min(mAlbumSetDataLoader.size(), start + 64);
        // Near the end of the list the window is shifted back so that it still covers 64 items
        // when possible. For example, size 100 and position 90 give start 67 and end 100; the
        // window is then moved to 36..100.
        if (end - start < 64) {
            start = Math.max(0, end - 64);
        }

        mAlbumSetDataLoader.setActiveWindow(start, end);
        mLastStart = start;
        mLastEnd = end;
        GalleryLog.debug(TAG, "updateSlidingWindow start:" + mLastStart + " end:" + mLastEnd);
    }

    /**
     * Sets a drawable resource and resets the view's rotation to 0 about its centre, so a
     * placeholder is not shown with a rotation left over from an earlier image.
     */
    private void setImageResource(ImageView imageView, int picResId) {
        imageView.setImageResource(picResId);
        imageView.setPivotX(imageView.getWidth() / 2.0f);
        imageView.setPivotY(imageView.getHeight() / 2.0f);
        imageView.setRotation(0.0f);
    }

    /**
     * Loads the cover through Fresco only when the view's tag, thumbnail path plus rotation,
     * differs from the new target. Rebinding the same item with the same rotation therefore does
     * not reload the image.
     */
    private void setImageResourceByFresco(SimpleDraweeView imageView, MediaItem item) {
        if (imageView == null) {
            return;
        }
        if (item == null) {
            imageView.setImageURI((Uri) null);
            return;
        }
        int rotation = item.getRotation();
        String uriPath = FrescoUtils.getThumbnailPath(item);
        String target = uriPath + rotation;
        // A null path or a path starting with "cloud-" gets the empty-album placeholder. The tag
        // is still stored, so a later bind is compared against it.
        if (notExistFile(uriPath)) {
            setImageResource(imageView, R.drawable.ic_public_album_empty);
            imageView.setTag(R.id.id_tag_key, uriPath + rotation);
            return;
        }

        Object tag = imageView.getTag(R.id.id_tag_key);
        String uri = null;
        if (tag instanceof String) {
            uri = (String) tag;
        }
        if (!TextUtils.equals(uri, target)) {
            // Requests a small 512 px thumbnail with corners rounded by the 4dp margin dimension.
            // The tag is recorded after the request is made.
            new ImageLoader.Builder(imageView, item, uriPath)
                    .setSize(512)
                    .setSmall(true)
                    .setRoundRadius((int) mContext.getResources()
                            .getDimension(R.dimen.discover_item_margin_4dp))
                    .build()
                    .loadImage();
            imageView.setTag(R.id.id_tag_key, uriPath + rotation);
        }
    }

    private boolean notExistFile(String uriPath) {
        // a null path is invalid, cloud file paths start with "cloud-"
        return uriPath == null || uriPath.startsWith("cloud-");
    }

    /**
     * Attaches at most one click listener per item view, using hasOnClickListeners. The listener
     * reads holder.position at click time, so it follows whatever position the holder was last
     * bound to. It flips the flag, notifies the listener and rebinds that cell, so updateCheckBox
     * shows the new state.
     */
    private void onBindItemViewHolderClick(ItemViewHolder holder) {
        if (holder == null || holder.itemView == null) {
            return;
        }
        if (!holder.itemView.hasOnClickListeners()) {
            View.OnClickListener listener = v -> {
                mPathSelectedMap.put(holder.position, !mPathSelectedMap.get(holder.position));
                if (mOnCheckedChangeListener != null) {
                    mOnCheckedChangeListener.onCheckedChanged(holder.position);
                }
                notifyItemChanged(holder.position);
            };
            holder.itemView.setOnClickListener(listener);
        }
    }

    /**
     * set on checked change listener
     *
     * @param onCheckedChangeListener listener
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public void onContentChanged(int index) {
        // An index of -1 is logged and ignored; any other non-negative index redraws that one
        // cell.
        if (index == -1) {
            GalleryLog.debug(TAG, "index:" + index + " invalid layoutPos:" + index);
            return;
        }
        int pos = index;
        GalleryLog.debug(TAG, "contentChanged:" + index + " pos:" + pos);
        if (mAlbumSetDataLoader == null || pos < 0) {
            return;
        }
        notifyItemChanged(pos);
    }

    /**
     * Sets the flags for 0..size-1 to false and redraws every cell, so each size change clears the
     * selection. Keys at or above size from an earlier, larger size stay in the map. A size of 0
     * is logged, and the grid is still refreshed.
     */
    @Override
    public void onSizeChanged(int size) {
        if (size == 0) {
            GalleryLog.debug(TAG, "onSizeChanged: data is empty.");
        }

        for (int i = 0; i < size; i++) {
            mPathSelectedMap.put(i, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Used by the layout managers to compute the scroll range. Returns 0 when there is no loader.
     */
    public int getTotalCount() {
        if (mAlbumSetDataLoader == null) {
            return 0;
        }
        return mAlbumSetDataLoader.size();
    }

    /**
     * Called after a click has flipped the flag for the given adapter position and before that
     * cell is rebound.
     */
    public interface OnCheckedChangeListener {
        /**
         * listener for view checked state changed.
         *
         * @param index view index in adapter
         */
        void onCheckedChanged(int index);
    }

    private class ItemViewHolder extends CommonViewHolderBase {
        private CheckBox mCheckBox;

        ItemViewHolder(View view) {
            super(view);
            mCheckBox = view.findViewById(R.id.id_checkbox);
        }

        /**
         * The mediaSet argument is not read. The cell is made fully opaque and the checkbox is
         * shown with the flag stored for the index.
         */
        private void updateCheckBox(MediaSet mediaSet, int index) {
            topFrame.setAlpha(1.0f);
            mCheckBox.setVisibility(View.VISIBLE);
            mCheckBox.setChecked(mPathSelectedMap.get(index));
        }
    }
}
