/*
 * Grid adapter for the hidden album list. Each cell shows the set name, a count string and a
 * rounded cover loaded from the set's first cover item. The cover view carries a tag made of the
 * thumbnail path plus the rotation, so a recycled cell that already shows the same cover is not
 * reloaded. When the cover is missing, has a null path or has a path starting with "cloud-", a
 * placeholder is shown instead.
 */
package com.huawei.gallery.app.hiddenalbum;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.ablumlist.util.ListAlbumUtil;
import com.huawei.gallery.fresco.FrescoUtils;
import com.huawei.gallery.fresco.ImageLoader;
import com.huawei.gallery.photoshare.ui.GridRecyclerViewAdapter;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.photos.R;

public class AlbumModeHiddenAlbumSetDataAdapter extends GridRecyclerViewAdapter {
    private static final String TAG = LogTags.getAppTag("AlbumModeHiddenAlbumSetDataAdapter");

    public AlbumModeHiddenAlbumSetDataAdapter(GridAlbumSetDataLoader albumSetDataLoader, int size, Context context) {
        super(albumSetDataLoader, size, context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // Only when the font scale reaches its limit are the name and count texts shrunk to the
        // minimum size, so normal cells are returned unchanged.
        if (!FontScaleUtils.isScaleHitLimit(mContext)) {
            return holder;
        }
        TextView itemName = (TextView) holder.getView(R.id.item_name);
        TextView itemNum = (TextView) holder.getView(R.id.item_num);
        FontScaleUtils.adjustFontSizeMin(mContext, itemName);
        FontScaleUtils.adjustFontSizeMin(mContext, itemNum);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // When the loader has no set at this position, the holder is cleared and nothing else is
        // bound.
        MediaSet mediaSet = mAlbumSetDataLoader.getMediaSet(position);
        if (mediaSet == null) {
            GalleryLog.error(TAG, "mediaSet is null");
            holder.clear();
            return;
        }
        // A null name is shown as an empty string.
        String name = mediaSet.getName() == null ? "" : mediaSet.getName();
        holder.setText(R.id.item_name, name);
        // Builds the count text from the total item count and the video count of the set.
        name = ListAlbumUtil.getMediaCountString(mContext,
                mAlbumSetDataLoader.getTotalCount(position),
                mAlbumSetDataLoader.getTotalVideoCount(position));
        holder.setText(R.id.item_num, name);
        MediaItem[] mediaItems = mAlbumSetDataLoader.getCoverItem(position);
        SimpleDraweeView coverView = (SimpleDraweeView) holder.getView(R.id.hidden_album_set_Image);
        // The tag is reset to "" so that the next bind with a real cover sees a different key and
        // loads it.
        if (mediaItems.length == 0 || mediaItems[0] == null) {
            coverView.setImageURI((Uri) null);
            coverView.setTag(R.id.id_tag_key, "");
            setImageResource(coverView, R.drawable.ic_public_album_empty);
            GalleryLog.error(TAG, "mediaItems[0] is null");
            return;
        }

        String currPath = FrescoUtils.getThumbnailPath(mediaItems[0]);
        // Builds the cache key. For example, a path "p.jpg" with rotation 90 gives "p.jpg90", so a
        // rotated item reloads even when its path is unchanged.
        String cover = currPath + mediaItems[0].getRotation();
        // Returns true for a null path or one starting with "cloud-". The placeholder is shown,
        // and the key is still stored.
        if (checkFileExist(currPath)) {
            setImageResource(coverView, R.drawable.ic_public_album_empty);
            coverView.setTag(R.id.id_tag_key, cover);
            GalleryLog.error(TAG, "file not exist");
            return;
        }
        // A tag that is not a String counts as "", so the image is loaded.
        Object coverTag = coverView.getTag(R.id.id_tag_key);
        String oldCover = coverTag instanceof String ? (String) coverTag : "";
        if (!TextUtils.equals(oldCover, cover)) {
            // Requests a 512-pixel small thumbnail with corners rounded to the 8dp item margin,
            // then records the key.
            new ImageLoader.Builder(coverView, mediaItems[0], currPath).setSize(512)
                    .setSmall(true).setRoundRadius(mContext.getResources()
                    .getDimensionPixelSize(R.dimen.listalbum_item_margin_8dp)).build().loadImage();
            coverView.setTag(R.id.id_tag_key, cover);
        }
    }

    /**
     * Clears any rotation left on a recycled view, about its centre, so the placeholder appears
     * upright.
     */
    private void setImageResource(ImageView imageView, int resId) {
        if (imageView == null) {
            return;
        }
        imageView.setImageResource(resId);
        imageView.setPivotX(imageView.getWidth() / 2.0f);
        imageView.setPivotY(imageView.getHeight() / 2.0f);
        imageView.setRotation(0f);
    }

    private boolean checkFileExist(String filePath) {
        return filePath == null || filePath.startsWith("cloud-");
    }

    /**
     * The item count comes straight from the loader.
     */
    @Override
    public int getRealItemCount() {
        return mAlbumSetDataLoader.size();
    }

    @Override
    public int getLayoutId(int viewType) {
        // Every view type uses the same cell layout.
        return R.layout.layout_hidden_album_set_item;
    }
}
