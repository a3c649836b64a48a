/*
 * Runs the grid of a material picker. The adapter installs a builder that creates
 * MaterialSelectViewHolder cells from the material item layout, and it turns off long press and
 * range moves. On each bind, a holder asks the hosting MaterialSelectActivity whether the item is
 * already picked. That one answer drives both a colored overlay on the thumbnail and the check
 * box. After the overlay, check box, duration text and cached item state are set, the thumbnail is
 * loaded at the bound size through ImageLoader, and clear() blanks a holder for reuse.
 */
package com.huawei.gallery.materialselect;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.ImageUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.huawei.gallery.app.CommonAlbumDataLoader;
import com.huawei.gallery.fresco.ImageLoader;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.view.ui.GridAlbumDataAdapter;
import com.huawei.gallery.view.ui.GridAlbumViewHolder;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

public class MaterialSelectDataAdapter extends GridAlbumDataAdapter {
    /**
     * Inflates the material item layout without attaching it to the given root, so the
     * RecyclerView attaches it itself; the flag argument is not read.
     */
    private ViewHolderBuilder mDefaultViewHolderBuilder = (data, flag) -> {
            Context context = data.getmContext();
            SelectionManager manager = data.getmSelectionManager();
            GridAlbumDataAdapter adapter = data.getmAdapter();
            ViewGroup root = data.getmRoot();
            return new MaterialSelectViewHolder(context, manager, adapter,
                    mLayoutInflater.inflate(R.layout.layout_material_select_album_item, root, false));
    };

    public MaterialSelectDataAdapter(Activity activity, SelectionManager manager, CommonAlbumDataLoader dataLoader, boolean isCacheMode) {
        super(activity, manager, dataLoader, isCacheMode, false);

        // Replaces the base builder, so every cell this adapter creates is a
        // MaterialSelectViewHolder.
        setViewHolderBuilder(mDefaultViewHolderBuilder);
    }

    @Override
    public void onLongPress(int position) {
        // for material select, we do nothing
    }

    @Override
    public boolean isSupportMoveRange() {
        // Range moves are reported as unsupported, and onMove below does nothing, so a move
        // reported to this adapter changes no data.
        return false;
    }

    @Override
    public void onMove(int from, int to) {
    }

    /**
     * Grid cell with a video duration label and an overlay drawable that is built once per holder
     * and reused on every bind.
     */
    class MaterialSelectViewHolder extends GridAlbumViewHolder {
        private TextView mVideoDurationText;
        private Drawable mSelectedOverlayImage;
        private ImageView mThumbnail;

        MaterialSelectViewHolder(Context context, SelectionManager selectionManager, GridAlbumDataAdapter adapter, View itemView) {
            super(context, itemView, selectionManager, adapter);
            mVideoDurationText = (TextView) itemView.findViewById(R.id.material_select_video_duration);
            // getTextSize returns pixels, so the scaled size is set back in pixels. For example,
            // 30 px at font scale 1.15 becomes 34.5 px before FontScaleUtils adjusts it.
            float scaleX = context.getResources().getConfiguration().fontScale;
            mVideoDurationText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mVideoDurationText.getTextSize() * scaleX);
            FontScaleUtils.adjustFontSize(context, mVideoDurationText);
            mSelectedOverlayImage = new ColorDrawable(context.getColor(R.color.material_selected_overlay_color));
            mThumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            // Set in the constructor, so each thumbnail gets the delegate once rather than on
            // every bind.
            removeActionLongClick(mThumbnail);
            initDraweeHierarchy();
        }

