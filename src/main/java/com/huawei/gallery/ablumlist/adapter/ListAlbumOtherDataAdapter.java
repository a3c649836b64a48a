/*
 * Binds the list of other albums, whose rows run from ordinary albums through an optional title
 * row into pulled-black (gray) albums, and supports selection, dragging and pulling a gray album
 * back. getRealItemCount reads the ordinary and gray counts from the data loader and caches them
 * in two fields. getLayoutId, getItemSpanSize and onBindViewHolder all split positions using those
 * cached counts, so the count must be refreshed before they run. Each gray row gets a button whose
 * click opens a confirmation dialog, and the dialog's positive button calls
 * processPositiveButtonClick, which calls AlbumListUtils.pullBlack and runs the pull-back menu
 * action. Drag state lives in inherited fields that startDragging and onItemMove set.
 */
package com.huawei.gallery.ablumlist.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.data.album.VirtualFunctionalAlbum;
import com.android.gallery3d.ui.MenuActionParams;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.huawei.android.hwalbumfilter.GarbageAlbum;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.ablumlist.util.ListAlbumUtil;
import com.huawei.gallery.ablumlist.widget.RoundRectImageView;
import com.huawei.gallery.app.DragViewManager;
import com.huawei.gallery.app.ListAlbumPullBlackActivity;
import com.huawei.photos.R;
import com.huawei.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Optional;

public class ListAlbumOtherDataAdapter extends ListAlbumSetDataAdapter {
    private static final String TAG = LogTags.getAppTag("ListAlbumOtherDataAdapterUtils");

    /**
     * Checked items get full alpha on the mask's first layer and half alpha on the view itself;
     * unchecked items swap the two values.
     */
    private static final float IMAGE_VIEW_CHECK_ALPHA = 1.0f;

    private static final float IMAGE_VIEW_UNCHECK_ALPHA = 0.5f;

    /**
     * Number of ordinary albums, which occupy positions 0 to mOtherNormal - 1; refreshed on each
     * getRealItemCount call.
     */
    private int mOtherNormal = 0;

    /**
     * Ordinary count plus the loader's gray size. Position mOtherNormal holds the title and the
     * last gray row sits at mOtherNormalAndGray - 1, so the gray size counts the title row as
     * well.
     */
    private int mOtherNormalAndGray = 0;

    public ListAlbumOtherDataAdapter(GridAlbumSetDataLoader dataLoader,
            MediaSet mediaSet, int modeType, Context context, DragViewManager dragViewManager) {
        super(dataLoader, mediaSet, modeType, context, dragViewManager);
    }

    @Override
    public int getRealItemCount() {
        // Without a loader the list is empty and the cached counts keep their previous values.
        if (mAlbumSetDataLoader == null) {
            return 0;
        }
        // Cached here because the layout, span and binding lookups compare positions against these
        // counts without querying the loader again.
        mOtherNormal = mAlbumSetDataLoader.getOtherAlbumSize();
        mOtherNormalAndGray = mOtherNormal + mAlbumSetDataLoader.getGrayAlbumSize();
        // other type mediaset size = normal + title layout(possible) + gray type
        int mElementSize = mAlbumSetDataLoader.size();
        return mElementSize;
    }

    @Override
    public int getLayoutId(int position) {
        // Example: 3 ordinary albums and a gray size of 4 give normal layouts at 0-2, the gray
        // title at 3 and gray album layouts at 4-6.
        if (position < mOtherNormal) {
            return R.layout.list_album_full_normal;
        } else if (position == mOtherNormal && mOtherNormal != mOtherNormalAndGray) {
            return R.layout.list_albumset_title_gray;
        } else {
            return R.layout.list_gray_album;
        }
    }

