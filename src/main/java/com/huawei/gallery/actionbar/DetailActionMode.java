/*
 * Keeps the photo's time, place and visibility flags in fields, and each setter re-applies all of
 * them through updateTitleViews. That method does nothing until the head view is inflated, so
 * values set earlier still appear once showHeadView runs. The extra-button getters inflate the
 * head view on demand, so plug-ins can fetch their buttons before the mode is shown.
 */
package com.huawei.gallery.actionbar;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.gallery.actionbar.view.SimpleActionItem;
import com.huawei.gallery.app.plugin.PhotoExtraButton;
import com.huawei.photos.R;

/**
 * The head bar of the photo browser: back action, the photo's time and place as title, and the
 * extra buttons that photo plug-ins fill (live photo, burst, 3D, ...), beside the right action.
 */
public class DetailActionMode extends AbstractTitleMode {

    private TextView mTimeView;
    private TextView mLocationView;
    private LinearLayout mTitleContainer;
    private PhotoExtraButton mExtraButton;
    private PhotoExtraButton mExtraButton1;
    private PhotoExtraButton mExtraButton2;
    private PhotoExtraButton mExtraButton4;
    private PhotoExtraButton mFovModeButton;
    /**
     * Null input is stored as "", so updateTitleViews and the getters never see null here.
     */
    private String mTimeString = "";
    private String mLocationString = "";
    private boolean mIsHeadIconVisible = true;
    private boolean mIsRightActionHidden = false;
    private boolean mIsPort = true;

    @Override
    protected void initViewItem() {
        // Inflated with a null parent; the base mode's showHeadView puts mMainView into the
        // container.
        mMainView = (android.view.ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.headview_state_detail_mode,
                null);
        mLeftActionItem = mMainView.findViewById(R.id.head_actionmode_left_action);
        mRightActionItem = mMainView.findViewById(R.id.head_actionmode_right_action);
        mMiddleActionItem = mMainView.findViewById(R.id.head_actionmode_middle_action);
        // All three action items report clicks to this mode, which must therefore be their click
        // listener.
        for (SimpleActionItem item : new SimpleActionItem[] {mLeftActionItem, mRightActionItem, mMiddleActionItem}) {
            item.setOnClickListener(this);
        }
        mTitleContainer = mMainView.findViewById(R.id.head_detail_title_container);
        mTimeView = mMainView.findViewById(R.id.head_detail_time);
        mLocationView = mMainView.findViewById(R.id.head_detail_location);
        mExtraButton = mMainView.findViewById(R.id.plugin_button);
        mExtraButton1 = mMainView.findViewById(R.id.plugin_button1);
        mExtraButton2 = mMainView.findViewById(R.id.plugin_button2);
        mExtraButton4 = mMainView.findViewById(R.id.plugin_button4);
        mFovModeButton = mMainView.findViewById(R.id.get_twice_button);
    }

    @Override
    protected void showHeadView() {
        super.showHeadView();
        // Runs after the base has shown the head view, so stored time, place and flags reach
        // freshly inflated views.
        updateTitleViews();
    }

    private void ensureViews() {
        // Depends on mActivity, which initContainer sets; before that, the getters below return
        // null.
        if (mMainView == null && mActivity != null) {
            initViewItem();
        }
    }

    private void updateTitleViews() {
        // Before inflation there is nothing to update; the values wait in the fields.
        if (mTimeView == null) {
            return;
        }
        mTimeView.setText(mTimeString);
        mLocationView.setText(mLocationString);
        // An empty place uses GONE so the time takes the whole title area instead of leaving a
        // blank line.
        mLocationView.setVisibility(TextUtils.isEmpty(mLocationString) ? View.GONE : View.VISIBLE);
        // Portrait puts the place under the time, landscape beside it.
        mTitleContainer.setOrientation(mIsPort ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        // One flag drives both the title container and the right action, so they show and hide
        // together.
        int iconVisibility = mIsHeadIconVisible ? View.VISIBLE : View.GONE;
        mTitleContainer.setVisibility(iconVisibility);
        if (mRightActionItem != null) {
            // INVISIBLE keeps the item's space when it is hidden or NONE. Otherwise it follows the
            // icon flag: for example, with head icons off it becomes GONE.
            mRightActionItem.setVisibility(mIsRightActionHidden || mRightAction == Action.NONE
                    ? View.INVISIBLE : iconVisibility);
        }
    }

    public void updateTime(String time) {
        mTimeString = time == null ? "" : time;
        updateTitleViews();
    }

    public void updateLocation(String location) {
        mLocationString = location == null ? "" : location;
        updateTitleViews();
    }

    public String getTimeString() {
        return mTimeString;
    }

    public String getLocationString() {
        return mLocationString;
    }

    public void onConfigurationChanged(boolean isPort) {
        mIsPort = isPort;
        updateTitleViews();
    }

    public void hideRightAction(boolean isHidden) {
        mIsRightActionHidden = isHidden;
        updateTitleViews();
    }

    public void setHeadIconVisible(boolean isVisible) {
        mIsHeadIconVisible = isVisible;
        updateTitleViews();
    }

    public boolean isHeadIconVisible() {
        return mIsHeadIconVisible;
    }

    /**
     * Shows or hides this head view. headIconVisible decides whether the title and the head
     * icons show while the bar is visible; animate fades the head view in.
     */
    public void setActionBarVisible(boolean isVisible, boolean animate, boolean headIconVisible) {
        // Stored even when mMainView is still null, so the next updateTitleViews applies it.
        mIsHeadIconVisible = headIconVisible;
        if (mMainView != null) {
            mMainView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            if (isVisible && animate) {
                // Starts the fade from transparent, reaching full opacity in 200 ms. The else
                // branch sets alpha 1 so a hide or a non-animated show is fully opaque.
                mMainView.setAlpha(0f);
                mMainView.animate().alpha(1f).setDuration(200).start();
            } else {
                mMainView.setAlpha(1f);
            }
        }
        updateTitleViews();
    }

    public PhotoExtraButton getExtraButton() {
        // Inflating here lets plug-ins obtain their buttons before show() has run.
        ensureViews();
        return mExtraButton;
    }

    public PhotoExtraButton getExtraButton1() {
        ensureViews();
        return mExtraButton1;
    }

    public PhotoExtraButton getExtraButton2() {
        ensureViews();
        return mExtraButton2;
    }

    public PhotoExtraButton getExtraButton4() {
        ensureViews();
        return mExtraButton4;
    }

    public PhotoExtraButton getFovModeButton() {
        ensureViews();
        return mFovModeButton;
    }

    @Override
    public int getMode() {
        return 7;
    }
}
