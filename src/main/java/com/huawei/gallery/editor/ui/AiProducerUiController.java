/*
 * Drives the AI photo-enhancement menu of the gallery editor: a row of effect buttons, the
 * editor's own bottom bar and, for live photos, a strip of nine frames from which a cover frame
 * can be picked. Showing the controller registers it with the image's AI data adapter. For live
 * photos it also starts frame analysis and fills the strip with placeholders until two
 * asynchronous results arrive on the UI thread: one with the recommended and cover indexes, one
 * with decoded frames. Picking an effect builds a filter representation and hands it to the editor
 * manager. The processStart and processComplete callbacks dim the image, block input, then restore
 * input, roll back the menu selection on failure or cache the processed frame on success. A
 * document-rectify overlay and a "set as cover" popup are layered over the image while they are in
 * use.
 */
package com.huawei.gallery.editor.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.fyusion.sdk.R;
import com.huawei.gallery.editor.aiproducer.AiProducerDataAdapter;
import com.huawei.gallery.editor.aiproducer.ImageSelectResult;
import com.huawei.gallery.editor.aiproducer.ProcessResult;
import com.huawei.gallery.editor.app.EditorState;
import com.huawei.gallery.editor.cache.BitmapCache;
import com.huawei.gallery.editor.cache.ImageLoader;
import com.huawei.gallery.editor.category.CommonAiProducerAdapter;
import com.huawei.gallery.editor.category.EditorIconData;
import com.huawei.gallery.editor.category.EditorTextView;
import com.huawei.gallery.editor.filters.FilterAiProducerRepresentation;
import com.huawei.gallery.editor.glrender.BaseRender;
import com.huawei.gallery.editor.imageshow.MasterImage;
import com.huawei.gallery.editor.step.AiProducerStep;
import com.huawei.gallery.editor.step.EditorStep;
import com.huawei.gallery.editor.utils.EditorConstant;
import com.huawei.gallery.editor.utils.EditorUtils;
import com.huawei.gallery.feature.photorectify.PhotoRectifyPolicy;
import com.huawei.gallery.photorectify.PhotoRectifyView;
import com.huawei.gallery.photorectify.RectifyUtils;
import com.huawei.gallery.photorectify.ui.PhotoRectifyMenu;
import com.huawei.gallery.util.ListUtil;
import com.huawei.gallery.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the callback target for the AI data adapter, the processing step, the frame strip and
 * the rectify overlay menu, so most of its state changes come from these callbacks rather than
 * from direct calls.
 */
