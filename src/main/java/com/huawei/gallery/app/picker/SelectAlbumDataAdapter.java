/*
 * Shows a selectable photo grid for a picker on top of GridAlbumDataAdapter. It can put a camera
 * tile at the front, which shifts every data index by one, and it can number the selected items in
 * the order they were picked. Scroll and press callbacks use this numbering to choose how much of
 * the list to refresh. Each row is a SelectViewHolder. In bind it hides selection controls on
 * videos when photos and videos can't be mixed, adds a preview button, and marks files already in
 * the video editor's list.
 */
package com.huawei.gallery.app.picker;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.CommonAlbumDataLoader;
import com.huawei.gallery.app.materialselect.utils.SelectUtils;
import com.huawei.gallery.app.timebucket.utils.AutoLoader;
import com.huawei.gallery.servicemanager.CloudManager;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.view.app.singlephoto.PositionIndexConverter;
import com.huawei.gallery.view.ui.GridAlbumDataAdapter;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Optional;

public class SelectAlbumDataAdapter extends GridAlbumDataAdapter implements PositionIndexConverter {
    private static final String TAG = LogTags.getSelectTag("SelectAlbumDataAdapter");
    /**
     * Holds its own copy of the paths already chosen in the video editor; setImportedText checks
     * each bound item against it. It stays null until a non-empty list is given.
     */
    private ArrayList<String> mVideoEditorSelectedLists;
    private boolean mIsPhotoVideoConflict;
    /**
     * Builds every grid row with a view from mGridLoader. That loader is created on the first
     * onCreateViewHolder call, so this builder must not run before it.
     */
    private GridAlbumDataAdapter.ViewHolderBuilder mDefaultViewHolderBuilder = (data, option) -> {
        Context context = data.getmContext();
        SelectionManager selectionManager = data.getmSelectionManager();
        GridAlbumDataAdapter dataAdapter = data.getmAdapter();
        return new SelectViewHolder(context, selectionManager, dataAdapter,
                mGridLoader.get());
    };
    /**
     * When true, adapter position 0 (or 1 after a head view) is the camera tile. The index and
     * count overrides below shift by one to make room for it.
     */
    private boolean mIsSupportShowCameraItem;
    private boolean mIsViewFromMeetime = false;
    private String mJumpPackageNameForSingleItem;
    private String mJumpActivityNameForSingleItem;
    private boolean mIsSupportSortResult;
    /**
     * Set by isNeedUpdateSelectStatus while in sort mode and cleared by onUp, so the off-screen
     * refresh runs once per press.
     */
    private boolean mIsNeedNotify;

    public SelectAlbumDataAdapter(Activity activity, SelectionManager selectionManager,
            CommonAlbumDataLoader dataLoader, boolean isInCameraAndPeople) {
        super(activity, selectionManager, dataLoader, isInCameraAndPeople, false);
        setViewHolderBuilder(mDefaultViewHolderBuilder);
    }

    public void setArrayListForVideoEditor(ArrayList<String> videoEditorSelectedLists) {
        // Null or empty input is ignored and the earlier list is kept, not cleared.
        if (ListUtil.isEmpty(videoEditorSelectedLists)) {
            GalleryLog.debug(TAG, "videoEditorSelectedLists is null");
            return;
        }
        mVideoEditorSelectedLists = new ArrayList<>(videoEditorSelectedLists);
    }

    public void setIsSupportSortResult(boolean isSorted) {
        mIsSupportSortResult = isSorted;
    }

    public void setIsPhotoVideoConflict(boolean isPhotoVideoConflict) {
        mIsPhotoVideoConflict = isPhotoVideoConflict;
    }

    public void setIsSupportShowCameraItem(boolean isSupport) {
        mIsSupportShowCameraItem = isSupport;
    }

    @Override
    protected int getMediaSetIndex(int position) {
        // Takes one off the base index to skip the camera slot. For example, layout position 1
        // maps to data index 0 when the tile is shown.
        return mIsSupportShowCameraItem ? super.getMediaSetIndex(position) - 1 : super.getMediaSetIndex(position);
    }

    @Override
    protected int getLayoutPosition(int position) {
        // The inverse of getMediaSetIndex: adds one so data index 0 is drawn at position 1, after
        // the camera tile.
        return mIsSupportShowCameraItem ? super.getLayoutPosition(position) + 1 : super.getLayoutPosition(position);
    }

    @Override
    public int getItemCount() {
        return mIsSupportShowCameraItem ? super.getItemCount() + 1 : super.getItemCount();
    }

