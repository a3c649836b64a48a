/*
 * Feeds a grid RecyclerView of albums from a GridAlbumSetDataLoader, with one cell per album.
 * Binding reads the album's media set, cover item and counts from the loader by position and fills
 * a holder built from discover_more_albumset. Covers load through ImageLoader, and a view tag made
 * of the thumbnail path plus rotation skips reloading a cover already requested for that view.
 * When attached to a GridLayoutManager, the adapter installs a span lookup driven by
 * getItemSpanSize.
 */
package com.huawei.gallery.photoshare.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.ablumlist.util.ListAlbumUtil;
import com.huawei.gallery.fresco.FrescoUtils;
import com.huawei.gallery.fresco.ImageLoader;
import com.huawei.gallery.media.GeoLocationConstants;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.photos.R;

public class DiscoverMoreAlbumDataAdapter extends GridRecyclerViewAdapter {
    /**
     * Every item spans one column; this value is also the span count returned when no
     * GridLayoutManager is attached.
     */
    private static final int GRIDSPANSIZE = 1;
    private GridLayoutManager mGridLayoutManager;

    public DiscoverMoreAlbumDataAdapter(GridAlbumSetDataLoader albumSetDataLoader, int cacheSize, Context context) {
        super(albumSetDataLoader, cacheSize, context);
    }

    @Override
    public int getRealItemCount() {
        // The count comes straight from the loader, with no extra header or footer items.
        return mAlbumSetDataLoader.size();
    }

    @Override
    public int getItemSpanSize(int position) {
        return GRIDSPANSIZE;
    }

    @Override
    public int getLayoutId(int pos) {
        return R.layout.discover_more_albumset;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        setMyAlbum(viewHolder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        // Font sizes are adjusted once, when the holder is created, not on every bind.
        FontScaleUtils.adjustFontSize(mContext, (TextView) viewHolder.getView(R.id.text_album_name));
        FontScaleUtils.adjustFontSize(mContext, (TextView) viewHolder.getView(R.id.text_album_count));
        return viewHolder;
    }

    private void setMyAlbum(ViewHolder holder, int position) {
        MediaSet mediaSet = mAlbumSetDataLoader.getMediaSet(position);
        // An album not yet available at this position gives a cleared cell.
        if (mediaSet == null) {
            holder.clear();
            return;
        }

        Context context = mContext;
        MediaItem[] coverItem = mAlbumSetDataLoader.getCoverItem(position);
        SimpleDraweeView view = (SimpleDraweeView) holder.getView(R.id.album_cover_image);
        // Visibility and alpha are set on every bind because RecyclerView reuses holders that may
        // carry another album's state.
        holder.setVisible(R.id.item_big_picture, false);
        holder.setVisible(R.id.album_cover_image, true);
        holder.getView(R.id.albumset_info).setAlpha(1.0f);

        // cover item maybe null.
        if (coverItem == null || coverItem.length == 0 || coverItem[0].getFilePath() == null) {
            // The empty tag makes the next real cover differ from the stored tag, so that cover
            // will load.
            view.setTag(R.id.id_tag_key, "");
            holder.setVisible(R.id.album_cover_image_stroke, false);
            this.setImageResource(view, R.drawable.ic_public_album_empty);
        } else {
            holder.setVisible(R.id.album_cover_image_stroke, true);
            this.setImageResourceByFresco(view, coverItem[0]);
        }
        holder.setVisible(R.id.frame_overlay_mask, false);
        holder.setText(R.id.text_album_name, GeoLocationConstants.setRealCityName(mediaSet.getName()));
        // The count text is built from both the total item count and the video count.
        holder.setText(R.id.text_album_count, ListAlbumUtil.getMediaCountString(
                context,
                mAlbumSetDataLoader.getTotalCount(position),
                mAlbumSetDataLoader.getTotalVideoCount(position)));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // A null view returns before super is called.
        if (recyclerView == null) {
            return;
        }

        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            mGridLayoutManager = (GridLayoutManager) manager;
            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A span size of 0 would mean full width, giving the whole span count; here
                    // getItemSpanSize always returns 1.
                    int spanSize = getItemSpanSize(position);
                    if (spanSize == 0) {
                        return getSpanCount();
                    } else {
                        return spanSize;
                    }
                }
            });
        }
    }

    /**
     * Falls back to GRIDSPANSIZE (1) until a GridLayoutManager is attached.
     */
    final int getSpanCount() {
        if (mGridLayoutManager != null) {
            return mGridLayoutManager.getSpanCount();
        } else {
            return GRIDSPANSIZE;
        }
    }

    private void setImageResourceByFresco(SimpleDraweeView simpleDraweeView, MediaItem coverItem) {
        // A null item clears the image of a non-null view; with a null view nothing is done.
        if (simpleDraweeView == null || coverItem == null) {
            if (simpleDraweeView != null) {
                simpleDraweeView.setImageURI((Uri) null);
            }
            return;
        }
        final int rotationValue = coverItem.getRotation();
        String thumbPath = FrescoUtils.getThumbnailPath(coverItem);
        // the tag combines thumbnail path and rotation
        String tag = thumbPath + rotationValue;

        // checkFileExist is true for a null path or one starting with "cloud-"; those covers show
        // the placeholder, and the tag is still stored.
        if (checkFileExist(thumbPath)) {
            this.setImageResource(simpleDraweeView, R.drawable.ic_public_album_empty);
            simpleDraweeView.setTag(R.id.id_tag_key, thumbPath + rotationValue);
        } else {
            Object currentTagObj = simpleDraweeView.getTag(R.id.id_tag_key);
            String currentTag = "";
            if (currentTagObj instanceof String) {
                currentTag = (String) currentTagObj;
            }
            // A matching tag means this view already requested this thumbnail at this rotation, so
            // the load is skipped. For example, path /a.jpg with rotation 90 gives tag /a.jpg90.
            if (!TextUtils.equals(currentTag, tag)) {
                new ImageLoader.Builder(simpleDraweeView, coverItem, thumbPath)
                        .setSize(512).setSmall(true).setRoundRadius(
                        mContext.getResources().getDimensionPixelSize(R.dimen.listalbum_item_margin_8dp))
                        .build().loadImage();
                simpleDraweeView.setTag(R.id.id_tag_key, thumbPath + rotationValue);
            }
        }
    }

    private void setImageResource(ImageView imageView, int drawableId) {
        if (imageView == null) {
            return;
        }
        imageView.setImageResource(drawableId);
        // The pivot is centered and rotation reset to 0 so the placeholder shows upright even if
        // the view was rotated before.
        imageView.setPivotX(imageView.getWidth() / 2);
        imageView.setPivotY(imageView.getHeight() / 2);
        imageView.setRotation(0.0f);
    }

    private boolean checkFileExist(String filePath) {
        // Returns true only for a null path or one starting with "cloud-"; the file system is not
        // consulted.
        return filePath == null || filePath.startsWith("cloud-");
    }
}
