package com.huawei.gallery.actionbar.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.MergeCardActionMode;
import com.huawei.gallery.util.ListSpinnerActionBar;
import com.huawei.photos.R;

import java.util.Locale;

/**
 * A TV variant of the merge-card action mode. It inflates its own header layout and shows a menu
 * tip only when the current menu has items. Spinner mode and count updates are overridden to do
 * nothing.
 */
public class TvMergeCardActionMode extends MergeCardActionMode {
    /**
     * False until setMenu runs; initViewItem reads it to decide whether the tip starts visible.
     */
    private boolean mHasMenu = false;

    private static final int MENU_ICON_UNICODE = 0xE891;

    @Override
    protected void initViewItem() {
        mMainView = (ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.tv_headview_state_merge_mode, null);
        mTitleView = (TextView) mMainView.findViewById(R.id.head_actionmode_title);
        TextView menuTips = (TextView) mMainView.findViewById(R.id.head_actionmode_tips);
        // The icon code point is turned into chars and put into the tips format string.
        // Locale.ROOT keeps the formatting independent of the device locale.
        menuTips.setText(String.format(Locale.ROOT, mActivity.getString(R.string.gallery_menu_tips),
                String.valueOf(Character.toChars(MENU_ICON_UNICODE))));
        menuTips.setVisibility(mHasMenu ? View.VISIBLE : View.GONE);
        mTitleView.setClickable(true);
        mChooseSpinner = (ListSpinnerActionBar) mMainView.findViewById(R.id.choose_spinner);
        updateSpinnerMode();
        mChooseSpinner.setOnItemSelectedListener(this);
        mChooseSpinner.setDelegate(mTextDelegate);
        String titleText = mTitleView.getText().toString();
        // The title text is read, its spinner width is computed, and the same text is set back
        // before the title is applied. The dropdown is made 200 wider than that width.
        int maxWidth = calculateSpinnerTextWidth(mTitleView);
        mTitleView.setText(titleText);
        setTitleInternal();
        mChooseSpinner.setDropDownWidth(maxWidth +  200);
    }

    @Override
    public void setMenu(int actionMode, Action... menu) {
        super.setMenu(actionMode, menu);
        // Updates the tip at once if the header is already inflated; otherwise initViewItem
        // applies mHasMenu later.
        mHasMenu = (menu.length > 0);
        if (mMainView != null) {
            TextView menuTips = (TextView) mMainView.findViewById(R.id.head_actionmode_tips);
            if (menuTips != null) {
                menuTips.setVisibility(mHasMenu ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Empty, so the updateSpinnerMode call in initViewItem and any other caller do nothing in this
     * mode.
     */
    @Override
    public void updateSpinnerMode() {
    }

    /**
     * Empty, so total and selected counts never reach the title in this mode.
     */
    @Override
    public void setCount(int total, int selected) {
    }
}