    @Override
    public int dataIndexToPosition(int dataIndex) {
        // Keeps the PositionIndexConverter mapping in step with getLayoutPosition, so callers that
        // jump to a data index land past the camera tile.
        return mIsSupportShowCameraItem ? super.dataIndexToPosition(dataIndex) + 1 : super.dataIndexToPosition
                (dataIndex);
    }

    @Override
    public void onContentChanged(int confirmContentCount) {
        // Without sorted results, the base class handles the change in full.
        if (!mIsSupportSortResult) {
            super.onContentChanged(confirmContentCount);
            return;
        }
        // Drops any pending refresh (message 1) before deciding again, so a burst of changes
        // leaves at most one delayed message.
        removeMessages(1);
        boolean isSyncPromptState = CloudManager.getInstance(mContext.getApplication())
                .getSyncPromptState() == 902;
        // Redraws everything at once when the list is calm. In sync-prompt state 902 that means
        // the scroll is idle; otherwise the average consumed scroll distance must be under 100 in
        // magnitude. Any other case falls through to the base handling plus a refresh 300 ms
        // later.
        if (isSyncPromptState && mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                || !isSyncPromptState && Math.abs(Utils.averageConsumedY(mConsumedY)) < 100) {
            notifyDataSetChanged();
            return;
        }
        super.onContentChanged(confirmContentCount);
        mHandler.sendEmptyMessageDelayed(1, 300);
    }

    @Override
    protected boolean isNeedUpdateSelectStatus(HashMap<Integer, Integer> position, int minSelect) {
        // In sort mode any non-negative minSelect asks for an update. The wider off-screen refresh
        // is left for onUp.
        if (!mIsSupportSortResult) {
            return super.isNeedUpdateSelectStatus(position, minSelect);
        }
        mIsNeedNotify = true;
        return (minSelect >= 0);
    }

    @Override
    public void onUp(int pressedIndex) {
        super.onUp(pressedIndex);
        if (!mIsSupportSortResult) {
            return;
        }
        // Runs only after a press that changed the selection in sort mode, so a plain tap does not
        // refresh extra rows.
        if (mIsNeedNotify) {
            notifyOutRangeChanged();
            mIsNeedNotify = false;
        }
    }

    @Override
    public void onLongPress(int position) {
        if (mIsPhotoVideoConflict) {
            // Only the camera slot is taken off here to reach the data index. The item is then
            // read from the loader, and long presses on videos are swallowed so they can't start a
            // selection.
            int dataIndex = mIsSupportShowCameraItem ? position - 1 : position;
            MediaItem mediaItem = mDataLoader.get(dataIndex).orElse(null);
            if (mediaItem == null) {
                GalleryLog.debug(TAG, "onLongPress mediaItem is null.");
                return;
            }
            // media type 4 is video
            boolean isVideoType = mediaItem.getMediaType() == 4;
            if ((isVideoType)) {
                return;
            }
        }
        super.onLongPress(position);
    }

