/*
 * Keeps a list of tab records in the same order as the tabs in a sub-tab widget and serves their
 * fragments as view-pager pages, so one index is both the tab index and the page position. Each
 * tab carries its record as its tag. Selecting a tab calls onSubTabSelected, which finds that
 * record by identity and moves the pager. Swiping the pager calls onPageSelected and
 * onPageScrolled, which update the widget's selection and indicator offset. Each add, remove or
 * replace calls notifyDataSetChanged so the pager re-reads count and items.
 */
package com.huawei.gallery.actionbar;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.uikit.hwsubtab.widget.HwSubTab;
import com.huawei.uikit.hwsubtab.widget.HwSubTabListener;
import com.huawei.uikit.hwsubtab.widget.HwSubTabWidget;
import com.huawei.uikit.hwviewpager.widget.HwFragmentPagerAdapter;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;

import java.util.ArrayList;

public class HwSubTabFragmentHwPagerAdapter extends HwFragmentPagerAdapter implements HwSubTabListener, HwViewPager.OnPageChangeListener {
    private static final int INIT_TAB_COUNT = 2;
    private static final String TAG = LogTags.getAppTag("HwSubTabFragmentHwPagerAdapter");
    /**
     * Two is only the starting capacity; the list grows as tabs are added.
     */
    private final ArrayList<SubTabInfo> mSubTabs = new ArrayList<>(INIT_TAB_COUNT);
    private final HwSubTabWidget mSubTabWidget;
    private final HwViewPager mViewPager;

    /**
     * Ties one tab to its page fragment and arguments bundle; setItem can swap the fragment while
     * the bundle stays.
     */
    private static final class SubTabInfo {
        private final Bundle mBundle;
        private Fragment mFragment;

        SubTabInfo(Fragment fragment, Bundle mBundle) {
            this.mFragment = fragment;
            this.mBundle = mBundle;
        }

        public void setFragmentItem(Fragment fragment) {
            this.mFragment = fragment;
        }

        public Bundle getBundle() {
            return this.mBundle;
        }
    }

    /**
     * Binding to the pager here means the pager queries this adapter at once, when getCount() is
     * still 0.
     */
    public HwSubTabFragmentHwPagerAdapter(FragmentActivity mActivity, HwViewPager mViewPager, HwSubTabWidget mSubTabWidget) {
        super(mActivity.getSupportFragmentManager());
        this.mSubTabWidget = mSubTabWidget;
        this.mViewPager = mViewPager;
        mViewPager.setAdapter(this);
        mViewPager.addOnPageChangeListener(this);
    }

    public HwSubTabFragmentHwPagerAdapter(FragmentManager fm, HwViewPager viewPager, HwSubTabWidget actionBar) {
        super(fm);
        this.mSubTabWidget = actionBar;
        this.mViewPager = viewPager;
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(this);
    }

    public void addSubTab(HwSubTab subTab, Fragment fragment, Bundle bundle, boolean forceAdd) {
        if (subTab == null || fragment == null) {
            GalleryLog.warning(TAG, "Parameter subTab and fragment of method add SubTab should not be null.");
            return;
        }
        // Arguments are set only on a fragment that is neither added nor detached; otherwise its
        // existing arguments stay, though the bundle is still recorded.
        if (!fragment.isAdded() && !fragment.isDetached()) {
            fragment.setArguments(bundle);
        }
        SubTabInfo subTabInfo = new SubTabInfo(fragment, bundle);
        subTab.setTag(subTabInfo);
        // A tab that already has a callback keeps it and will not drive the pager through this
        // adapter.
        if (subTab.getCallback() == null) {
            subTab.setSubTabListener(this);
        }
        // Appending to the list and to the widget in the same call keeps their indexes aligned.
        this.mSubTabs.add(subTabInfo);
        this.mSubTabWidget.addSubTab(subTab, forceAdd);
        notifyDataSetChanged();
    }

    public void addSubTab(HwSubTab subTab, int position, Fragment fragment, Bundle bundle, boolean forceAdd) {
        if (subTab == null || fragment == null) {
            GalleryLog.warning(TAG, "Parameter subTab and fragment of method add SubTab should not be null.");
            return;
        }
        if (!fragment.isAdded() && !fragment.isDetached()) {
            fragment.setArguments(bundle);
        }
        SubTabInfo subTabInfo = new SubTabInfo(fragment, bundle);
        subTab.setTag(subTabInfo);
        if (subTab.getCallback() == null) {
            subTab.setSubTabListener(this);
        }
        // ArrayList insertion needs 0 <= position <= size and shifts later records up by one.
        this.mSubTabs.add(position, subTabInfo);
        this.mSubTabWidget.addSubTab(subTab, position, forceAdd);
        notifyDataSetChanged();
        // Indexes shift after an insert, so the pager is re-pointed: with the selected tab at 1,
        // inserting at 0 moves it to 2 and the pager goes to page 2.
        if (!(forceAdd || this.mSubTabWidget.getSelectedSubTab() == null)) {
            setCurrentItem(this.mSubTabWidget.getSelectedSubTab());
        }
    }

    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Returns null for any position outside the list, including on an empty adapter.
        if (position >= 0 && position < this.mSubTabs.size()) {
            fragment = this.mSubTabs.get(position).mFragment;
        }
        return fragment;
    }

    public void removeAllSubTabs() {
        this.mSubTabs.clear();
        this.mSubTabWidget.removeAllSubTabs();
        notifyDataSetChanged();
    }

    public void setItem(Fragment fragment, int position) {
        if (position >= 0 && position < this.mSubTabs.size()) {
            this.mSubTabs.get(position).setFragmentItem(fragment);
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return this.mSubTabs.size();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.mSubTabWidget.setSubTabScrollingOffsets(position, positionOffset);
    }

    public void onPageSelected(int position) {
        this.mSubTabWidget.setSubTabSelected(position);
    }

    public void onPageScrollStateChanged(int state) {
    }

    private void setCurrentItem(HwSubTab tab) {
        Object object = tab.getTag();
        if (object instanceof SubTabInfo) {
            SubTabInfo info = (SubTabInfo) object;
            for (int i = 0; i < this.mSubTabs.size(); i++) {
                // Identity match, so only a record created by this adapter is found; an unknown
                // tag leaves the pager where it is.
                if (this.mSubTabs.get(i) == info) {
                    GalleryLog.debug(TAG, "setCurrentItem: i is " + i);
                    // Refreshes the pager's view of the list before moving, so a just-inserted
                    // page is counted.
                    notifyDataSetChanged();
                    this.mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    public void onSubTabSelected(HwSubTab tab, FragmentTransaction ft) {
        setCurrentItem(tab);
    }

    public void onSubTabUnselected(HwSubTab tab, FragmentTransaction ft) {
    }

    public void onSubTabReselected(HwSubTab tab, FragmentTransaction ft) {
    }
}
