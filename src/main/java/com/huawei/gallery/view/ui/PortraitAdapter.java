/*
 * Shows one square, circular thumbnail per media set, cut from the set's cover item. Each view is
 * sized from the side length given to the constructor, and an optional listener receives the
 * position of a tapped thumbnail. The listener is attached only when a holder is created, so it
 * must be set before the list builds its first views; holders created earlier never get a click
 * handler.
 */
package com.huawei.gallery.view.ui;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.photos.R;

import java.util.ArrayList;

public class PortraitAdapter extends RecyclerView.Adapter<PortraitAdapter.ViewHolder> {
    private static final String TAG = LogTags.getAppTag("PortraitAdapter");
    private ArrayList<MediaSet> mBitmapList;
    /**
     * Side length in pixels, used for both the height and the width of each thumbnail view.
     */
    private int mHeight;
    private OnItemClickListener mItemClickListener = null;

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView portraitBitmap;

        ViewHolder(View view) {
            super(view);
            this.portraitBitmap = (ImageView) view.findViewById(R.id.partrait_bitmap);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public PortraitAdapter(ArrayList<MediaSet> bitmapList, int height) {
        this.mBitmapList = bitmapList;
        this.mHeight = height;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (parent == null) {
            GalleryLog.error(TAG, "error viewGroup is null");
            return null;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_portrait_item, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        // A click handler is added only when a listener exists and the view has no handler yet.
        if (this.mItemClickListener != null && !viewHolder.portraitBitmap.hasOnClickListeners()) {
            viewHolder.portraitBitmap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, so a recycled holder reports the
                    // row it currently shows.
                    PortraitAdapter.this.mItemClickListener.onItemClick(viewHolder.getLayoutPosition());
                }
            });
        }
        ViewGroup.LayoutParams linearParams = viewHolder.portraitBitmap.getLayoutParams();
        linearParams.height = this.mHeight;
        // The width copies the height, which keeps the view square; a height of 120 gives a 120 by
        // 120 view.
        linearParams.width = linearParams.height;
        viewHolder.portraitBitmap.setLayoutParams(linearParams);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions past the list's end are ignored rather than indexed.
        if (position >= getItemCount()) {
            return;
        }
        MediaItem mediaItem = this.mBitmapList.get(position).getCoverMediaItem().orElse(null);
        // A set with no cover clears the image, so a recycled view does not keep its old
        // bitmap.
        if (mediaItem == null) {
            holder.portraitBitmap.setImageBitmap(null);
            return;
        }
        // The image request runs inline with the stub job context, so decoding happens during
        // binding. The result is rotated by the item's own rotation and then cut into a circle,
        // and if no circle image is produced the view is cleared.
        Bitmap resultBmp = BitmapUtils.createCircleImage(BitmapUtils.rotateBitmap(mediaItem.requestImage(24).run(ThreadPool.JOB_CONTEXT_STUB), mediaItem.getRotation(), false)).orElse(null);
        holder.portraitBitmap.setImageBitmap(resultBmp);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        if (this.mBitmapList != null) {
            return this.mBitmapList.size();
        }
        return 0;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }
}
