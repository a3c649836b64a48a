/*
 * Grid adapter for the recently deleted album. Each cell, built by the view-holder builder set up
 * in the constructor, shows how many days remain before the item is cleared. For local-recycle
 * items the count comes from the expiry time; for other items it comes from the recycle time,
 * measured against a stored server time for cloud items and against the device clock otherwise.
 * Callers pass new server times to updateDaysTextureIfNeed, which posts a refresh on the main
 * thread when the time has moved by at least a day.
 */
package com.huawei.gallery.view.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.datainterface.ILocalRecycle;
import com.android.gallery3d.data.datainterface.IRecycle;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.CommonAlbumDataLoader;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

public class RecycleGridAlbumDataAdapter extends GridAlbumDataAdapter {
    private static final int ALPHA = 128;
    private static final int END_MARGIN_OF_LEFT_DAY = 4;
    private static final int GAP_BETWEEN_DURATION_AND_LEFT_DAY = 4;
    private static final int HALF_OF_ITEM_VIEW = 2;
    /**
     * Start padding for the day label, applied when a cell shows both the favorite icon and a
     * file-kind icon.
     */
    private static final int SPECIAL_PADDING = GalleryUtils.dpToPixel(20);
    private static final int START_MARGIN_OF_DURATION = 4;
    /**
     * Counts of this many days or fewer are drawn in the warning color.
     */
    private static final int THREE_DAYS = 3;
    private static final String TAG = LogTags.getAppTag("RecycleGridAlbumDataAdapter");
    private GridAlbumDataAdapter.ViewHolderBuilder mDefaultViewHolderBuilder;
    private Handler mHandler;
    /**
     * Reference time for cloud items. It is -1 until a server time arrives or a cloud item is
     * bound, and then the device clock fills in.
     */
    private long mServerTime;

    public class RecycleAlbumViewHolder extends CommonViewHolder {
        private TextView tip;

        RecycleAlbumViewHolder(Context context, SelectionManager selectionManager, GridAlbumDataAdapter adapter, View view) {
            super(context, selectionManager, adapter, view);
            this.tip = (TextView) view.findViewById(R.id.id_recycle_time_hint);
        }