        private void removeActionLongClick(ImageView thumbImageView) {
            thumbImageView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    if (info == null) {
                        return;
                    }
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    // long click is not offered to accessibility services on the thumbnail
                    info.setLongClickable(false);
                    info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK);
                }
            });
        }

        @Override
        protected void bind(CommonAlbumDataLoader.AlbumEntry albumEntry , int size, int position) {
            super.bind(albumEntry, size, position);
            // With no valid item, nothing past the base bind runs, so the overlay, check box and
            // duration keep what the last bind or clear left.
            MediaItem mediaItem = getValidItem(albumEntry).orElse(null);
            if (mediaItem == null) {
                return;
            }

            // Outside MaterialSelectActivity this stays false, so the item gets no overlay and its
            // check box is hidden.
            boolean isInList = false;
            if (mContext instanceof MaterialSelectActivity) {
                MaterialSelectActivity activity = (MaterialSelectActivity) mContext;
                isInList = activity.containMediaItem(mediaItem);
            }

            initBottomBgColorImageView(mediaItem);
            // The only early return comes before this section opens, so every section opened here
            // reaches endSection below.
            TraceControllerUtils.beginSection("submit decode job");
            loadSimpleDraweeView(mediaItem, isInList);
            updateCheckBox(mCheckBox, isInList, position);
            loadVideoDurationText(mediaItem);
            initData(mediaItem);
            updateDraweeHierarchy();

            // Requests a small thumbnail decoded for the bound cell size, into the drawee view
            // whose hierarchy was just updated.
            new ImageLoader.Builder(mSimpleDraweeView, mediaItem)
                    .setControllerListener(getControllerListener()).setSize(size)
                    .setSmall(true).build().loadImage();
            TraceControllerUtils.endSection();
        }

        private void loadSimpleDraweeView(MediaItem mediaItem, boolean isInList) {
            mSimpleDraweeView.setAspectRatio(1.0f);
            // position is zero-based, so the first cell is described as item 1.
            ImageUtils.setThumbContentDescription(mSimpleDraweeView, mediaItem, position + 1, mContext);
            mDraweeHierarchy = mSimpleDraweeView.getHierarchy();
            // A picked item gets the overlay color; setting null removes an overlay left by an
            // item previously bound to this recycled holder.
            if (isInList) {
                mDraweeHierarchy.setOverlayImage(mSelectedOverlayImage);
            } else {
                mDraweeHierarchy.setOverlayImage(null);
            }
        }

        private void loadVideoDurationText(MediaItem mediaItem) {
            // Items without a duration give null, which TextView shows as empty text.
            String duration = Utils.getVideoDuration(mContext, mediaItem).orElse(null);
            mVideoDurationText.setText(duration);
        }

        private ControllerListener<ImageInfo> getControllerListener() {
            return new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                }
            };
        }

        private void initData(MediaItem mMediaItem) {
            if (mMediaItem == this.mMediaItem && mMediaLoadedFilePath.startsWith(PhotoShareUtils.getPhotoSharePath())
                    && mMediaItem.getThumbType() == 3 && mRotation == mMediaItem.getRotation()) {
                // same item already loaded with the same rotation
                return;
            }
            // Stores the rotation, path and item, so the check above can recognize a repeat bind
            // of the same item.
            mRotation = mMediaItem.getRotation();
            mMediaLoadedFilePath = mMediaItem.getFilePath();
            this.mMediaItem = mMediaItem;
        }

        private void updateCheckBox(ImageView checkBox, boolean isInList, int currentIndex) {
            // while a delete is in progress, hide the check box of items whose position changed
            boolean isDeleteFinished = mDeleteItemCallback != null ? mDeleteItemCallback.isDeleteFinished() : true;
            if (!isDeleteFinished) {
                // The tag holds the position this box was last bound at. For example, a box tagged
                // 7 that is rebound at position 6 is marked to go; a box without an Integer tag
                // keeps the flag unchanged.
                if (checkBox.getTag() instanceof Integer) {
                    Integer deletePos = (Integer)checkBox.getTag();
                    if (deletePos == null || deletePos != currentIndex) {
                        mIsShouldGone = true;
                    }
                }
                // On HomeVision products the box is hidden during any delete. In every case the
                // method returns here without touching alpha, tag or listener.
                if (mIsShouldGone || ProductShape.isHomeVision()) {
                    checkBox.setVisibility(View.GONE);
                }
                return;
            }
            topFrame.setAlpha(1.0f);
            checkBox.setVisibility(View.VISIBLE);
            // Records this position for the delete check above.
            checkBox.setTag(currentIndex);

            // Holders are reused across binds, so the click listener is attached only the first
            // time instead of stacking duplicates.
            if (!checkBox.hasOnClickListeners()) {
                checkBox.setOnClickListener(view-> {
                    onBtnClick(view);
                });
            }

            // Final visibility depends only on isInList: a picked item shows the box with the
            // selected description, and any other item hides it.
            if (isInList) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setContentDescription(mContext.getResources().getString(R.string.has_selected));
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }

        @Override
        public void clear() {
            // Uri.EMPTY drops the current image, and clearing the failure and placeholder
            // drawables leaves the recycled cell blank until the next bind.
            mSimpleDraweeView.setImageURI(Uri.EMPTY);
            mCheckBox.setVisibility(View.GONE);
            mDraweeHierarchy = mSimpleDraweeView.getHierarchy();
            mDraweeHierarchy.setFailureImage(null);
            mDraweeHierarchy.setPlaceholderImage(null);
        }
    }
}
