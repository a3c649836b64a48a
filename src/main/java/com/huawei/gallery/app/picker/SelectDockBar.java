/*
 * The dock bar of a media picker shows the items picked so far in a horizontal list, a
 * picked/available counter, an apply button, an optional original-image checkbox and a wait
 * indicator with a cancel button. After construction, build() must run: it reads limits and texts
 * from the SelectionParameter, binds the views under the given root, and then fills in their
 * texts. Changes in selection come in through onSelectionChange, which updates the adapter, the
 * counter, the apply button state and the scroll position. Toggle requests from the adapter
 * listener and from the model's onResult go out to the MutiMediaSetSelectionManager, which
 * setSelectionManager must supply first. A main-looper handler drives the wait view, delaying each
 * show request and letting a hide cancel any pending show.
 */
package com.huawei.gallery.app.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.app.SelectSlotAlbumRecyclerAdapter;
import com.huawei.gallery.app.materialselect.BaseSelectActivity;
import com.huawei.gallery.app.materialselect.model.SelectDockBarModel;
import com.huawei.gallery.app.materialselect.utils.SelectionParameter;
import com.huawei.gallery.ui.EmptySupportRecyclerView;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * SelectDockBar
 **/
public class SelectDockBar implements SelectSlotAlbumRecyclerAdapter.ChangeSelection,
        SelectDockBarModel.SelectDockBarListener {
    static final String TAG = LogTags.getSelectTag("SelectDockBar");
    /**
     * Alpha applied to the apply text whenever it is made unclickable; it goes back to 1 when the
     * text is enabled again.
     */
    private static final float TEXTVIEW_DISABLE_ALPHA = 0.3f;
    protected LinearLayout mSelectDockBarViewRoot;
    protected EmptySupportRecyclerView mSelectMediaView;
    protected TextView mSelectedNumberText;
    protected TextView mApplyTextView;
    protected Activity mActivity;
    protected MutiMediaSetSelectionManager mSelectionManager;
    /**
     * Item count seen on the previous onSelectionChange, used to decide whether the list grew and
     * needs scrolling.
     */
    protected int mLastCount = 0;
    protected ArrayList<String> mImportedLists;
    protected int mMinSelectNumber;
    protected int mMaxSelectNumber;
    protected View mOriginOptionView;
    protected CheckBox mOriginalImageCheckBox;
    protected String mApplyText;
    protected String mEmptyText;
    protected SelectDockBarModel mSelectDockBarModel;
    protected SelectionParameter mSelectionParameter;
    protected SelectSlotAlbumRecyclerAdapter mRecyclerAdapter;
    private TextView mCancelTextView;
    private TextView mEmptyTextView;
    /**
     * Size of the imported list; it stays 0 when the parameter or the list is null.
     */
    private int mImportedNumber;
    /**
     * Keeps showWaitView and hideWaitView from running twice in a row, so each visible transition
     * happens once.
     */
    private boolean mIsShowWaitView = false;
    private View mWaitDialog;
    /**
     * Number of items still allowed to be picked; Integer.MAX_VALUE stands for no limit and is
     * kept as is so the counter can detect it.
     */
    private int mAvailableSelectNumber;
    private boolean mIsNeedShowFullSize = false;
    private boolean mIsViewFromMeetime = false;

    // what = 1 shows the wait view, what = 2 hides it
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Messages arrive on the main looper, so these view changes run on the UI thread
            // whichever thread posted the request.
            switch (message.what) {
                case 1:
                    showWaitView();
                    break;
                case 2:
                    hideWaitView();
                    break;
                default:
                    GalleryLog.debug(TAG, "msg what = " + message.what);
            }
        }
    };

    /**
     * Only stores references and creates the model with this bar as its listener; no view is bound
     * until build() runs.
     */
    public SelectDockBar(Activity activity, LinearLayout selectDockBar,
            SelectionParameter selectionParameter) {
        mActivity = activity;
        mSelectDockBarViewRoot = selectDockBar;
        mSelectionParameter = selectionParameter;
        mSelectDockBarModel = new SelectDockBarModel(this);
    }

    /**
     * The order matters: initParameter fills the limits and texts, initView finds the views, and
     * initTextView writes into those views, so running the text setup first would dereference null
     * views.
     */
    public void build() {
        initParameter();
        initView();
        initTextView();
    }

    private void initView() {
        // The root layout must contain this id, otherwise the setLayoutManager call below throws a
        // NullPointerException.
        mSelectMediaView = mSelectDockBarViewRoot.findViewById(R.id.selected_media_set);
        mSelectMediaView.setLayoutManager(
                new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        initRecyclerAdapter();
        mSelectMediaView.setItemAnimator(new DefaultItemAnimator());
        mSelectMediaView.addItemDecoration(new SelectSlotItemDecoration(mActivity));
        View lightSelectImportedTextView = mSelectDockBarViewRoot.findViewById(
                R.id.rank_select_empty);
        // Registers the placeholder view with the list so it can be shown while the adapter has no
        // items.
        mSelectMediaView.setEmptyView(lightSelectImportedTextView);
        mSelectedNumberText = mSelectDockBarViewRoot.findViewById(R.id.rank_select_number_text);
        mApplyTextView = mSelectDockBarViewRoot.findViewById(R.id.rank_select_apply_text);
        mCancelTextView = mSelectDockBarViewRoot.findViewById(R.id.rank_select_cancel_text);
        mEmptyTextView = mSelectDockBarViewRoot.findViewById(R.id.select_empty_view_text);

        // These views may be missing from some layouts, which is why the checkbox code null-checks
        // them.
        mOriginOptionView =  mSelectDockBarViewRoot.findViewById(R.id.original_image);
        mOriginalImageCheckBox = mSelectDockBarViewRoot.findViewById(
                R.id.original_image_checkBox);
    }

    /**
     * initParameter
     */
    protected void initParameter() {
        // With no parameter, the limits stay 0, the texts stay null and mImportedLists stays null,
        // so the empty text later shows a 0-to-0 range and the available count is 0.
        if (mSelectionParameter == null) {
            GalleryLog.debug(TAG, "ParameterBuilder is null");
            return;
        }
        mImportedLists = mSelectionParameter.getImportedLists();
        if (mImportedLists != null) {
            mImportedNumber = mImportedLists.size();
        }
        mApplyText = mSelectionParameter.getApplyText();
        mEmptyText = mSelectionParameter.getEmptyText();

        // Negative limits are raised to 0; for example a max of -1 becomes 0.
        mMinSelectNumber = Math.max(mSelectionParameter.getMinSelectNumber(), 0);
        mMaxSelectNumber = Math.max(mSelectionParameter.getMaxSelectNumber(), 0);
        mIsNeedShowFullSize = mSelectionParameter.isNeedShowFullSize();
        mIsViewFromMeetime = mSelectionParameter.isViewFromMeetime();
    }

    private void initTextView() {
        initTextByAvailaleSelectNumber();
        initApplyTextView();
        initCancelTextView();
        initOriginalImageCheckBox();
    }

    /**
     * initRecyclerAdapter
     */
    protected void initRecyclerAdapter() {
        mRecyclerAdapter = new SelectSlotAlbumRecyclerAdapter(mActivity);
        mRecyclerAdapter.setListener(this);
        mSelectMediaView.setAdapter(mRecyclerAdapter);
    }

    /**
     * initTextByAvailaleSelectNumber
     */
    protected void initTextByAvailaleSelectNumber() {
        // Skipping the subtraction keeps the unlimited sentinel intact, so
        // updateSelectedNumberText shows a plain count instead of a fraction.
        if (mMaxSelectNumber == Integer.MAX_VALUE) {
            mAvailableSelectNumber = Integer.MAX_VALUE;
        } else {
            // Remaining capacity is max minus imported, clamped to the range 0 to max: a max of 9
            // with 3 imported gives 6, and 9 with 12 imported gives 0 rather than -3.
            mAvailableSelectNumber = Utils.clamp(
                    mMaxSelectNumber - mImportedNumber, 0, mMaxSelectNumber);
        }
        // Priority order: a custom empty text, then the min–max range when nothing was imported,
        // then a plural message with the remaining capacity.
        if (mEmptyText != null) {
            mEmptyTextView.setText(mEmptyText);
        } else if (ListUtil.isEmpty(mImportedLists)) {
            mEmptyTextView.setText(mActivity.getString(R.string.empty_view_select_range,
                    mMinSelectNumber, mMaxSelectNumber));
        } else {
            mEmptyTextView.setText(mActivity.getResources().getQuantityString(
                    R.plurals.empty_view_can_select_number,
                    mAvailableSelectNumber, mAvailableSelectNumber));
        }
        // The counter starts at zero picked out of the available capacity.
        updateSelectedNumberText(0, mAvailableSelectNumber);
    }

    /**
     * initApplyTextView
     */
    protected void initApplyTextView() {
        // A custom apply text is upper-cased with the default locale, and only this branch applies
        // the Meetime button styling.
        if (mApplyText != null) {
            mApplyTextView.setText(mApplyText.toUpperCase(Locale.getDefault()));
            if (mIsViewFromMeetime) {
                setTextViewStyleForMeetime();
            }
        } else if (ListUtil.isEmpty(mImportedLists)) {
            mApplyTextView.setText(mActivity.getString(R.string.apply_to_start_make)
                    .toUpperCase(Locale.getDefault()));
        } else {
            mApplyTextView.setText(mActivity.getString(R.string.apply_to_add_metarials)
                    .toUpperCase(Locale.getDefault()));
        }
        // Clicks are forwarded only when the host is a BaseSelectActivity; for any other activity
        // they do nothing.
        mApplyTextView.setOnClickListener(view -> {
            if (mActivity instanceof BaseSelectActivity) {
                ((BaseSelectActivity) mActivity).onApplyTextClick(view);
            }
        });
        // setOnClickListener makes a view clickable, so this call must come after it to start the
        // button disabled; it stays disabled until onSelectionChange reaches the minimum or
        // hideWaitView runs.
        mApplyTextView.setClickable(false);
        mApplyTextView.setFocusable(true);
        // Installs the accessibility delegate that reports the text as a Button whose enabled
        // state follows its clickable state.
        setButtonStatus();
        mApplyTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    private void initCancelTextView() {
        // Cancel only posts a hide; hideWaitView then restores the views, marks the intent and
        // tells the activity to cancel its result.
        mCancelTextView.setOnClickListener(v -> {
            postToHideWaitView();
        });
        // Must follow setOnClickListener for the same reason as the apply text; showWaitView makes
        // this view clickable.
        mCancelTextView.setClickable(false);
    }

    private void initOriginalImageCheckBox() {
        if (mIsNeedShowFullSize) {
            if (mOriginOptionView != null && mOriginalImageCheckBox != null) {
                mOriginOptionView.setVisibility(View.VISIBLE);
                // The click pushes the checkbox state into mSelectionManager, which must be set
                // before the user can tap.
                mOriginalImageCheckBox.setOnClickListener(v -> {
                    mSelectionManager.setCheckedFullSize(mOriginalImageCheckBox.isChecked());
                });
            }
        } else if (mOriginOptionView != null) {
            mOriginOptionView.setVisibility(View.GONE);
        }
        JsonObject jsonObject = new JsonObject();
        // Reports whether the original-image option is shown, as 1 when shown and 0 when hidden.
        jsonObject.addProperty("status", mIsNeedShowFullSize ? 1 : 0);
        ReportToBigDataUtils.report(670, jsonObject.toString());
    }

    public void setSelectionManager(MutiMediaSetSelectionManager manager) {
        mSelectionManager = manager;
    }

    public MutiMediaSetSelectionManager getSelectionManager() {
        return mSelectionManager;
    }

    /**
     * Returns an empty list instead of querying the adapter when it has not been created yet.
     */
    public ArrayList<Path> getSelectedItems() {
        if (mRecyclerAdapter == null) {
            GalleryLog.debug(TAG, "getSelectedItems : mRecyclerAdapter is null");
            return new ArrayList<>(0);
        }
        return mRecyclerAdapter.getSelectedItems();
    }

    /**
     * getHeight
     *
     * @return {@link Integer}
     */
    public int getHeight() {
        return mSelectDockBarViewRoot.getHeight();
    }

    /**
     * Only a MediaItem is accepted; the method returns false for other objects or when the adapter
     * is missing, and true after the bar has been updated.
     */
    public boolean onSelectionChange(MediaObject mediaObject, boolean isSelected) {
        if (mediaObject instanceof MediaItem) {
            if (mRecyclerAdapter == null) {
                GalleryLog.debug(TAG, "onSelectionChange : mRecyclerAdapter is null");
                return false;
            }
            mRecyclerAdapter.onSelectionChange((MediaItem)mediaObject, isSelected);
            // The count is read after the adapter has applied the change, so it already includes
            // or excludes this item.
            int count = mRecyclerAdapter.getItemCount();
            updateSelectedNumberText(count, mAvailableSelectNumber);
            if (mApplyTextView != null) {
                // The button is enabled once the count reaches the minimum: with a minimum of 2,
                // one item leaves it at alpha 0.3 and unclickable, and two items enable it at
                // alpha 1.
                if (count >= mMinSelectNumber) {
                    mApplyTextView.setClickable(true);
                    setButtonStatus();
                    mApplyTextView.setAlpha(1);
                } else {
                    mApplyTextView.setClickable(false);
                    setButtonStatus();
                    mApplyTextView.setAlpha(TEXTVIEW_DISABLE_ALPHA);
                }
            }
            // Scrolls only when the list grew, for example from 3 to 4 items it scrolls to index
            // 3, while a drop from 4 to 3 leaves the scroll position alone.
            if (count > mLastCount && count > 0) {
                if (mSelectMediaView != null) {
                    mSelectMediaView.smoothScrollToPosition(count - 1);
                }
            }
            mLastCount =  count;
        } else {
            GalleryLog.error(TAG, "mediaObject is not instanceof MediaItem");
            return false;
        }
        return true;
    }

    /**
     * The toast is raised above the bar by its current height plus a padding dimension; only the
     * combined-model case also sends a report event.
     */
    public void onSelectionLimitExceed(boolean isCombinedModel) {
        if (isCombinedModel) {
            ContextedUtils.showCustomLocationToastQuickly(mActivity, R.string.mix_selection_tips,
                    Toast.LENGTH_LONG, mSelectDockBarViewRoot.getHeight() + mActivity.getResources()
                            .getDimensionPixelSize(R.dimen
                                    .toast_upon_select_dock_bar_padding_sixteen));
            ReportToBigDataUtils.report(676);
        } else {
            ContextedUtils.showCustomLocationToastQuickly(mActivity,
                    R.string.selected_material_reach_limit, Toast.LENGTH_LONG,
                    mSelectDockBarViewRoot.getHeight()
                    + mActivity.getResources().getDimensionPixelSize(R.dimen
                            .toast_upon_select_dock_bar_padding_sixteen));
        }
    }

    @Override
    public void toggle(Path itemPath) {
        // Toggles before setSelectionManager has been called are dropped with a log line.
        if (mSelectionManager == null) {
            GalleryLog.debug(TAG, "toggle : mPage is null");
            return;
        }
        mSelectionManager.toggle(itemPath);
    }

    /**
     * postToShowWaitView
     */
    public void postToShowWaitView() {
        // Clearing both pending messages lets the latest request win; the show is delayed by 500
        // ms, so a hide posted within that time cancels it and a short operation never flashes the
        // indicator.
        Message msg = Message.obtain();
        msg.what = 1;
        mMainHandler.removeMessages(1);
        mMainHandler.removeMessages(2);
        mMainHandler.sendMessageDelayed(msg, 500);
    }

    /**
     * postToHideWaitView
     */
    public void postToHideWaitView() {
        // The hide is sent with no delay and also drops any show that is still waiting.
        Message msg = Message.obtain();
        msg.what = 2;
        mMainHandler.removeMessages(2);
        mMainHandler.removeMessages(1);
        mMainHandler.sendMessage(msg);
    }

    public void showWaitView() {
        GalleryLog.debug(TAG, "showWaitView : mIsShowWaitView = " + mIsShowWaitView);
        if (mIsShowWaitView) {
            return;
        }
        // The progress view is looked up again on each show and kept so hideWaitView can hide it.
        mWaitDialog = mSelectDockBarViewRoot.findViewById(R.id.index_building_progress);
        if (mWaitDialog != null) {
            mWaitDialog.setVisibility(View.VISIBLE);
        }
        if (mSelectedNumberText != null) {
            mSelectedNumberText.setVisibility(View.GONE);
        }
        if (mCancelTextView != null) {
            mCancelTextView.setVisibility(View.VISIBLE);
            mCancelTextView.setClickable(true);
        }
        if (mApplyTextView != null) {
            mApplyTextView.setClickable(false);
            setButtonStatus();
            mApplyTextView.setAlpha(TEXTVIEW_DISABLE_ALPHA);
        }
        // The adapter's waiting flag is changed and then the whole list is redrawn so every item
        // reflects the new mode.
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.setWaitingFlag(true);
            mRecyclerAdapter.notifyDataSetChanged();
        }
        if (mActivity instanceof BaseSelectActivity) {
            ((BaseSelectActivity) mActivity).notifyFragmentShowWaitingView();
        }
        mIsShowWaitView = true;
    }

    /**
     * Hide Progress Dialog
     */
    public void hideWaitView() {
        GalleryLog.debug(TAG, "hideWaitView : mIsShowWaitView = " + mIsShowWaitView);
        if (!mIsShowWaitView) {
            return;
        }
        if (mActivity == null) {
            return;
        }
        // The activity's own intent is marked with is_cancel_video_edit before the views are
        // restored and cancelSetResult is called.
        Intent intent = mActivity.getIntent();
        if (intent != null) {
            intent.putExtra("is_cancel_video_edit", true);
        }
        if (mWaitDialog != null) {
            mWaitDialog.setVisibility(View.GONE);
        }
        if (mSelectedNumberText != null) {
            mSelectedNumberText.setVisibility(View.VISIBLE);
        }
        if (mCancelTextView != null) {
            mCancelTextView.setVisibility(View.GONE);
            mCancelTextView.setClickable(false);
        }
        if (mApplyTextView != null) {
            // The apply text is re-enabled here without checking the minimum count.
            mApplyTextView.setClickable(true);
            setButtonStatus();
            mApplyTextView.setAlpha(1);
        }
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.setWaitingFlag(false);
            mRecyclerAdapter.notifyDataSetChanged();
        }
        if (mActivity instanceof BaseSelectActivity) {
            ((BaseSelectActivity) mActivity).cancelSetResult();
        }
        mIsShowWaitView = false;
    }

    /**
     * onSizeChanged
     *
     * @param dockHeight {@link Integer}
     */
    public void onSizeChanged(int dockHeight) {
        // Passes the current picked paths to the model, which reports paths to drop through
        // onResult.
        mSelectDockBarModel.onSizeChanged(dockHeight, getSelectedItems());
    }

    public void onDestroy() {
        // Removes pending show and hide messages so neither runs against views after destruction.
        mMainHandler.removeCallbacksAndMessages(null);
        if (mSelectDockBarModel != null) {
            mSelectDockBarModel.destroy();
        }
    }

    /**
     * set origin check image checked status
     *
     * @param isCheck true means checked,false unchecked
     */
    public void setIsCheckedFullSize(boolean isCheck) {
        // Keeps the checkbox and the selection manager in step; the manager must already be set.
        if (mOriginalImageCheckBox != null) {
            mOriginalImageCheckBox.setChecked(isCheck);
        }
        mSelectionManager.setCheckedFullSize(isCheck);
    }

    /**
     * Judge if checked the origin image
     *
     * @return true means checked
     */
    public boolean isCheckedFullSize() {
        // Returns false whenever the original-image option is hidden, whatever the checkbox holds.
        if (mIsNeedShowFullSize) {
            return mOriginalImageCheckBox.isChecked();
        }
        return false;
    }

    @Override
    public void onResult(List<Path> unSelectedItems) {
        if (ListUtil.isEmpty(unSelectedItems)) {
            GalleryLog.debug(TAG, "onResult : unSelectedItems = " + unSelectedItems);
            return;
        }
        for (Path item : unSelectedItems) {
            toggle(item);
        }
    }

    private void updateSelectedNumberText(int selectedNumber, int availableSelectNumber) {
        if (mSelectedNumberText != null) {
            // When unlimited, the counter shows just the count, such as 4; otherwise it shows the
            // fraction string with count and capacity, such as 4 and 6.
            if (availableSelectNumber == Integer.MAX_VALUE) {
                mSelectedNumberText.setText(String.valueOf(selectedNumber));
            } else {
                mSelectedNumberText.setText(mActivity.getString(R.string.fraction,
                        selectedNumber, availableSelectNumber));
            }
        } else {
            GalleryLog.debug(TAG, "updateSelectedNumberText : mSelectedNumberText is null");
        }
    }

    /**
     * Item spacing in the dock list. With a first divider of 16 and an item divider of 8, item 0
     * gets 16 on both sides and each later item gets -8 on its leading side and 16 on its trailing
     * side, so neighbours end up 8 apart. The leading side is left in LTR and right in RTL.
     */
    private static class SelectSlotItemDecoration extends RecyclerView.ItemDecoration {
        private final int mFirstItemDividerSize;
        private final int mItemDividerSize;

        SelectSlotItemDecoration(Context context) {
            mFirstItemDividerSize = context.getResources().getDimensionPixelSize(
                    R.dimen.material_select_recyclerview_first_item_divider);
            mItemDividerSize = context.getResources().getDimensionPixelSize(
                    R.dimen.recyclerview_item_divider);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                RecyclerView.State state) {
            // Null arguments only log, leaving the offsets unchanged.
            if (outRect == null || parent == null || view == null) {
                GalleryLog.error(TAG, "input is null, outRect = " + outRect + ", parent = " + parent
                        + ", view = " + view);
                return;
            }
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = mFirstItemDividerSize;
                outRect.right = mFirstItemDividerSize;
            } else if (GalleryUtils.isLayoutRTL()) {
                outRect.right = -mFirstItemDividerSize + mItemDividerSize;
                outRect.left = mFirstItemDividerSize;
            } else {
                outRect.left = -mFirstItemDividerSize + mItemDividerSize;
                outRect.right = mFirstItemDividerSize;
            }
        }
    }

    /**
     * The delegate reads clickable at query time, so accessibility services see the button as
     * enabled exactly when it is clickable; each call replaces the previous delegate.
     */
    private void setButtonStatus() {
        mApplyTextView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                    AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info == null) {
                    return;
                }
                info.setClassName(Button.class.getName());
                info.setEnabled(info.isClickable());
            }
        });
    }

    /**
     * Under a font scale at its limit, the button gets a top margin and a wider width, but only if
     * its layout params are RelativeLayout params; otherwise it gets a fixed width. The background
     * follows the dark-background check, and the text is set to white and centred.
     */
    private void setTextViewStyleForMeetime() {
        if (mApplyTextView == null) {
            GalleryLog.debug(TAG, "mApplyTextView is null");
            return;
        }
        if (FontScaleUtils.isScaleHitLimit(mActivity)) {
            ViewGroup.LayoutParams layoutParams = mApplyTextView.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeLayout =
                        (RelativeLayout.LayoutParams)layoutParams;
                relativeLayout.topMargin = UIUtils.getDimen(mActivity, R.dimen.margin_14dp);
                relativeLayout.width = UIUtils.getDimen(mActivity, R.dimen.btn_width_meetime_bigfont);
                mApplyTextView.setLayoutParams(relativeLayout);
            }
        } else {
            mApplyTextView.setWidth(UIUtils.getDimen(mActivity, R.dimen.btn_width_meetime));
        }
        if (UIUtils.isAlbumDarkBackground(mActivity)) {
            mApplyTextView.setBackground(mActivity.getDrawable(R.drawable.selector_btn_meetime_dark));
        } else {
            mApplyTextView.setBackground(mActivity.getDrawable(R.drawable.selector_btn_meetime));
        }
        mApplyTextView.setTextColor(mActivity.getColor(R.color.white));
        mApplyTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    }
}