public class AiProducerUiController extends EditorUIController
    implements com.huawei.gallery.editor.aiproducer.AiProducerListener, AiProducerStep.ProcessBitmapListener,
    LivePhotoSelectBar.OnFrameChangedListener, PhotoRectifyMenu.MenuClickListener {
    private static final String TAG = LogTags.getEditorTag("AiProducerUiController");

    /**
     * The strip fades from 20% to full opacity over four seconds while frames are still being
     * analysed.
     */
    private static final float ANIMATION_ALPHA_START = 0.2f;
    private static final float ANIMATION_ALPHA_END = 1f;
    private static final int SELECTEDBAR_ANIMATION_DURATION = 4000;
    private static final int ANIMATION_DURATION = 50;
    /**
     * Marks "no frame selected yet" in mSelectedFrameId.
     */
    private static final int ORIGIN_POSITION = -1;
    private static final int LIST_ORIGIN_SIZE_MIN = 1;
    /**
     * Number of slots in the live-photo strip; onFrameChangedEnd ignores positions outside 0..8
     * and getPopupWindowPosition mirrors indexes against it.
     */
    private static final int ORIGIN_FRAME_NUMBER = 9;
    private static final int CONST_TWO = 2;
    /**
     * Milliseconds to wait after a touch outside the popup before the strip springs back to the
     * cover.
     */
    private static final int DELAY_TIME = 100;
    /**
     * Cover-frame kinds passed to the image and to reporting; getCoverFrameType chooses among
     * them.
     */
    private static final int COVER_FRAME = 1;
    private static final int RECOMMED_FRAME = 2;
    private static final int COMMON_FRAME = 3;
    private static final int POPUPWINDOW_HEIGTH_DP = 28;

    /**
     * Extra upward shift, added to the strip's menu height, used as the popup's negative vertical
     * offset so it appears above the strip.
     */
    private static final int OFFSET_POPUPWINDOW = 146;

    private static final int LIST_ORIGIN_SIZE = 9;
    /**
     * Processed frames are shrunk to one fifth of their size before they replace a strip
     * thumbnail.
     */
    private static final float THUMB_SCALE = 0.2f;
    /**
     * The popup height is the 28 dp constant converted to pixels once, when the class loads.
     */
    private static final int POPUPWINDOW_HEIGTH = GalleryUtils.dpToPixel(POPUPWINDOW_HEIGTH_DP);

    /**
     * Subtracted from the action bar height to get the menu's top margin in landscape.
     */
    private static final int OFFSET_AIP_MENU_TOP_MARGIN = 48;

    private BaseEditorView mEditView;
    private EditorStep mSucceedAiProducerStep;
    /**
     * Child position in the top menu row, not the icon key; position 0 always holds the "origin"
     * item because keys are laid out in ascending order.
     */
    private int mSelectedAiProducerMenuId = 0;
    /**
     * Position selected before the last tap, restored by setAipMenuSelected when processing fails.
     */
    private int mLastAiProducerMenuId = 0;
    /**
     * Strip position the user is currently viewing; differs from the adapter's point position
     * while a candidate cover is being previewed.
     */
    private int mSelectedFrameId = ORIGIN_POSITION;
    /**
     * Cleared by strip gestures and by confirming a cover, so a pending delayed jump back to the
     * cover does nothing.
     */
    private boolean mIsNeedJumpToCover = true;
    private boolean mIsLoading = false;
    private boolean mIsProcessing = false;
    private int mRotation;
    /**
     * Set by hide so that late frame-decode results are dropped.
     */
    private boolean mIsSkipToOtherState;
    /**
     * Cover index from the selection result; -1 is treated as position 0 wherever a position is
     * needed.
     */
    private int mCoverIndex;
    /**
     * Full-size frames, rotated to display orientation, indexed by strip position.
     */
    private List<Bitmap> mOriginLists = new ArrayList<Bitmap>(LIST_ORIGIN_SIZE);
    private List<Bitmap> mThumbLists = new ArrayList<Bitmap>(LIST_ORIGIN_SIZE);
    /**
     * Strip positions recommended by the analysis; the list object is replaced by the one in the
     * selection result.
     */
    private List<Integer> mSelectedIndexLists = new ArrayList<Integer>(LIST_ORIGIN_SIZE);
    /**
     * Maps each strip position to the frame index in the source, used when a cover is confirmed.
     */
    private List<Integer> mOriginFrameIndexLists = new ArrayList<Integer>(LIST_ORIGIN_SIZE);
    /**
     * Unprocessed thumbnail of the current cover position, put back into the strip when another
     * frame becomes cover.
     */
    private Bitmap mSelectedFrameThumb;
    /**
     * Preview shown for the cover position; after a successful effect it holds the processed
     * bitmap instead of the raw frame.
     */
    private Bitmap mPointPreview;

    private LivePhotoSelectBar mLivePhotoSelectBar;
    private PopupWindow mPopupWindow;
    private CommonAiProducerAdapter mAiProducerAdapter;
    private LinearLayout mAiProducerFootLayout;
    private AiProducerStep mAiProducerStep;
    /**
     * Top-menu icons keyed by effect id; keys 2 and 7 exist only for live photos and when rectify
     * is supported, so positions and keys may differ.
     */
    private SparseArray<EditorIconData> mAipIconDataContainer = new SparseArray<EditorIconData>();
    private FilterAiProducerRepresentation mFilterAiProducerRepresentation;
    private LinearLayout mBaseFootLayout;
    private RelativeLayout mShadowView;
    /**
     * Non-null exactly while the rectify overlay is attached; several branches use it as the
     * "overlay open" flag.
     */
    private RelativeLayout mPhotoRectifyRootView;
    private PhotoRectifyView mPhotoRectifyView;
    /**
     * Detected document bounds, used to place the initial rectify frame and to reset it.
     */
    private float[] mBounds;
    private AiProducerListener mAiProducerListener;

    public AiProducerUiController(Context context, ViewGroup container,
        CommonAiProducerAdapter aiProducerAdapter, AiProducerListener listener,
        BaseEditorView persistentObject) {
        super(context, container, listener, persistentObject);
        mEditView = persistentObject;
        mAiProducerListener = listener;
        mAiProducerAdapter = aiProducerAdapter;
    }

    /**
     * A null step is logged and ignored, which keeps any previous step and its bitmap listener.
     */
    public void setAiProducerStep(AiProducerStep aiProducerStep) {
        if (aiProducerStep == null) {
            GalleryLog.e(TAG, "setAiProducerStep: aiProducerStep is null");
            return;
        }
        mAiProducerStep = aiProducerStep;
        mAiProducerStep.setProcessBitmapListener(this);
    }

    /**
     * Null until an effect other than type 0 succeeds, and reset whenever the cover changes or the
     * controller exits.
     */
    public EditorStep getSucceedAiProducerStep() {
        return mSucceedAiProducerStep;
    }

    @Override
    protected void inflateFootLayout() {
        super.inflateFootLayout();
        // The strip must be found before initScrollView and initPopupWindow run, because both use
        // it.
        mLivePhotoSelectBar = (LivePhotoSelectBar) mContainer
            .findViewById(R.id.live_photo_selected_bar);
        initAiProducerMenuLayout();
        initFootBranchLayout();
        initScrollView();
        initPopupWindow();
    }

    private void initScrollView() {
        // On first entry the lists are empty, so nine references to one thumbnail copy fill the
        // strip and input stays blocked until analysis finishes; on later entries the cached lists
        // are reused and input is enabled.
        if (isLivePhoto()) {
            if (mThumbLists.isEmpty() && mSelectedIndexLists.isEmpty()) {
                // Adds the dimmed "analysing" overlay only if loading was already flagged by
                // initAipProducer.
                addLoadingShadowView();
                Bitmap thumbBitmap = getCopyOfBitmap(mEditView.getImage().getThumbnailBitmap());
                for (int i = 0; i < ORIGIN_FRAME_NUMBER; i++) {
                    mThumbLists.add(thumbBitmap);
                }
                mSelectedFrameThumb = thumbBitmap;
                // An empty recommended list is passed so no placeholder is marked as recommended.
                loadScrollView(mThumbLists, new ArrayList<Integer>(LIST_ORIGIN_SIZE_MIN));
                startAlphaAnimation(mLivePhotoSelectBar);
                setClickable(false);
                mAiProducerAdapter.setIsScrollClickable(false);
            } else {
                loadScrollView(mThumbLists, mSelectedIndexLists);
                setClickable(true);
                mAiProducerAdapter.setIsScrollClickable(true);
            }
        }
    }

    private void initPopupWindow() {
        if (isLivePhoto()) {
            View itemView = LayoutInflater.from(mContext).inflate(
                R.layout.aip_producer_sub_menu, null);
            // The content is measured once here so showPopupWindow can centre it using the
            // measured width.
            mPopupWindow = new PopupWindow(itemView, ViewGroup.LayoutParams.WRAP_CONTENT, POPUPWINDOW_HEIGTH);
            mPopupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
            mPopupWindow.setFocusable(false);
            mPopupWindow.setOutsideTouchable(true);
            // The interceptor sees every touch: a touch outside cancels and schedules a return to
            // the cover, and any other touch confirms the viewed frame as the new cover.
            mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                        jumpToCoverFrame();
                    } else {
                        // Shows the raw frame and pushes it through as the geometry bitmap, since
                        // a new cover starts without any effect.
                        updateAipPreview(mSelectedFrameId, true);
                        mSucceedAiProducerStep = null;
                        int pointPosition = mAiProducerAdapter.getPointPosition();
                        // The old cover slot gets its unprocessed thumbnail back before the
                        // adapter moves the cover to the viewed frame.
                        mThumbLists.set(pointPosition, mSelectedFrameThumb);
                        mAiProducerAdapter.updateCover(mSelectedFrameId);
                        // Reads the thumbnail and frame at the new cover position so later
                        // processing and restores start from them.
                        mSelectedFrameThumb = getCopyOfBitmap(mThumbLists.get(mSelectedFrameId));
                        mPointPreview = getCopyOfBitmap(mOriginLists.get(mSelectedFrameId));
                        setSelectedOriginFrameIndex();
                        setClickable(true);
                        // Moves the menu highlight back to position 0 ("origin") because the new
                        // cover carries no effect.
                        mAiProducerFootLayout.getChildAt(mSelectedAiProducerMenuId).setSelected(false);
                        mSelectedAiProducerMenuId = 0;
                        mAiProducerFootLayout.getChildAt(mSelectedAiProducerMenuId).setSelected(true);
                        mIsNeedJumpToCover = false;
                        mPopupWindow.dismiss();
                        reportAipSetAsCover();
                    }
                    return false;
                }
            });
        }
    }

    private void initAiProducerMenuLayout() {
        // Margin is set before the layout is looked up; it only changes anything in landscape.
        setAiProducerFootLayoutMargin();
        mAiProducerFootLayout = (LinearLayout) mContainer
            .findViewById(R.id.aip_producer_control_layout);
        // The store item is inserted first but still ends up at key order 2, because the sparse
        // array iterates keys in ascending order.
        if (isLivePhoto()) {
            mAipIconDataContainer.put(2, new EditorIconData(
                2, R.drawable.ic_livephoto_store_selector,
                R.string.live_photo_store));
        }
        mAipIconDataContainer.put(0, new EditorIconData(
            0, R.drawable.btn_origin_selector, R.string.origin));
        mAipIconDataContainer.put(1, new EditorIconData(
            1, R.drawable.ic_livephoto_auto_selector,
            R.string.live_photo_auto));
        mAipIconDataContainer.put(3, new EditorIconData(
            3, R.drawable.ic_livephoto_removepassby_selector,
            R.string.live_photo_removepassby));
        mAipIconDataContainer.put(4, new EditorIconData(
            4, R.drawable.ic_livephoto_brighten_selector,
            R.string.live_photo_brighten));
        mAipIconDataContainer.put(5, new EditorIconData(
            5, R.drawable.ic_livephoto_demist_selector,
            R.string.live_photo_demist));
        mAipIconDataContainer.put(6, new EditorIconData(
            6, R.drawable.ic_livephoto_removeflection_selector,
            R.string.live_photo_removeflection));
        if (PhotoRectifyPolicy.isSupportPhotoRectifyFeature()) {
            mAipIconDataContainer.put(7, new EditorIconData(
                7, R.drawable.ic_livephoto_rectify_selector,
                R.string.folder_doc_rectify));
        }
        int size = mAipIconDataContainer.size();
        // Each button's tag is its position i; the click listener turns it back into a key with
        // keyAt.
        for (int i = 0; i < size; i++) {
            EditorIconData aipData = mAipIconDataContainer
                .get(mAipIconDataContainer.keyAt(i));
            EditorTextView textView = new EditorTextView(mContext);
            textView.setTag(i);
            textView.setAttributes(aipData, i, size);
            textView.setOnClickListener(mSubItemClickListener);
            // Only the key-0 item starts highlighted, matching mSelectedAiProducerMenuId = 0.
            if (mAipIconDataContainer.keyAt(i) == 0) {
                textView.setSelected(true);
            }
            mAiProducerFootLayout.addView(textView);
        }
    }

    private void setAiProducerFootLayoutMargin() {
        if (!mEditorViewDelegate.isPort()) {
            ViewGroup frameLayout = (ViewGroup) mContainer
                .findViewById(R.id.aip_producer_root_layout);
            if (frameLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams rootParams = (LinearLayout.LayoutParams) frameLayout
                    .getLayoutParams();
                // Example: a 144 px action bar gives a top margin of 96; a zero or negative height
                // is used as is.
                int marginTopValue = UIUtils.getActionBarHeight(mContext);
                if (marginTopValue > 0) {
                    marginTopValue -= OFFSET_AIP_MENU_TOP_MARGIN;
                    rootParams.topMargin = marginTopValue;
                } else {
                    rootParams.topMargin = marginTopValue;
                }
                frameLayout.setLayoutParams(rootParams);
            }
        }
    }

    @Override
    protected int getControlLayoutId() {
        return R.layout.aip_producer_control_layout;
    }

    @Override
    protected int getFootLayout() {
        return mEditorViewDelegate.isPort() ? R.layout.aip_producer_foot_layout
            : R.layout.aip_producer_foot_layout_land;
    }

    @Override
    public int getSubMenuHeight() {
        // Portrait live photos add two menu rows (effects and strip), other photos one row;
        // landscape live photos add nothing to the base height.
        int heightSize = 0;
        if (isLivePhoto()) {
            if (!mEditorViewDelegate.isPort()) {
                heightSize = super.getSubMenuHeight();
            } else {
                heightSize = super.getSubMenuHeight() + 2 * EditorConstant.MENU_HEIGHT;
            }
        } else {
            heightSize = super.getSubMenuHeight() + EditorConstant.MENU_HEIGHT;
        }
        return heightSize;
    }

    @Override
    protected boolean hasFootAction() {
        return false;
    }

    @Override
    protected void inflateCenterBarLayout() {
        super.inflateCenterBarLayout();
    }

    @Override
    protected void initFootBranchLayout() {
        super.initFootBranchLayout();
        mBaseFootLayout = (LinearLayout) mContainer.findViewById(R.id.editor_edit_control_layout);
        // Without a container the bottom bar is left with whatever the base class inflated.
        SparseArray<EditorIconData> iconDataContainer = mAiProducerListener.getIconDataContainer();
        if (null == iconDataContainer) return;

        int size = iconDataContainer.size();
        for (int i = 0; i < size; i++) {
            EditorIconData iconData = iconDataContainer.get(iconDataContainer.keyAt(i));
            EditorTextView textView = new EditorTextView(mContext);
            textView.setId(EditorUtils.getViewId(i));
            textView.setAttributes(iconData, i, size, true, false);
            textView.setOnClickListener(mAiProducerListener.getEditorClickListener());
            // The weight 9 / 9 is integer division, so every button gets weight 1 and equal width.
            textView.setLayoutParams(new LinearLayout.LayoutParams(textView.getLayoutParams().width,
                textView.getLayoutParams().height, ORIGIN_FRAME_NUMBER / ORIGIN_FRAME_NUMBER));
            // The item with key -1 starts highlighted.
            if (iconDataContainer.keyAt(i) == -1) {
                textView.setSelected(true);
            }
            mBaseFootLayout.addView(textView);
        }
        mBaseFootLayout.setGravity(Gravity.BOTTOM);
    }

    private void addLoadingShadowView() {
        // Only shown while loading is flagged, so a late result that already cleared the flag adds
        // no overlay.
        if (!mIsLoading) return;
        addProgressBar(mContext.getResources().getString(R.string.live_photo_analyzing_hint));
        addForeground(mParentLayout);
    }

    private void addProcessShadowView() {
        if (!mIsProcessing) return;
        addProgressBar(mContext.getResources().getString(R.string.live_photo_process_hint));
        // The processing overlay dims the shadow view itself, while the loading overlay dims the
        // whole parent, so each has its own removal method.
        addForeground(mShadowView);
    }

    private void addProgressBar(String hint) {
        // Replaces mShadowView, so at most one progress overlay is tracked at a time and it covers
        // just the displayed image rectangle.
        mShadowView = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams viewLayoutParams = getViewLayoutParams();
        mParentLayout.addView(mShadowView, viewLayoutParams);
        View progressBar = LayoutInflater.from(mContext).inflate(
            R.layout.live_photo_progressbar_layout, null);
        TextView textView = (TextView) progressBar.findViewById(R.id.live_photo_progress_tv);
        textView.setText(hint);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mShadowView.addView(progressBar, layoutParams);
    }

    /**
     * Adapter data must be set before the strip is initialised, because the strip reads its items
     * from the adapter.
     */
    private void loadScrollView(List<Bitmap> thumbList, List<Integer> selectedIndexList) {
        mAiProducerAdapter.setThumbBitmap(thumbList);
        mAiProducerAdapter.setRecommendedIndex(selectedIndexList);
        mAiProducerAdapter.setThumbNum(thumbList.size());
        mLivePhotoSelectBar.initialize(mAiProducerAdapter, this);
        mLivePhotoSelectBar.loadLivePhotoSelectBar();
    }

    private void initOriginList(List<Bitmap> originList) {
        // Example: photo rotation 90 and result rotation 90 turn the cover frame by 90 and every
        // other frame by 180, since only non-cover frames need the extra turn.
        int degress = mEditView.getImage().getCurrentPhoto().getRotation();
        mOriginLists.clear();
        int size = originList.size();
        for (int i = 0; i < size; i++) {
            int rotation = (i == mCoverIndex) ? degress : degress + mRotation;
            Bitmap bitmap = BitmapUtils.rotateBitmap(originList.get(i), rotation, false);
            mOriginLists.add(bitmap);
        }
    }

    private void initThumbImage(List<Bitmap> thumbList) {
        mThumbLists.clear();
        int degress = mEditView.getImage().getCurrentPhoto().getRotation();
        int size = thumbList.size();
        for (int i = 0; i < size; i++) {
            int rotation = (i == mCoverIndex) ? degress : degress + mRotation;
            Bitmap bitmap = BitmapUtils.rotateBitmap(thumbList.get(i), rotation, false);
            mThumbLists.add(bitmap);
        }
    }

    private void startAlphaAnimation(View view) {
        if (view == null) {
            return;
        }
        // setFillAfter keeps the strip fully opaque once the fade ends, until stopAlphaAnimation
        // clears it.
        AlphaAnimation mPreviewAnimation = new AlphaAnimation(ANIMATION_ALPHA_START,
            ANIMATION_ALPHA_END);
        mPreviewAnimation.setDuration(SELECTEDBAR_ANIMATION_DURATION);
        mPreviewAnimation.setFillAfter(true);
        view.startAnimation(mPreviewAnimation);
    }

    private void stopAlphaAnimation(View view) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
    }

    private void showPopupWindow() {
        if (mPopupWindow == null) {
            return;
        }
        // No popup when the viewed frame is already the cover or nothing is selected.
        if (mSelectedFrameId == mAiProducerAdapter.getPointPosition()
            || mSelectedFrameId == ORIGIN_POSITION) {
            return;
        }
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        View view = mPopupWindow.getContentView();
        int layoutWidth = view.getMeasuredWidth();
        // Positioned horizontally over the viewed slot and shifted upward above the strip; other
        // input is blocked until the popup is answered.
        mPopupWindow.showAsDropDown(mLivePhotoSelectBar, getPopupWindowPosition(mSelectedFrameId,
            layoutWidth, POPUPWINDOW_HEIGTH),
            -(LivePhotoSelectBar.SUB_MENU_HEIGHT + OFFSET_POPUPWINDOW));
        setClickable(false);
    }

    /**
     * Shows the frame at frameIndex in the editor preview; out-of-range indexes and an empty frame
     * list are logged and ignored.
     */
    public void updateAipPreview(int frameIndex, boolean isFocusOppositeThread) {
        if (mOriginLists.isEmpty()) {
            GalleryLog.e(TAG, "updateSourceBitmap: mOriginLists is empty");
            return;
        }
        if (frameIndex < 0 || frameIndex > mOriginLists.size() - 1) {
            GalleryLog.e(TAG, "updatePreview: frameIndex out of index error");
            return;
        }
        // The cover slot shows its cached, possibly processed, preview; other slots show a cache
        // copy of the raw frame.
        if (mAiProducerAdapter != null
            && mAiProducerAdapter.getPointPosition() == frameIndex
            && mPointPreview != null) {
            mEditView.getEditorManager().updateAipPreview(mPointPreview, false);
        } else {
            MasterImage masterImage = mEditView.getImage();
            BitmapCache bitmapCache = masterImage.getBitmapCache();
            if (bitmapCache != null) {
                Bitmap recycleBitmap = bitmapCache.getBitmapCopy(mOriginLists.get(frameIndex));
                mEditView.getEditorManager().updateAipPreview(recycleBitmap, isFocusOppositeThread);
                // With this flag the copy also becomes the image's geometry-only bitmap, as
                // happens when a new cover is confirmed.
                if (isFocusOppositeThread) {
                    masterImage.updateGeometryOnlyBitmap(recycleBitmap);
                }
            }
        }
    }

    private void showRepresentation(String name, int editorMethod) {
        if (mFilterAiProducerRepresentation == null) {
            // Created lazily because onFrameChangedEnd and jumpToCoverFrame can also use the
            // representation.
            mFilterAiProducerRepresentation = new FilterAiProducerRepresentation("");
        }
        mFilterAiProducerRepresentation.setName(name);
        mFilterAiProducerRepresentation.setFilterType(editorMethod);
        mFilterAiProducerRepresentation.setIsLivePhoto(isLivePhoto());
        // The frame id is only attached once a strip position has been chosen.
        if (isLivePhoto() && mSelectedFrameId != ORIGIN_POSITION) {
            mFilterAiProducerRepresentation.setSelectedFrameId(mSelectedFrameId);
        }
        // 7: document rectify, which needs the bounds chosen in the rectify view
        if (editorMethod == 7 &&
            mPhotoRectifyRootView != null) {
            mFilterAiProducerRepresentation.setBounds(mPhotoRectifyView.getRectifyFBounds());
        }
        // The editor manager receives the shared representation together with the step whose
        // listener this controller is.
        mEditView.getEditorManager().showRepresentation(mFilterAiProducerRepresentation,
            mAiProducerStep);
    }

    /**
     * Example with slot width W and popup width p: index 2 gives W/2 - p/2 + 2W; in right-to-left
     * portrait the slot is mirrored to 9 - 2 - 1 = 6, giving W/2 - p/2 + 6W.
     */
    private int getPopupWindowPosition(int index, int layoutWidth, int layoutHeight) {
        int popupWindowPosition = 0;
        popupWindowPosition = LivePhotoSelectBar.SUB_MENU_WIDTH / 2 - layoutWidth / 2;
        int buttonNum = ORIGIN_FRAME_NUMBER;
        if (GalleryUtils.isLayoutRTL() && mEditorViewDelegate.isPort()) {
            return popupWindowPosition + (buttonNum - index - 1)
                * LivePhotoSelectBar.SUB_MENU_WIDTH;
        }
        return popupWindowPosition + (index) * LivePhotoSelectBar.SUB_MENU_WIDTH;
    }

    private View.OnClickListener mSubItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            // The tag is a position, so keyAt converts it into the effect key.
            int viewId = (Integer) v.getTag();
            mLastAiProducerMenuId = mSelectedAiProducerMenuId;
            int mSelectedMenue = mAipIconDataContainer.keyAt(viewId);
            // Tapping the highlighted item does nothing, except rectify, which can be tapped again
            // to reopen the overlay.
            if (mSelectedAiProducerMenuId == viewId
                && mSelectedMenue != 7) {
                return;
            }
            mAiProducerFootLayout.getChildAt(mSelectedAiProducerMenuId).setSelected(false);
            mSelectedAiProducerMenuId = viewId;
            v.setSelected(true);
            // Rectify first requests type 0; when that completes, processComplete opens the
            // overlay, and the real rectify request is only sent from its confirm button.
            if (mSelectedMenue == 7) {
                showRepresentation(
                    getEditorType(mSelectedMenue), 0);
            } else {
                showRepresentation(getEditorType(mSelectedMenue), mSelectedMenue);
                // Any other effect closes an open rectify overlay.
                removeRectifyView();
            }
        }
    };

    private void setClickable(boolean result) {
        // Assumes each row has at least as many children as its icon container has entries, which
        // holds because both rows are built from those containers.
        int topFootLayout = mAipIconDataContainer.size();
        for (int i = 0; i < topFootLayout; i++) {
            mAiProducerFootLayout.getChildAt(i).setClickable(result);
        }
        int bottomFootLayout = mAiProducerListener.getIconDataContainer().size();
        for (int j = 0; j < bottomFootLayout; j++) {
            mBaseFootLayout.getChildAt(j).setClickable(result);
        }
    }

    /**
     * The jump runs 100 ms later and only if no strip gesture or cover confirmation cleared the
     * flag in between.
     */
    private void jumpToCoverFrame() {
        mIsNeedJumpToCover = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsNeedJumpToCover && mSelectedFrameId != ORIGIN_POSITION) {
                    mAiProducerAdapter.jumpToCoverFrame(mSelectedFrameId);
                    int pointPosition = mAiProducerAdapter.getPointPosition();
                    // The strip animates from the viewed slot back to the cover, and the viewed
                    // position becomes the cover position.
                    mLivePhotoSelectBar.springBackToCover(mSelectedFrameId, pointPosition);
                    mSelectedFrameId = pointPosition;
                    mFilterAiProducerRepresentation.setSelectedFrameId(mSelectedFrameId);
                    updateAipPreview(mSelectedFrameId, false);
                    setClickable(true);
                }
            }
        }, DELAY_TIME);
    }

    @Override
    public void onImageSelectDone(final ImageSelectResult result) {
        // Results from a worker thread are posted to the UI thread; when the context is not an
        // Activity they are dropped.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            if (mContext instanceof Activity) {
                Activity activity = (Activity) mContext;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processAfterImageSelect(result);
                        GalleryLog.e(TAG, "not mainThread,currentThread = "
                            + Thread.currentThread());
                    }
                });
            }
        } else {
            processAfterImageSelect(result);
        }
    }

    @Override
    public void onImageDecodeDone(final ImageSelectResult result) {
        // Late decode results after hide are ignored so they cannot touch views that have been
        // removed.
        if (mIsSkipToOtherState) {
            GalleryLog.e(TAG, "skip to other state");
            return;
        }
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            // runOnUiThread runs the task at once when already on the UI thread, otherwise it is
            // queued.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GalleryLog.e(TAG, "not mainThread,currentThread = " + Thread.currentThread());
                    processAfterDecodeDone(result);
                }

            });
        }
    }

    private void processAfterDecodeDone(ImageSelectResult result) {
        if (result == null) {
            GalleryLog.e(TAG, "processAfterDecodeDone: result from AIP is null");
            return;
        }
        List<Bitmap> originList = result.getOriginList();
        List<Bitmap> thumbList = result.getThumbList();
        if (ListUtil.isEmpty(originList) || ListUtil.isEmpty(thumbList)) {
            GalleryLog.e(TAG, "result: originLists, thumbLists from AIP is null or empty");
            return;
        }
        mRotation = result.getRotation();
        //Record cover frame, Guarantee the thumbnail display in right way a frame
        int coverIndex = (mCoverIndex == -1) ? 0 : mCoverIndex;
        Bitmap coverframe = mThumbLists.get(coverIndex);
        initThumbImage(thumbList);
        mThumbLists.set(coverIndex, coverframe);
        initOriginList(originList);
        // Stops the loading fade and rebuilds the strip with the real thumbnails and recommended
        // marks.
        stopAlphaAnimation(mLivePhotoSelectBar);
        loadScrollView(mThumbLists, mSelectedIndexLists);
        int pointPostion = mAiProducerAdapter.getPointPosition();
        // Caches the cover slot's unprocessed thumbnail and full frame for preview and for later
        // restores.
        mSelectedFrameThumb = getCopyOfBitmap(mThumbLists.get(pointPostion));
        mPointPreview = getCopyOfBitmap(mOriginLists.get(pointPostion));
        mAiProducerAdapter.setIsScrollClickable(true);
    }

    private void processAfterImageSelect(ImageSelectResult result) {
        // The loading flag and overlay are cleared before validation, so a null or empty result
        // still unblocks the UI.
        mIsLoading = false;
        removeLoadingShadowView();
        if (result == null) {
            GalleryLog.e(TAG, "processAfterImageSelect: result from AIP is null");
            return;
        }
        List<Integer> selectedIndexs = result.getSelectedIndex();
        List<Integer> originFrameIndexs = result.getFrameIndex();
        if (ListUtil.isEmpty(selectedIndexs) || ListUtil.isEmpty(originFrameIndexs)) {
            GalleryLog.e(TAG, "result: selectedIndexs, originFrameIndexs from AIP is null or empty");
            return;
        }
        mCoverIndex = result.getCoverIndex();
        mOriginFrameIndexLists = originFrameIndexs;
        mSelectedIndexLists = selectedIndexs;
        // The strip is reloaded so the recommended marks and the cover pointer appear.
        mAiProducerAdapter.setRecommendedIndex(mSelectedIndexLists);
        initSelectedFrame(mCoverIndex);
        mLivePhotoSelectBar.loadLivePhotoSelectBar();
        setClickable(true);
    }

    private void initSelectedFrame(int coverFrameIndex) {
        // With no cover index the strip points at position 0.
        if (coverFrameIndex == -1) {
            mAiProducerAdapter.setPointPosition(0);
            mAiProducerAdapter.setSelectedFramePosition(0);
            mSelectedFrameId = 0;
        } else {
            mAiProducerAdapter.setPointPosition(coverFrameIndex);
            mAiProducerAdapter.setSelectedFramePosition(coverFrameIndex);
            mSelectedFrameId = coverFrameIndex;
        }
        setSelectedOriginFrameIndex();
        // Records the cover frame on the image after the origin index and cover type have been
        // set.
        mEditView.getImage().setCoverFrameIndex();
    }

    private Bitmap getCopyOfBitmap(Bitmap bitmap) {
        return mEditView.getImage().getBitmapCacheCopy(bitmap);
    }

    @Override
    public void processStart() {
        if (mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only filter types 1, 2 and 3 dim the image and block input; other types just
                    // set the processing flag.
                    boolean needToAddProcessView = false;
                    if (mFilterAiProducerRepresentation.getFilterType() == 1
                        || mFilterAiProducerRepresentation.getFilterType() == 2
                        || mFilterAiProducerRepresentation.getFilterType() == 3) {
                        needToAddProcessView = true;
                    }
                    mIsProcessing = true;
                    if (needToAddProcessView) {
                        addProcessShadowView();
                        setClickable(false);
                        mAiProducerAdapter.setIsScrollClickable(false);
                    }
                }
            });
        }
    }

    @Override
    public void processComplete(final Bitmap bitmap, final int resultCode, final int filterType) {
        if (mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread; mIsProcessing stays true until the end because
                    // setAipMenuSelected, showToast and updateThumbPreview all return early
                    // without it.
                    removeProcessingShadowView();
                    setClickable(true);
                    mAiProducerAdapter.setIsScrollClickable(true);
                    // Opens the rectify overlay only after the type-0 pass for the rectify key,
                    // and only if it is not already open.
                    if (filterType == 0 &&
                        mAipIconDataContainer.keyAt(mSelectedAiProducerMenuId) == 7 &&
                        mPhotoRectifyRootView == null) {
                        photoRectify(bitmap);
                    }
                    setAipMenuSelected(resultCode == 0);
                    if (resultCode != 0) {
                        showToast(filterType, resultCode);
                    } else {
                        // Type 0 keeps no succeeded step; other types store a copy of the step.
                        if (filterType == 0) {
                            mSucceedAiProducerStep = null;
                        } else {
                            mSucceedAiProducerStep = mAiProducerStep.copy();
                        }
                        updateThumbPreview(bitmap);
                        reportAipEditOptions(filterType, false);
                    }
                    mIsProcessing = false;
                }
            });
        }
    }

    private void updateThumbPreview(Bitmap bitmap) {
        if (!isLivePhoto()) {
            GalleryLog.e(TAG, "updateThumbPreview: is not livePhoto:");
            return;
        }
        if (!mIsProcessing) {
            GalleryLog.e(TAG, "updateThumbPreview: is not in processing");
            return;
        }
        int pointPosition = mAiProducerAdapter.getPointPosition();
        // Guards against a cover position outside the strip, for example before thumbnails exist.
        if (pointPosition < 0 || pointPosition > mThumbLists.size() - 1) {
            GalleryLog.e(TAG, "updateThumbPreview: pointPosition = " + pointPosition);
            return;
        }
        // The processed bitmap becomes the cover's preview, and a one-fifth-size copy replaces its
        // strip thumbnail.
        mPointPreview = getCopyOfBitmap(bitmap);
        Bitmap thumbBitmap = BitmapUtils.resizeBitmapByScale(
            getCopyOfBitmap(bitmap), THUMB_SCALE, true);
        mThumbLists.set(pointPosition, thumbBitmap);
        mAiProducerAdapter.updateThumbBitmap(pointPosition);
        mAiProducerAdapter.invalidateView(pointPosition);
    }

    private void setAipMenuSelected(boolean isSuccess) {
        if (!mIsProcessing) {
            GalleryLog.e(TAG, "setAipMenuSelected: is not in processing");
            return;
        }
        // On failure the highlight returns to the item that was selected before the tap.
        if (!isSuccess) {
            mAiProducerFootLayout.getChildAt(mLastAiProducerMenuId).setSelected(true);
            mAiProducerFootLayout.getChildAt(mSelectedAiProducerMenuId).setSelected(false);
            mSelectedAiProducerMenuId = mLastAiProducerMenuId;
        }
    }

    private void showToast(int filterType, int resultCode) {
        if (!mIsProcessing) {
            GalleryLog.e(TAG, "showToast: is not in processing");
            return;
        }
        String text = null;
        // Only types 6, 2 and 3 have a message; any other type returns without a toast or a
        // failure report.
        switch (filterType) {
            case 6:
                text = mContext.getResources().getString(R.string.aip_fog_nouse);
                break;
            case 2:
                // Result code 2 and unknown codes show the same message; code 1 shows the frame
                // message.
                if (resultCode == 2) {
                    text = mContext.getResources().getString(R.string.aip_store_mouth_number);
                } else if (resultCode == 1) {
                    text = mContext.getResources().getString(R.string.aip_store_mouth_frame);
                } else {
                    GalleryLog.e(TAG, "showToast: invalid resultCode");
                    text = mContext.getResources().getString(R.string.aip_store_mouth_number);
                }
                break;
            case 3:
                text = mContext.getResources().getString(R.string.aip_reflection_nouse);
                break;
            default:
                return;
        }
        ContextedUtils.showToastQuickly(mContext, text, Toast.LENGTH_SHORT);
        reportAipEditOptions(filterType, true);
    }

    @Override
    public void show() {
        // State is reset and analysis started before the base class shows the views.
        initAipProducer();
        super.show();
    }

    private void initAipProducer() {
        mIsSkipToOtherState = false;
        AiProducerDataAdapter aiProducerDataAdapter = mEditView.getImage()
            .getAiProducerDataAdapter();
        aiProducerDataAdapter.registerListener(this);
        // Analysis, and so the loading overlay, happens only for live photos.
        if (isLivePhoto()) {
            aiProducerDataAdapter.startImageSelect(mEditView.getImage().getCurrentPhoto()
                .getFilePath());
            mIsLoading = true;
        }
        aiProducerDataAdapter.setCurrentItem(mEditView.getImage().getCurrentPhoto());
        // A fresh representation each time, so no filter type or frame id carries over from an
        // earlier session.
        mFilterAiProducerRepresentation = new FilterAiProducerRepresentation("");
    }

    private boolean isLivePhoto() {
        return mEditView.getImage().getImageType() == 1;
    }

    private boolean isLivePhotoWhenFirstEnter() {
        return mEditView.getImage().getCurrentPhoto().getSpecialFileType() == 50;
    }

    public void setSelectedOriginFrameIndex() {
        // Only for photos whose special file type is 50 and once origin frame indexes are known.
        if (mOriginFrameIndexLists.isEmpty() || !isLivePhotoWhenFirstEnter()) {
            return;
        }

        int pointPosition = mAiProducerAdapter.getPointPosition();
        if (pointPosition < 0 || pointPosition > mOriginFrameIndexLists.size() - 1) {
            return;
        }

        int originIndex = mOriginFrameIndexLists.get(pointPosition);
        mEditView.getImage().setSelectedOriginFrameIndex(originIndex);
        mEditView.getImage().setCoverFrameType(getCoverFrameType());
    }

    private int getCoverFrameType() {
        int index = mAiProducerAdapter.getPointPosition();
        // Recommended wins over cover: with the pointer at 3, recommended [3, 5] and cover 3, the
        // type is RECOMMED_FRAME.
        if (mSelectedIndexLists != null && mSelectedIndexLists.contains(index)) {
            return RECOMMED_FRAME;
        } else if (index == mCoverIndex) {
            return COVER_FRAME;
        }
        return COMMON_FRAME;
    }

    /**
     * Clearing the thumbnail and recommended lists makes the next initScrollView fall back to
     * placeholders and wait for new analysis.
     */
    public void exit() {
        mSelectedAiProducerMenuId = 0;
        mOriginLists.clear();
        mThumbLists.clear();
        mSelectedIndexLists.clear();
        mAipIconDataContainer.clear();
        mPointPreview = null;
        mSelectedFrameThumb = null;
        mSucceedAiProducerStep = null;
        mSelectedFrameId = ORIGIN_POSITION;
        mIsLoading = false;
        mIsProcessing = false;
        if (mAiProducerAdapter != null) {
            mAiProducerAdapter.clearThumb();
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (mLivePhotoSelectBar != null) {
            mLivePhotoSelectBar.hide();
        }
        if (mAiProducerFootLayout != null) {
            mAiProducerFootLayout.setVisibility(View.INVISIBLE);
        }
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        // The inflated container is removed from the parent and dropped, so showing again inflates
        // it afresh.
        if (mContainer != null) {
            mParentLayout.removeView(mContainer);
            mContainer = null;
        }
        if (isLivePhoto()) {
            stopAlphaAnimation(mLivePhotoSelectBar);
            removeLoadingShadowView();
        }
        removeProcessingShadowView();
        mIsProcessing = false;
        mIsLoading = false;
        // Marks the controller as left so decode results that arrive later are ignored.
        mIsSkipToOtherState = true;
    }

    public void updateRectifyLayout() {
        if (mPhotoRectifyRootView != null) {
            mPhotoRectifyRootView.setLayoutParams(getViewLayoutParams());
        }
    }

    public void updateProgressBarLayout() {
        if (mShadowView != null) {
            mShadowView.setLayoutParams(getViewLayoutParams());
        }
    }

    /**
     * Sizes an overlay to the rectangle where the render draws the image. Example: parent 1080
     * wide with image left 100 and width 800 gives a start margin of 100, or 1080 - 100 - 800 =
     * 180 in right-to-left.
     */
    private RelativeLayout.LayoutParams getViewLayoutParams() {
        // The listener is cast to EditorState to reach its render.
        BaseRender baseRender = ((EditorState) mAiProducerListener).getRender();
        Rect srcRegion = new Rect();
        Rect dstRegion = new Rect();
        EditorUtils.RectComputer.computerRect(baseRender, srcRegion, dstRegion);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dstRegion.width(), dstRegion.height());
        layoutParams.setMarginStart(GalleryUtils.isLayoutRTL() ? (mParentLayout.getWidth() - dstRegion.left - dstRegion.width()) : dstRegion.left);
        layoutParams.topMargin = dstRegion.top;
        return layoutParams;
    }

    /**
     * Undoes the loading overlay, whose dimming sits on the parent layout.
     */
    private void removeLoadingShadowView() {
        if (mShadowView != null) {
            removeForeground(mParentLayout);
            mParentLayout.removeView(mShadowView);
            mShadowView = null;
        }
    }

    private void removeProcessingShadowView() {
        if (mShadowView != null) {
            removeForeground(mShadowView);
            mParentLayout.removeView(mShadowView);
            mShadowView = null;
        }
    }

    private void addForeground(View view) {
        GalleryLog.d(TAG, "addForeground:" + view);
        if (view == null) return;

        // A one-shot single-frame animation with the shadow colour dims the view and stays on that
        // frame.
        AnimationDrawable animationDrawable = new AnimationDrawable();
        Drawable drawable = new ColorDrawable(mContext.getColor(R.color.aiproducer_shadow_view_color));
        animationDrawable.addFrame(drawable, ANIMATION_DURATION);
        animationDrawable.setOneShot(true);
        view.setForeground(animationDrawable);
        animationDrawable.start();
    }

    private void removeForeground(View view) {
        if (view == null) return;
        // An empty animation drawable replaces the dimming, so nothing is drawn over the view.
        AnimationDrawable localDrawable = new AnimationDrawable();
        localDrawable.setOneShot(true);
        view.setForeground(localDrawable);
        localDrawable.start();
    }

    @Override
    protected void saveUIController() {
        // Stores the menu position, not the effect key, so restore can index the rebuilt row
        // directly.
        mTransitionStore.put("menu_select_index", mSelectedAiProducerMenuId);
    }

    @Override
    protected void restoreUIController() {
        final int menuIndex =
            (Integer) mTransitionStore.get("menu_select_index");
        if (mAiProducerFootLayout != null) {
            // Position 0 is highlighted by default when the row is built, so it is cleared unless
            // it is the restored one.
            mAiProducerFootLayout.getChildAt(menuIndex).setSelected(true);
            if (menuIndex != 0) {
                mAiProducerFootLayout.getChildAt(0).setSelected(false);
            }
        }
        // Re-adds the processing overlay if processing was still running when the views were
        // rebuilt.
        addProcessShadowView();
        if (isLivePhoto()) {
            showPopupWindow();
        }
    }

    @Override
    protected void removeUIController() {
        super.removeUIController();
        removeProcessingShadowView();
        if (isLivePhoto()) {
            removeLoadingShadowView();
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
    }

    public boolean isAllowToSave() {
        // Saving is refused while analysis is loading or an effect is processing.
        if (mIsProcessing || mIsLoading) {
            return false;
        }
        return true;
    }

    public void setBounds(float[] bounds) {
        mBounds = bounds;
    }

    private void photoRectify(Bitmap bitmap) {
        if (bitmap == null) return;
        // The overlay is placed using the EditorState render, so other listeners get no overlay.
        if (!(mAiProducerListener instanceof EditorState)) return;
        mPhotoRectifyRootView = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams viewLayoutParams = getViewLayoutParams();
        mParentLayout.addView(mPhotoRectifyRootView, viewLayoutParams);
        if (mContext instanceof Activity) {
            mPhotoRectifyView = new PhotoRectifyView((Activity) mContext, mPhotoRectifyRootView, true);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mPhotoRectifyRootView.addView(mPhotoRectifyView, layoutParams1);
            mPhotoRectifyRootView.addView(mPhotoRectifyView.getDetectBoundsView());
            mPhotoRectifyRootView.addView(mPhotoRectifyView.getRectifyMenuView());

            mPhotoRectifyView.setMenuClickListener(this);
            // The overlay uses the processed bitmap as background, and its initial frame comes
            // from mBounds scaled to that bitmap's width and height.
            mPhotoRectifyView.updateBackGroundBitmap(ImageLoader.orientBitmap(bitmap, 1, true));
            int[] screenSize = {bitmap.getWidth(), bitmap.getHeight()};
            mPhotoRectifyView.initImageData(screenSize[0], screenSize[1], 0);
            mPhotoRectifyView.setRectifyBounds(RectifyUtils.getScanBoundF(screenSize,
                PhotoRectifyPolicy.getPhotoRectifyFeatureInstance().getRealBorder(
                    mBounds, screenSize[0], screenSize[1])));
        }
    }

    @Override
    public void onRectifyMenuClicked(int id) {
        if (id == R.id.left) {
            // The left button resets the frame to the detected bounds, scaled to the current
            // preview bitmap size.
            Bitmap bitmap = mEditView.getImage().getPreviewBitmap();
            int[] screenSize = {bitmap.getWidth(), bitmap.getHeight()};
            mPhotoRectifyView.setRectifyBounds(RectifyUtils.getScanBoundF(screenSize,
                PhotoRectifyPolicy.getPhotoRectifyFeatureInstance().getRealBorder(
                    mBounds, bitmap.getWidth(), bitmap.getHeight())));
        } else if (id == R.id.right) {
            // Must come before removeRectifyView, because showRepresentation only reads the
            // overlay's bounds while the root view is still attached.
            showRepresentation("rectify", 7);
            removeRectifyView();
            ReportToBigDataUtils.reportAipDocAdjust();
        } else {
            GalleryLog.e(TAG, "onRectifyMenuClicked: others");
        }
    }

    public void removeRectifyView() {
        if (mPhotoRectifyRootView != null) {
            mParentLayout.removeView(mPhotoRectifyRootView);
            mPhotoRectifyRootView = null;
        }
    }

    private void reportAipEditOptions(int editOptions, boolean isFailed) {
        // Reports the effect under the label from getEditorType, with a flag for whether the
        // effect failed.
        String storageType = getEditorType(editOptions);
        ReportToBigDataUtils.reportAipEditOptions(isLivePhoto(), storageType, isFailed);
    }

    private void reportAipSetAsCover() {
        ReportToBigDataUtils.reportAipSetAsCover(getCoverFrameType());
    }

    @Override
    public void onFrameChangedStart() {
        // Cancels a pending jump back to the cover and blocks menu input while the strip is
        // dragged.
        mIsNeedJumpToCover = false;
        setClickable(false);
    }

    @Override
    public void onFrameChanging(int position) {
        mSelectedFrameId = position;
        // Previews each frame as the strip scrolls, without touching the geometry bitmap.
        updateAipPreview(position, false);
    }

    @Override
    public void onFrameChangedEnd(int position) {
        setClickable(true);
        if (position < 0 || position > ORIGIN_FRAME_NUMBER - 1) {
            return;
        }
        mSelectedFrameId = position;
        if (mAiProducerAdapter != null
            && mAiProducerAdapter.getPointPosition() != position) {
            // Landing on a slot other than the cover offers the "set as cover" popup.
            showPopupWindow();
        }
        mIsNeedJumpToCover = false;
        mFilterAiProducerRepresentation.setSelectedFrameId(mSelectedFrameId);
    }

    /**
     * Maps an effect key to the label used for reports and as the representation name; unknown
     * keys give an empty string.
     */
    private String getEditorType(int selectedMenu) {
        String editorType = "";
        switch (selectedMenu) {
            case 4:
                editorType = "brighten";
                break;
            case 5:
                editorType = "Demist";
                break;
            case 3:
                editorType = "remove reflection";
                break;
            case 2:
                editorType = "remove passersby";
                break;
            case 7:
                editorType = "Adjusted documents";
                break;
            case 6:
                editorType = "Straighten";
                break;
            case 1:
                editorType = "auto";
                break;
            case 0:
                editorType = "origin";
                break;
            default:
                break;
        }
        return editorType;
    }

    @Override
    public void onProcessDone(ProcessResult result) {
    }

    /**
     * The host supplies the bottom-bar icons and their shared click handler; getViewLayoutParams
     * also expects it to be an EditorState.
     */
    public interface AiProducerListener extends EditorUIController.Listener {
        SparseArray<EditorIconData> getIconDataContainer();

        View.OnClickListener getEditorClickListener();
    }

}
