/*
 * Drives a sub-tab strip and a view pager: the first show() call looks up both views, styles them
 * and builds a pager adapter that links tab and page selection, while later calls only toggle
 * visibility. addMenu() then feeds tabs and fragments into that adapter. setItemChecked() selects
 * a tab and refocuses it through a delayed main-thread message. dispatchKeyEvent() pulls focus
 * from the pager back to the selected tab on up or back keys. Page changes are reported to the
 * listener inherited from TabController, and setItemChecked(), addMenu() and hide() do nothing
 * until show() has created the widget.
 */
package com.huawei.gallery.actionbar;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.listener.TabOrientationChangeListener;
import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;
import com.huawei.uikit.hwsubtab.widget.HwSubTab;
import com.huawei.uikit.tv.hwsubtab.widget.HwSubTabWidget;
import com.huawei.uikit.tv.hwviewpager.widget.HwViewPager;

import java.util.Optional;

public class HwSubTabController extends TabController {
    private static final long MSG_DELAY = 30;
    private static final int MSG_REFOCUS = 501;
    private static final int PAGE_LIMIT = 3;
    private static final float TAB_ITEM_PADDING = 8.0f;
    static final String TAG = LogTags.getAppTag("HwSubTabController");
    /**
     * Runs on the main thread, so the refocus happens after the call that queued it has returned
     * and the new selection is in place.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            // Other message codes are not handled here, and a refocus arriving when no widget
            // exists is dropped.
            if (msg.what != HwSubTabController.MSG_REFOCUS || HwSubTabController.this.mSubTabWidget == null) {
                return false;
            }
            int index = HwSubTabController.this.mSubTabWidget.getSelectedSubTabPostion();
            // The selected index picks a child of the tab content view; if that index has no
            // child, the Optional skips the focus request.
            Optional.ofNullable(HwSubTabController.this.mSubTabWidget.getSubTabContentView().getChildAt(index)).ifPresent(view -> view.requestFocus());
            return false;
        }
    });
    /**
     * When true, the back and menu branches of dispatchKeyEvent defer to the superclass instead of
     * consuming the key.
     */
    private boolean isTvPhotoBrowserStatus = false;
    private HwSubTabFragmentHwPagerAdapter mSubTabFragmentPagerAdapter;
    HwSubTabWidget mSubTabWidget = null;
    private HwViewPager mViewPager = null;

    public HwSubTabController(Activity activity, ViewGroup contentStub) {
        super(activity, contentStub);
    }

    public void addOrientationChangeListener(TabOrientationChangeListener listener) {
    }

    public void setPhotoBrowserStatus(boolean isPhotoBrowser) {
        this.isTvPhotoBrowserStatus = isPhotoBrowser;
    }

    public void setItemChecked(int index) {
        GalleryLog.debug(TAG, "setItemChecked index = " + index);
        if (this.mSubTabWidget != null) {
            HwSubTab subTab = this.mSubTabWidget.getSubTabAt(index);
            if (subTab != null) {
                this.mSubTabWidget.selectSubTab(subTab);
                // Each call queues its own message, and every one refocuses whatever tab is
                // selected when it fires 30 ms later.
                this.mHandler.sendEmptyMessageDelayed(MSG_REFOCUS, MSG_DELAY);
            }
        }
    }

    public void addMenu(CharSequence title, Drawable icon, int type, Fragment fragment, Bundle bundle) {
        if (this.mSubTabWidget != null && this.mSubTabFragmentPagerAdapter != null) {
            // The type argument goes to the positional overload, so it becomes the insertion index
            // in both the tab list and the pager.
            this.mSubTabFragmentPagerAdapter.addSubTab(this.mSubTabWidget.newSubTab(title), type, fragment, bundle, false);
        }
    }

    public void focusSelectedTab(int currentItem) {
        GalleryLog.debug(TAG, "focusTab requestFocus position is " + currentItem);
        // Uses the caller's index rather than the widget's current selection.
        Optional.ofNullable(this.mSubTabWidget.getSubTabContentView().getChildAt(currentItem)).ifPresent(view -> view.requestFocus());
    }

    public void layoutTabLayout() {
    }

    public void updateAccessibilityFocusOrder() {
    }

    public void notifyDotMessage(int menuType, boolean isVisible) {
    }