    /**
     * Rebinds up to 100 rows on each side of the visible window, leaving the visible rows alone.
     * For example, with first=150, last=170 and 400 items, rows 50–149 and 171–270 are refreshed.
     * With first=30 the lower range shrinks to rows 0–29. With last=390 and 400 items, postLast
     * clamps to 400 and rows 391–399 are refreshed.
     */
    private void notifyOutRangeChanged() {
        // Needs a LinearLayoutManager to find the visible range; otherwise it logs and does
        // nothing.
        if (mRecyclerView == null || !(mRecyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            GalleryLog.debug(TAG, "notifyOutRangeChanged : mRecyclerView = " + mRecyclerView);
            return;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
        int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
        int preFirst = Utils.clamp(firstVisible - 100, 0, firstVisible);
        int postLast = Utils.clamp(lastVisible + 100, lastVisible, getItemCount());
        notifyItemRangeChanged(preFirst, firstVisible - preFirst);
        notifyItemRangeChanged(lastVisible + 1, postLast - lastVisible - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater and the row loader are made lazily from the first parent's context, then
        // reused for all later rows.
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
            mGridLoader = new AutoLoader<>(parent.getContext(), 30,
                    500, 2, () -> mLayoutInflater.inflate(R.layout.layout_grid_album_item, parent,
                    false), false);
        }
        // view type 3 is the camera item
        if (viewType == 3) {
            // The camera tile inflates the same grid item layout as a photo row. onBindViewHolder
            // then shows its camera part and hides the photo parts.
            View view = mLayoutInflater.inflate(R.layout.layout_grid_album_item, parent, false);
            View cameraItem = view.findViewById(R.id.id_camera_item);
            if (cameraItem != null) {
                cameraItem.setOnClickListener(v -> {
                    // Clicks are reported as position 0. The listener has to recognise this as the
                    // camera tile, not a photo.
                    mItemClickListener.onItemClick(cameraItem, 0);
                });
                // When the system font scale is past the default limit, the camera label is
                // resized so it still fits the tile.
                if (FontScaleUtils.isScaleExceedLimitDefault(mContext)) {
                    TextView textView = cameraItem.findViewById(R.id.id_camera_text);
                    FontScaleUtils.adjustFontSizeDefault(mContext, textView);
                }
            }
            return new CameraViewHolder(view);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only a camera holder in camera mode is handled here; every other holder is bound by the
        // base adapter.
        if (!(mIsSupportShowCameraItem && holder instanceof CameraViewHolder)) {
            super.onBindViewHolder(holder, position);
            return;
        }
        CameraViewHolder cameraViewHolder = (CameraViewHolder) holder;
        // Switches the reused grid layout into camera form: the camera view is shown, and the
        // selection frame and thumbnail are removed from layout.
        if (cameraViewHolder.itemView == null) {
            return;
        }
        View cameraItem = cameraViewHolder.itemView.findViewById(R.id.id_camera_item);
        if (cameraItem != null) {
            cameraItem.setVisibility(View.VISIBLE);
        }
        View topFrame = cameraViewHolder.itemView.findViewById(R.id.top_frame);
        if (topFrame != null) {
            topFrame.setVisibility(View.GONE);
        }
        View thumbnail = cameraViewHolder.itemView.findViewById(R.id.iv_thumbnail);
        if (thumbnail != null) {
            thumbnail.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Without the camera tile, types come from the base class. With it, position 0 is the head
        // view if there is one (type 1), and type 2 covers the remaining rows.
        if (!mIsSupportShowCameraItem) {
            return super.getItemViewType(position);
        }
        if (isNeedHeadView() && position == 0) {
            return 1;
        }
        // the camera item follows the head view, or comes first without one
        if ((isNeedHeadView() && position == 1) || (!isNeedHeadView()
                && position == 0)) {
            return 3;
        } else {
            return 2;
        }
    }

    @Override
    public int getHeadViewHolderCount() {
        // Reports no head-view holders, whatever isNeedHeadView returns to getItemViewType.
        return 0;
    }

    public void setIsViewFromMeetime(boolean isViewFromMeetime) {
        mIsViewFromMeetime = isViewFromMeetime;
    }

    public void setJumpPackageNameForSingleItem(String jumpPackageNameForSingleItem) {
        mJumpPackageNameForSingleItem = jumpPackageNameForSingleItem;
    }

    public void setJumpActivityNameForSingleItem(String jumpActivityNameForSingleItem) {
        mJumpActivityNameForSingleItem = jumpActivityNameForSingleItem;
    }

    /**
     * A plain holder with no state. It lets onBindViewHolder tell the camera tile apart from photo
     * rows by type.
     */
    public static class CameraViewHolder extends RecyclerView.ViewHolder {
        CameraViewHolder(View cameraView) {
            super(cameraView);
        }
    }

    /**
     * Adds to each photo row a selection-order number, a marker for files already in the video
     * editor, and a preview button. It reads the outer adapter's flags when binding.
     */
    public class SelectViewHolder extends GridAlbumDataAdapter.CommonViewHolder {
        private RelativeLayout mRelativeLayout;
        private ImageView mThumbnail;
        private TextView mSelectionNum;
        private View mImportedTextView;

        SelectViewHolder(Context context, SelectionManager selectionManager,
                GridAlbumDataAdapter dataAdapter, View itemView) {
            super(context, selectionManager, dataAdapter, itemView);
            mRelativeLayout = itemView.findViewById(R.id.top_frame);
            mThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            mSelectionNum = itemView.findViewById(R.id.item_selection_num);
            // Removes the long-click action from the thumbnail's accessibility info, so assistive
            // tools don't offer a long press on it.
            Optional.ofNullable(mThumbnail).ifPresent(
                    imageView -> mThumbnail.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo info) {
                            // Stops before the super call when there is no node info to change.
                            if (info == null) {
                                return;
                            }
                            super.onInitializeAccessibilityNodeInfo(view, info);
                            info.setLongClickable(false);
                            info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK);
                        }
                    })
            );
            addImportedTextView();
        }

        /**
         * Inflates the "imported" label from its ViewStub once per holder, when the holder is
         * created. If the frame or stub is missing, the label stays null and setImportedText skips
         * it.
         */
        private void addImportedTextView() {
            if (mRelativeLayout == null) {
                GalleryLog.debug(TAG, "mRelativeLayout is null");
                return;
            }
            ViewStub importedViewStub = mRelativeLayout.findViewById(R.id.imported_textView);
            if (importedViewStub == null) {
                GalleryLog.debug(TAG, "imported textView viewStub is null");
                return;
            }
            importedViewStub.setLayoutResource(R.layout.layout_imported_text_item);
            mImportedTextView = importedViewStub.inflate();
        }

        @Override
        protected void bind(CommonAlbumDataLoader.AlbumEntry entry, int start, int position) {
            super.bind(entry, start, position);
            // Type 4 is video, as in onLongPress. With the photo/video conflict on, every
            // selection control on a video is hidden and only the preview button is shown.
            boolean isVideo = mMediaItem.getMediaType() == 4;
            if (mIsPhotoVideoConflict && isVideo) {
                mCheckBox.setVisibility(View.INVISIBLE);
                mItemSelectionImgOff.setVisibility(View.INVISIBLE);
                mItemSelectionImgOn.setVisibility(View.INVISIBLE);
                mSelectionNum.setVisibility(View.INVISIBLE);
                mPreviewBtn.setVisibility(View.VISIBLE);
            }
            if (mIsViewFromMeetime) {
                setCheckBoxColorForMeetime();
            }
            // Both jump names must be non-empty before the preview button is shown. Its tag is set
            // again on every bind because holders are reused. The listener is added only the first
            // time.
            if (!TextUtils.isEmpty(mJumpActivityNameForSingleItem)
                    && !TextUtils.isEmpty(mJumpPackageNameForSingleItem)) {
                mPreviewBtn.setVisibility(View.VISIBLE);
                mPreviewBtn.setTag(position);
                if (!mPreviewBtn.hasOnClickListeners()) {
                    mPreviewBtn.setOnClickListener(this::onBtnClick);
                }
            }
            setImportedText();
        }

        @Override
        protected void updateCheckBox(ImageView checkBox, View topFrame, MediaItem mediaItem, int position) {
            // Sort mode swaps the plain checkbox for a numbered badge; otherwise the base checkbox
            // logic runs.
            if (mIsSupportSortResult) {
                updateNumCheckBox(checkBox, topFrame, mediaItem, position);
            } else {
                super.updateCheckBox(checkBox, topFrame, mediaItem, position);
            }
        }

        private void updateNumCheckBox(ImageView checkBox, View topFrame, MediaItem mediaItem, int position) {
            // With no delete callback, deleting counts as finished, so selection controls can
            // still be shown.
            boolean isDeleteFinished = true;
            if (SelectAlbumDataAdapter.this.mDeleteItemCallback != null) {
                isDeleteFinished = SelectAlbumDataAdapter.this.mDeleteItemCallback.isDeleteFinished();
            }
            if (mItemSelectionImgOff == null || mItemSelectionImgOn == null || mSelectionNum == null) {
                return;
            }
            // Badges appear only in multi-selection mode after any delete has finished. Alpha is
            // set on the holder's own topFrame field, while the tag, visibility and listener go on
            // the topFrame argument.
            if (isDeleteFinished && !mSelectionManager.inSingleMode() && mSelectionManager.inSelectionMode()) {
                this.topFrame.setAlpha(1f);
                mSelectionNum.setOnClickListener(v -> onBtnClick(v));
                mItemSelectionImgOff.setOnClickListener(v -> onBtnClick(v));
                mSelectionNum.setTag(position);
                mItemSelectionImgOff.setTag(position);
                // On HomeVision shapes the tappable top frame is not shown. The later branch hides
                // it.
                if (!ProductShape.isHomeVision()) {
                    topFrame.setVisibility(View.VISIBLE);
                    topFrame.setTag(position);
                    if (!topFrame.hasOnClickListeners()) {
                        topFrame.setOnClickListener(v -> onBtnClick(v));
                    }
                }
                if (mSelectionManager.isItemSelected(mediaItem.getPath())) {
                    // The number shown is the item's place in the selection order from
                    // SelectionManager. For example, the third item picked shows 3. This is why
                    // other rows may need a refresh when the selection changes.
                    int selectedIndex = mSelectionManager.getSelectedPosition(mediaItem.getPath());
                    mSelectionNum.setVisibility(View.VISIBLE);
                    mSelectionNum.setText("" + selectedIndex);
                    mItemSelectionImgOn.setVisibility(View.INVISIBLE);
                    mItemSelectionImgOff.setVisibility(View.INVISIBLE);
                } else {
                    mSelectionNum.setVisibility(View.INVISIBLE);
                    mItemSelectionImgOn.setVisibility(View.INVISIBLE);
                    mItemSelectionImgOff.setVisibility(View.VISIBLE);
                }
            } else if (!isDeleteFinished || ProductShape.isHomeVision()) {
                mItemSelectionImgOn.setVisibility(View.INVISIBLE);
                mItemSelectionImgOff.setVisibility(View.INVISIBLE);
                topFrame.setVisibility(View.GONE);
            }
        }

        @Override
        protected void setMaxWidthInBigFont() {
            super.setMaxWidthInBigFont();
            // Only at the font-scale limit: the off image is hidden under a visible number so the
            // two don't overlap.
            if (!FontScaleUtils.isScaleHitLimit(mContext)) {
                return;
            }
            if (mSelectionNum.getVisibility() == View.VISIBLE) {
                mItemSelectionImgOff.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * The sort-mode path for enterSelectionMode. It updates the badge from the mode and
         * selection flags passed in, not from the four-argument checks above.
         */
        private void updateNumCheckBox(boolean inSelectionMode, boolean isItemSelected) {
            // Outside multi-selection, both selection images and the preview button are hidden.
            // The number badge is left as it was.
            if (!inSelectionMode || mSelectionManager.inSingleMode()) {
                setViewVisible(mItemSelectionImgOn, View.INVISIBLE);
                setViewVisible(mItemSelectionImgOff, View.INVISIBLE);
                mPreviewBtn.setVisibility(View.INVISIBLE);
            } else {
                // Refreshes the drawee hierarchy before setItemSelectionBgView, which draws the
                // selected or unselected background.
                mDraweeHierarchy = mSimpleDraweeView.getHierarchy();
                setItemSelectionBgView(isItemSelected);
                if (isItemSelected) {
                    GalleryLog.debug(TAG, "Select position: " + position);
                    int index = mSelectionManager.getSelectedPosition(mMediaItem.getPath());
                    setViewVisible(mSelectionNum, View.VISIBLE);
                    mSelectionNum.setText(String.valueOf(index));
                    setViewVisible(mItemSelectionImgOn, View.INVISIBLE);
                    setViewVisible(mItemSelectionImgOff, View.INVISIBLE);
                } else {
                    // An unselected video under the photo/video conflict gets no off image,
                    // matching what bind does for such videos.
                    boolean isVideo = mMediaItem.getMediaType() == 4;
                    setViewVisible(mSelectionNum, View.INVISIBLE);
                    setViewVisible(mItemSelectionImgOn, View.INVISIBLE);
                    setViewVisible(mItemSelectionImgOff,
                            mIsPhotoVideoConflict && isVideo ? View.INVISIBLE : View.VISIBLE);
                }
                // Updates the item's accessibility info after the selection views change.
                bindAccessibilityItemViewInfo(mMediaItem);
            }
        }

        @Override
        public void enterSelectionMode(boolean inSelectionMode, boolean isItemSelected) {
            if (mIsSupportSortResult) {
                updateNumCheckBox(inSelectionMode, isItemSelected);
                // Runs after the badge update so the big-font rule sees the current number
                // visibility.
                setMaxWidthInBigFont();
            } else {
                super.enterSelectionMode(inSelectionMode, isItemSelected);
            }
        }

        private void setImportedText() {
            if (mMediaItem == null) {
                GalleryLog.debug(TAG, "setImportedText : mMediaItem is null");
                return;
            }
            if (mImportedTextView != null) {
                // Items whose path is already in the video editor's list show the label.
                // INVISIBLE, not GONE, keeps the label's space so the row layout stays the same.
                if (mVideoEditorSelectedLists != null
                        && mVideoEditorSelectedLists.contains(SelectUtils.getSelectFilePath(mMediaItem))) {
                    mImportedTextView.setVisibility(View.VISIBLE);
                } else {
                    mImportedTextView.setVisibility(View.INVISIBLE);
                }
            }
        }

        private void setCheckBoxColorForMeetime() {
            if (mSelectionNum == null) {
                GalleryLog.debug(TAG, "mSelectionNum is null");
                return;
            }
            // Chooses the dark or light badge background to match the album background. In both
            // cases the number text is white.
            if (UIUtils.isAlbumDarkBackground(mContext)) {
                mSelectionNum.setBackground(mContext
                        .getDrawable(R.drawable.ic_checkbox_filled_bottoms_meetime_dark));
            } else {
                mSelectionNum.setBackground(mContext
                        .getDrawable(R.drawable.ic_checkbox_filled_bottoms_meetime));
            }
            mSelectionNum.setTextColor(mContext.getColor(R.color.white));
        }
    }
}
