/*
 * Feeds a RecyclerView of thumbnails from a PhotoBrowserContract.DataModel. The model's size sets
 * the item count, and each row inflates thumb_item around a SimpleDraweeView. Binding fetches the
 * MediaItem at that position and hands it to ImageLoader. Rows whose root is a FocusLinearLayout
 * also animate on focus changes.
 */
package com.huawei.gallery.view.ui;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.gallery.ablumlist.widget.FocusLinearLayout;
import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.fresco.ImageLoader;
import com.huawei.photos.R;

public class ThumbPhotoBrowseAdapter extends RecyclerView.Adapter<ThumbPhotoBrowseAdapter.ViewHolder> {
    private static final String TAG = LogTags.getAppTag("ThumbPhotoBrowseAdapter");
    private Context mContext;
    private PhotoBrowserContract.DataModel mDataModel;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mSimpleDraweeView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.mSimpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.thumb_image);
        }
    }

    public ThumbPhotoBrowseAdapter(Context context, PhotoBrowserContract.DataModel dataModel) {
        this.mDataModel = dataModel;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view to the parent itself; passing
        // the parent still lets the layout params resolve against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumb_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Any other root type is returned without the focus listener or the state-list animator.
        if (view instanceof FocusLinearLayout) {
            FocusLinearLayout focusLinearLayout = (FocusLinearLayout) view;
            focusLinearLayout.setOnFocusChangeListener((focusedView, hasFocus) -> focusLinearLayout.focusAnimation(hasFocus));
            view.setStateListAnimator(AnimatorInflater.loadStateListAnimator(this.mContext, R.animator.item_focus_animator));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MediaItem mediaItem = this.mDataModel.getMediaItem(position);
        if (mediaItem != null) {
            new ImageLoader.Builder(holder.mSimpleDraweeView, mediaItem).setSize(512).setSmall(true).build().loadImage();
        } else {
            // Holders are recycled, so a position with no item clears the image; otherwise the
            // thumbnail from the view's previous position would stay shown.
            holder.mSimpleDraweeView.setImageURI((String) null);
        }
    }

    @Override
    public int getItemCount() {
        PhotoBrowserContract.DataModel dataModel = this.mDataModel;
        int size = dataModel.getSize();
        // This logs on every call. The model must be non-null, since the constructor stores it
        // unchecked.
        GalleryLog.debug(TAG, "getItemCount:" + size);
        return size;
    }
}