    @Override
    public int getItemSpanSize(int position) {
        // Only ordinary albums report a span of 1; the title and every gray row report 0.
        if (position < mOtherNormal) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position,
            HashMap<String, Object> hashMap) {
        if (holder == null) {
            GalleryLog.error(TAG, " onBindViewHolder failed for null holder");
            return;
        }
        // Relies on the counts cached by the latest getRealItemCount call.
        MediaSet mediaSet = mAlbumSetDataLoader.getMediaSet(position);
        // A title row exists only when there are gray entries; if the set at that position is not
        // a VirtualFunctionalAlbum, the holder is cleared instead.
        if (mOtherNormal != mOtherNormalAndGray && position == mOtherNormal) {
            if (!(mediaSet instanceof VirtualFunctionalAlbum)) {
                holder.clear();
                return;
            }
            View tvContentAction = holder.getView(R.id.tv_content_action);
            if (tvContentAction != null) {
                tvContentAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports event 381 and then opens the pulled-black album list.
                        Intent intent = new Intent(mContext, ListAlbumPullBlackActivity.class);
                        ReportToBigDataUtils.report(381);
                        GalleryUtils.startActivityCatchSecurityEx(mContext, intent);
                    }
                });
            }

            ImageView ivDivider = (ImageView) holder.getView(R.id.iv_divider_title_gray);
            if (ivDivider != null) {
                // The divider separates the title from the ordinary albums above it, so it is
                // hidden when there are none.
                ivDivider.setVisibility(mOtherNormal > 0 ? View.VISIBLE : View.GONE);
            }

            TextView contentNoTips = (TextView) holder.getView(R.id.content_no_tips);
            if (contentNoTips != null) {
                // graySize includes the title row, so a value of 1 means no gray albums follow,
                // and then the tip stays visible.
                int graySize = mOtherNormalAndGray - mOtherNormal;
                contentNoTips.setVisibility(graySize > 1 ? View.GONE : View.VISIBLE);
            }
        } else if(position > mOtherNormal) {
            if (AlbumListUtils.isBlockAlbumSet(mediaSet)) {
                drawGrayAlbum(holder, position, position == mOtherNormalAndGray - 1);
            } else {
                holder.clear();
            }
        } else {
            if (AlbumListUtils.isNormalAlbumSet(mediaSet)) {
                drawOtherNormalAlbum(holder, position);
            } else {
                holder.clear();
            }
        }
    }

    /**
     * Binds an ordinary album: the cover or empty icon, then the check box and mask in selection
     * mode, then the name and media count.
     */
    private void drawOtherNormalAlbum(final ViewHolder holder, final int position) {
        final MediaSet mediaSet = mAlbumSetDataLoader.getMediaSet(position);
        if (mediaSet == null) {
            return;
        }

        MediaItem[] coverItems = mAlbumSetDataLoader.getCoverItem(position);
        SimpleDraweeView coverImage = (SimpleDraweeView) holder.getView(R.id.album_cover_image);
        ImageView iconImage = holder.getImageView(R.id.album_icon_image);
        // Reset before the branch below because holders are reused between rows.
        setImageVisibility(coverImage, iconImage, false);

        if (isEmptyAlbumSet(position, coverItems)) {
            setImageVisibility(coverImage, iconImage, true);
            setImageResource(iconImage, R.drawable.ic_public_album_empty);
            holder.setVisible(R.id.album_cover_image_stroke, false);
        } else {
            holder.setVisible(R.id.album_cover_image_stroke, true);
            // Only the first cover item is drawn.
            setImageResourceByFresco(coverImage, iconImage, coverItems[0],
                    mContext);
        }

        if (mSelectionManager.inSelectionMode()) {
            holder.setVisible(R.id.checkBox, true);
            CheckBox checkBox = holder.getCheckBox(R.id.checkBox);
            checkBox.setEnabled(true);
            Path mediaItemPath = mediaSet.getPath();
            boolean checked = mSelectionManager.isItemSelected(mediaItemPath);
            checkBox.setChecked(checked);

            // select mask
            holder.setVisible(R.id.frame_overlay_mask, true);
            RoundRectImageView maskView = (RoundRectImageView) holder.getView(R.id.frame_overlay_mask);
            if (checked) {
                maskView.setAlpha1(IMAGE_VIEW_CHECK_ALPHA);
                maskView.setAlpha(IMAGE_VIEW_UNCHECK_ALPHA);
                maskView.setImageResource(R.drawable.listitem_item_bg);
            } else {
                maskView.setAlpha1(IMAGE_VIEW_UNCHECK_ALPHA);
                maskView.setAlpha(IMAGE_VIEW_CHECK_ALPHA);
                maskView.setImageResource(R.drawable.bg_frame_bottom);
            }
            checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // notifyItemChanged only schedules a rebind, and that rebind runs after toggle
                    // has updated the selection, so the redrawn check box and mask show the new
                    // state.
                    notifyItemChanged(position);
                    mSelectionManager.toggle(mediaSet.getPath());
                }
            });
        } else {
            holder.setVisible(R.id.checkBox, false);
            holder.setVisible(R.id.frame_overlay_mask, false);
        }
        holder.setText(R.id.text_album_name, mediaSet.getName());
        TextView albumCount = (TextView) holder.getView(R.id.text_album_count);
        albumCount.setText(getMediaCountString(position));
    }

    private String getMediaCountString(int position) {
        int totalCount = mAlbumSetDataLoader.getTotalCount(position);
        int totalVideoCount = mAlbumSetDataLoader.getTotalVideoCount(position);
        return ListAlbumUtil.getMediaCountString(mContext, totalCount, totalVideoCount);
    }

    // draws a pulled-black album with its pull-back button
    private void drawGrayAlbum(ViewHolder holder, final int position, boolean isLast) {
        final MediaSet mediaSet = mAlbumSetDataLoader.getMediaSet(position);
        if (mediaSet == null) {
            return;
        }

        MediaItem[] coverItems = mAlbumSetDataLoader.getCoverItem(position);
        SimpleDraweeView coverImage = (SimpleDraweeView) holder.getView(R.id.album_cover_image);
        ImageView iconImage = holder.getImageView(R.id.album_icon_image);
        setImageVisibility(coverImage, iconImage, false);

        if (isEmptyAlbumSet(position, coverItems)) {
            setImageVisibility(coverImage, iconImage, true);
            setImageResource(iconImage, R.drawable.ic_public_album_empty);
            holder.setVisible(R.id.album_cover_image_stroke, false);
        } else {
            holder.setVisible(R.id.album_cover_image_stroke, true);
            setImageResourceByFresco(coverImage, iconImage, coverItems[0],
                    mContext);
        }

        holder.setVisible(R.id.button, true);
        Button button = holder.getButton(R.id.button);
        // Only the positive button leads to the pull-back; the same listener is also passed for
        // the other button, where it does nothing.
        final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    processPositiveButtonClick(mediaSet);
                }
            }
        };
        // The click has an effect only for entity albums that can be pulled black, as
        // processButtonClick checks.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processButtonClick(dialogListener, mediaSet);
            }
        });

        holder.setText(R.id.text_album_name, mediaSet.getName());
        TextView albumCount = (TextView) holder.getView(R.id.text_album_count);
        String garbageAlbumStr = null;
        Optional<String> garbageTipMsg = Optional.empty();
        // Garbage tips replace the media count only for entity albums that can be pulled black and
        // have tips present; every other row shows the count.
        if (mediaSet instanceof GalleryEntityAlbum && mediaSet.canPullBlack()) {
            GalleryEntityAlbum album = (GalleryEntityAlbum) mediaSet;
            garbageTipMsg = album.getGarbageTips();
        }
        if (garbageTipMsg.isPresent()) {
            garbageAlbumStr = garbageTipMsg.get();
        } else {
            int totalCount = mAlbumSetDataLoader.getTotalCount(position);
            int totalVideoCount = mAlbumSetDataLoader.getTotalVideoCount(position);
            garbageAlbumStr = ListAlbumUtil.getMediaCountString(mContext, totalCount, totalVideoCount);
        }
        albumCount.setText(garbageAlbumStr);
    }

    /**
     * Shows the pull-back confirmation and reports event 382 for entity albums that can be pulled
     * black; for any other media set the click does nothing. The positive button's text color is
     * set once the dialog exists.
     */
    final void processButtonClick(final DialogInterface.OnClickListener dialogListener,
            final MediaSet mediaSet) {
        if (mediaSet instanceof GalleryEntityAlbum && mediaSet.canPullBlack()) {
            final AlertDialog dialog = DialogUtils.createDialogWithOk(mContext,
                    new DialogUtils.DialogParam(R.string.pull_back_icon_tips,
                            R.string.cancel, R.string.pull_back, false, true), null, dialogListener,
                    dialogListener);
            ReportToBigDataUtils.report(382);
            GalleryUtils.setTextColor(dialog.getButton(DialogInterface.BUTTON_POSITIVE),
                    mContext.getResources());
        }
    }

    /**
     * Runs on the dialog's positive button; the cast to GalleryEntityAlbum relies on
     * processButtonClick showing the dialog only for such albums.
     */
    final void processPositiveButtonClick(MediaSet mediaSet) {
        ArrayList<Path> paths = new ArrayList<>(1);
        paths.add(mediaSet.getPath());
        GarbageAlbum garbageAlbum = GarbageAlbum.getInstance();
        GalleryEntityAlbum album = (GalleryEntityAlbum) mediaSet;
        // The app name is looked up before pullBlack is called and is null when no name is found;
        // Gson then stores it as a JSON null.
        String appName = garbageAlbum.getGarbageName(album.getLPath()).orElse(null);
        AlbumListUtils.pullBlack(album);
        // The pull-back menu action then runs on a one-element path list that holds only this
        // album.
        MenuActionParams params = new MenuActionParams(R.id.action_pull_back,
                R.string.pull_back, false, true);
        mMenuExecutor.startAction(null, MenuExecutorFactoryUtils.Style.NORMAL_STYLE, paths, params, new Bundle());
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("appName", appName);
        ReportToBigDataUtils.report(383,
                jsonObject.toString());
    }

    @Override
    public HashMap<String, Object> convertPosToDataIndex(int position) {
        // Each position maps to its own index with type 3; headers are not subtracted here.
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("index", position);
        map.put("type", 3);

        return map;
    }

    @Override
    public void startDragging(int fromPos) {
        // Ignored while a drag is already running or for a negative position. Otherwise it records
        // the source position and media set and passes the position to the loader.
        if (!getDragging() && fromPos >= 0) {
            setDragging(true);
            mDragFrom = fromPos;
            mDragFromMediaSet = mAlbumSetDataLoader.getMediaSet(mDragFrom);
            mAlbumSetDataLoader.setSourceMediaSetInfo(mDragFrom);
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (!getDragging()) {
            return false;
        }
        // Accepts positions from 0 up to and including the item count without footers.
        int itemCount = getItemCount() - getFootersCount();
        if (fromPosition < 0 || fromPosition > itemCount || toPosition < 0 || toPosition > itemCount) {
            return false;
        } else {
            if (getDragging()) {
                // mDragEnd is a data index: with one header, toPosition 4 gives 3, and the target
                // media set is looked up at that index.
                mDragEnd = toPosition - getHeadersCount();
                mDragToMediaSet = mAlbumSetDataLoader.getMediaSet(mDragEnd);
            }
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }
    }

    @Override
    public boolean isEditItem(int position) {
        // Every position counts as editable.
        return true;
    }
}