        @Override
        protected void bind(CommonAlbumDataLoader.AlbumEntry entry, int position, int rotation) {
            super.bind(entry, position, rotation);
            if (entry == null) {
                GalleryLog.debug(RecycleGridAlbumDataAdapter.TAG, "bind entry is null");
                return;
            }
            final MediaItem mediaItem = entry.getItem();
            if (mediaItem == null) {
                GalleryLog.debug(RecycleGridAlbumDataAdapter.TAG, "bind item is null");
                return;
            }
            if (isShowDoubleIcon(mediaItem)) {
                this.tip.setPaddingRelative(RecycleGridAlbumDataAdapter.SPECIAL_PADDING, 0, 0, 0);
            } else {
                this.tip.setPaddingRelative(0, 0, 0, 0);
            }
            setLeftDay(mediaItem);
            if (mediaItem.getMediaType() == 4) {
                // Deferred with post so that the cell's width is read after this bind has returned
                // instead of during it.
                this.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        TextView duration = (TextView) itemView.findViewById(R.id.item_video_duration);
                        if (tip.getText() != null && duration != null) {
                            // Nothing is resized when the item has no duration text.
                            if (TextUtils.isEmpty((CharSequence) Utils.getVideoDuration(mContext, mediaItem).orElse(null))) {
                                return;
                            }
                            if (FontScaleUtils.isScaleHitLimit(mContext)) {
                                // At the font-scale limit the duration and the day label each get
                                // half the cell width less 12dp; a 200px cell with 12dp equal to
                                // 36px gives each 82px.
                                int maxWidth = (itemView.getWidth() - UIUtils.dp2Px(mContext, 12.0f)) / 2;
                                duration.setMaxWidth(maxWidth);
                                FontScaleUtils.setImgTextFontSize(mContext, duration, R.dimen.emui_text_size_caption, 1.45f);
                                tip.setMaxWidth(maxWidth);
                                tip.setSingleLine(true);
                                tip.setEllipsize(TextUtils.TruncateAt.END);
                            }
                        }
                    }
                });
            }
        }

        private void setLeftDay(MediaItem mediaItem) {
            if (this.tip == null) {
                return;
            }
            if (mediaItem == null) {
                this.tip.setText("");
                this.tip.setVisibility(8);
                return;
            }
            int leftDay = getLeftDay(mediaItem);
            // A negative count means no usable time, so the label is hidden and emptied.
            if (leftDay < 0) {
                this.tip.setText("");
                this.tip.setVisibility(8);
                return;
            }
            boolean isFinished;
            Resources resources = getContext().getResources();
            // Counts up to three days use the warning color and longer counts the normal
            // on-picture color.
            int textColor = leftDay <= THREE_DAYS ? resources.getColor(R.color.video_title_text_color_less_than_3_days) : resources.getColor(R.color.text_and_icon_color_on_picture);
            String dayString = resources.getQuantityString(R.plurals.text_recentlydeletedremainingdays, leftDay, new Object[]{Integer.valueOf(leftDay)});
            this.tip.setTextColor(textColor);
            this.tip.setText(dayString);
            if (FontScaleUtils.isScaleHitLimit(this.mContext)) {
                FontScaleUtils.setImgTextFontSize(this.mContext, this.tip, R.dimen.emui_text_size_caption, 1.45f);
            }
            // With no delete callback, deletion counts as finished.
            if (RecycleGridAlbumDataAdapter.this.mDeleteItemCallback != null) {
                isFinished = RecycleGridAlbumDataAdapter.this.mDeleteItemCallback.isDeleteFinished();
            } else {
                isFinished = true;
            }
            // The label is hidden only when deletion has finished and selection mode is on;
            // otherwise it stays visible.
            if (!isFinished || !this.mSelectionManager.inSelectionMode()) {
                this.tip.setVisibility(0);
            } else {
                this.tip.setVisibility(8);
            }
        }

        private int getLeftDay(MediaItem item) {
            long recycleTime;
            if (item instanceof ILocalRecycle) {
                // The expiry value is scaled from seconds to milliseconds.
                recycleTime = ((ILocalRecycle) item).getDateExpires() * 1000;
                if (recycleTime < 0) {
                    GalleryLog.debug(RecycleGridAlbumDataAdapter.TAG, "dateExpires :" + recycleTime);
                    return -1;
                }
                // Days until expiry, rounded up, minus one, and clamped to 0 through
                // RECYCLE_CLEAN_WAIT_DAYS minus 1. An expiry 2.5 days ahead gives ceil(2.5) minus
                // 1, which is 2; a past expiry clamps to 0.
                return Utils.clamp(((int) Math.ceil(((float) (recycleTime - System.currentTimeMillis())) / 8.64E7f)) - 1, 0, RecycleUtils.RECYCLE_CLEAN_WAIT_DAYS - 1);
            } else if (item instanceof IRecycle) {
                recycleTime = ((IRecycle) item).getRecycleTime();
            } else {
                recycleTime = -1;
            }
            if (recycleTime < 0) {
                GalleryLog.debug(RecycleGridAlbumDataAdapter.TAG, "recycleTime :" + recycleTime);
                return -1;
            } else if (item.isContainCloud()) {
                // fall back to the local clock until a server time is known
                if (RecycleGridAlbumDataAdapter.this.mServerTime <= 0) {
                    RecycleGridAlbumDataAdapter.this.mServerTime = System.currentTimeMillis();
                }
                // Subtracts the day count from severalDaysFromNow, taken between the recycle time
                // and the server time, from the wait period, then clamps to 0 through the wait
                // period minus 1.
                return Utils.clamp(RecycleUtils.RECYCLE_CLEAN_WAIT_DAYS - Utils.severalDaysFromNow(recycleTime, RecycleGridAlbumDataAdapter.this.mServerTime, true), 0, RecycleUtils.RECYCLE_CLEAN_WAIT_DAYS - 1);
            } else {
                return Utils.clamp(RecycleUtils.RECYCLE_CLEAN_WAIT_DAYS - Utils.severalDaysFromNow(recycleTime, System.currentTimeMillis(), true), 0, RecycleUtils.RECYCLE_CLEAN_WAIT_DAYS - 1);
            }
        }

        /**
         * True only for favorite items that also show one of the listed type or file-kind icons.
         */
        private boolean isShowDoubleIcon(MediaItem mediaItem) {
            if (mediaItem == null || mediaItem.getFileInfo() == null) {
                return false;
            }
            int fileType = mediaItem.getFileInfo().getFileType();
            boolean isFileIconShown = mediaItem.getMediaType() == 4 || mediaItem.isVoiceImage() || mediaItem.isBurstCover() || fileType == 8 || fileType == 9 || fileType == 6 || fileType == 3 || fileType == 17;
            if (mediaItem.isMyFavorite() && isFileIconShown) {
                return true;
            }
            return false;
        }
    }

    public RecycleGridAlbumDataAdapter(Activity activity, SelectionManager selectionManager, CommonAlbumDataLoader dataLoader) {
        super(activity, selectionManager, dataLoader);
        this.mServerTime = -1;
        // Every holder is a RecycleAlbumViewHolder; only the layout changes, with the home-vision
        // product shape getting its own layout.
        this.mDefaultViewHolderBuilder = (createInfo, flag) -> {
            Context context = createInfo.getmContext();
            SelectionManager itemSelectionManager = createInfo.getmSelectionManager();
            GridAlbumDataAdapter adapter = createInfo.getmAdapter();
            ViewGroup root = createInfo.getmRoot();
            if (ProductShape.isHomeVision()) {
                return new RecycleAlbumViewHolder(context, itemSelectionManager, adapter, mLayoutInflater.inflate(R.layout.tv_layout_grid_album_item, root, false));
            }
            return new RecycleAlbumViewHolder(context, itemSelectionManager, adapter, mLayoutInflater.inflate(R.layout.layout_grid_album_item, root, false));
        };
        setViewHolderBuilder(this.mDefaultViewHolderBuilder);
        // Refresh tasks are posted to the main looper, so updateDaysTextureIfNeed can be called
        // from any thread.
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    public void updateDaysTextureIfNeed(long serverTime) {
        // The day gap is measured against the previous stored time, which is -1 before the first
        // update. The new time is stored whether or not a refresh follows.
        int daysBatch = Math.abs(Utils.severalDaysFromNow(serverTime, this.mServerTime, true));
        this.mServerTime = serverTime;
        // A refresh is posted only when the new time is not negative and has moved by one day or
        // more.
        if (serverTime > -1 && daysBatch >= 1) {
            this.mHandler.post(new RecycleGridAlbumDataAdapterDaysRefresher(this));
        }
    }

    @Override
    public int getHeadViewHolderCount() {
        return 0;
    }
}