    /**
     * dealtValue[0] receives whether a focus request succeeded; a true return means this
     * controller consumed the key.
     */
    public boolean dispatchKeyEvent(KeyEvent event, boolean keyDown, Boolean[] dealtValue) {
        if (event == null || dealtValue == null || dealtValue.length == 0) {
            GalleryLog.debug(TAG, "dispatchKeyEvent input args illegal");
            return false;
        } else if (this.mSubTabWidget == null) {
            GalleryLog.debug(TAG, "mSubTabWidget illegal");
            return false;
        } else {
            int index = this.mSubTabWidget.getSelectedSubTabPostion();
            // Focus is only redirected to the tab strip while the pager holds focus.
            if (this.mViewPager.hasFocus()) {
                View selectedTab = this.mSubTabWidget.getSubTabContentView().getChildAt(index);
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN && keyDown && selectedTab != null) {
                    GalleryLog.debug(TAG, "dispatchKeyEvent KEYCODE_DPAD_UP HwSubTabController consume position = " + index);
                    // An up key-down with keyDown set moves focus onto the selected tab and plays
                    // a sound effect.
                    dealtValue[0] = selectedTab.requestFocus();
                    selectedTab.playSoundEffect(2);
                    return true;
                } else if (event.getKeyCode() != 4 || event.getAction() != 0 || this.isTvPhotoBrowserStatus
                        || selectedTab == null) {
                    return super.dispatchKeyEvent(event, keyDown, dealtValue);
                } else {
                    // A back key-down (code 4, as the log names it) outside photo-browser mode
                    // only returns focus to the tab strip, so the key is not passed on.
                    GalleryLog.debug(TAG, "dispatchKeyEvent KEYCODE_BACK HwSubTabController consume position = " + index);
                    dealtValue[0] = selectedTab.requestFocus();
                    return true;
                }
            } else if (event.getKeyCode() != 82 || this.isTvPhotoBrowserStatus) {
                return super.dispatchKeyEvent(event, keyDown, dealtValue);
            } else {
                GalleryLog.debug(TAG, "dispatchKeyEvent KEYCODE_MENU HwSubTabController no need process");
                return true;
            }
        }
    }

    public View getView() {
        return this.mSubTabWidget;
    }

    public void show() {
        if (this.mContentStub != null) {
            if (this.mSubTabWidget != null) {
                this.mSubTabWidget.setVisibility(View.VISIBLE);
                return;
            }
            // The widget is looked up in the content stub, but the pager is looked up in the whole
            // activity.
            this.mSubTabWidget = (HwSubTabWidget) this.mContentStub.findViewById(R.id.hwsubtab_layout);
            this.mSubTabWidget.getSubTabViewContainer().setFadingMargin(0);
            // The 8 dp padding is converted to pixels for each side of the tab container.
            this.mSubTabWidget.getSubTabViewContainer().setPadding(UIUtils.dp2Px(this.mActivity, TAB_ITEM_PADDING), 0, UIUtils.dp2Px(this.mActivity, TAB_ITEM_PADDING), 0);
            this.mViewPager = (HwViewPager) this.mActivity.findViewById(R.id.hwsubtab_viewpager);
            // Keeps up to three pages on each side of the current one alive.
            this.mViewPager.setOffscreenPageLimit(PAGE_LIMIT);
            this.mSubTabWidget.setVisibility(View.VISIBLE);
            if (this.mActivity instanceof FragmentActivity) {
                // The adapter binds itself to the pager when it is built; if the activity is not a
                // FragmentActivity, the adapter stays null and addMenu() adds nothing.
                this.mSubTabFragmentPagerAdapter = new HwSubTabFragmentHwPagerAdapter((FragmentActivity) this.mActivity, this.mViewPager, this.mSubTabWidget) {
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        GalleryLog.debug(HwSubTabController.TAG, "onPageSelect index = " + position);
                        // Runs after the adapter has synced the widget's selection, then passes
                        // the page position to the listener.
                        if (HwSubTabController.this.mOnTabSelectedChangedListener != null) {
                            HwSubTabController.this.mOnTabSelectedChangedListener.onTabItemSelected(position);
                        }
                    }
                };
            } else {
                GalleryLog.debug(TAG, "show : mActivity is not instanceof FragmentActivity.");
            }
        }
    }

    public void hide() {
        if (this.mSubTabWidget != null) {
            this.mSubTabWidget.setVisibility(View.GONE);
        }
    }
}
