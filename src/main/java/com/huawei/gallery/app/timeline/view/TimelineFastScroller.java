/*
 * Base fast scroller for timeline views. It forwards label show, move and hide calls to an
 * optional TimeAxisLabels and allows the scrollbar only when there are enough photos. When built
 * with a FragmentActivity, it also follows the top and bottom gaps published in
 * LeftBlankViewModel. Subclasses supply the offset-to-position mapping by filling the shared
 * mPositionOffset pair. removeContact tears this down and detaches the scroller from its activity.
 */
package com.huawei.gallery.app.timeline.view;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.gallery.app.timebucket.TimeAxisLabels;
import com.huawei.gallery.app.timebucket.normal.SearchView;
import com.huawei.gallery.view.ui.fastscroller.BaseFastScroller;
import com.huawei.gallery.view.ui.fastscroller.FastScrollerInfoListener;
import com.huawei.gallery.viewmodel.LeftBlankViewModel;
import com.huawei.huava.model.MutablePair;

public abstract class TimelineFastScroller extends BaseFastScroller {
    private TimeAxisLabels mTimeAxisLabels;
    private FragmentActivity mFragmentActivity;
    /**
     * Kept as fields so the same instances can later be passed to removeObserver. A fresh method
     * reference would be a different object and would not match.
     */
    private final Observer<Integer> mTopGapObserver = this::updateTopGap;
    private final Observer<Integer> mBottomGapObserver = this::updateBottomGap;
    /**
     * Reused result holder that subclasses overwrite and return from getPositionOffset.
     */
    protected final MutablePair<Integer, Integer> mPositionOffset = new MutablePair<>(0, 0);

    public TimelineFastScroller(Context context, RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager,
            FastScrollerInfoListener listener, int trackWidth, int trackMarginEnd) {
        super(context, recyclerView, layoutManager, listener, trackWidth, trackMarginEnd);

        // Only a FragmentActivity can provide the view model and act as lifecycle owner. With any
        // other context, gap updates are never observed.
        if (context instanceof FragmentActivity) {
            mFragmentActivity = (FragmentActivity) context;
            leftBlankViewModelObserve();
        }
    }

    private void leftBlankViewModelObserve() {
        LeftBlankViewModel leftBlankViewModel =
                ViewModelProviders.of(mFragmentActivity).get(LeftBlankViewModel.class);
        // Observed with the activity as lifecycle owner, so delivery also stops when the activity
        // is destroyed.
        leftBlankViewModel.getTopLive().observe(mFragmentActivity, mTopGapObserver);
        leftBlankViewModel.getBottomLive().observe(mFragmentActivity, mBottomGapObserver);
    }

    @Override
    public void onConfigurationChanged() {
        // This scroller's own observers are dropped before they are registered again.
        if (mFragmentActivity != null) {
            releaseLeftBlankViewModelObserve();
            leftBlankViewModelObserve();
        }
        super.onConfigurationChanged();
    }

    public void setTimeAxisLabels(TimeAxisLabels timeAxisLabels) {
        mTimeAxisLabels = timeAxisLabels;
    }

    /**
     * This and the two label methods below do nothing while no TimeAxisLabels is set, for example
     * after removeContact.
     */
    @Override
    protected void showAnimate(Context context) {
        if (mTimeAxisLabels != null) {
            mTimeAxisLabels.showAnimate(context);
        }
    }

    @Override
    protected void updateDynamicYOffset(Context context, int dynamicYOffset) {
        if (mTimeAxisLabels != null) {
            mTimeAxisLabels.updateDynamicYOffset(context, dynamicYOffset);
        }
    }

    @Override
    protected void hideTimeLabels(Context context) {
        if (mTimeAxisLabels != null) {
            mTimeAxisLabels.hideTimeLabels();
        }
    }

    @Override
    protected boolean canShowScrollbar() {
        // Scrollbar visibility here depends only on the base class photo-count check.
        return isEnoughPhotoCount();
    }

    /**
     * The order matters. Observers are removed while the activity reference is still set, and the
     * activity is cleared last. Clearing it first would make releaseLeftBlankViewModelObserve
     * return early and leave both observers registered.
     */
    public void removeContact(SearchView searchView) {
        cancelHideBySwitch();
        unregister(searchView);
        setTimeAxisLabels(null);
        setOnFastScrollListener(null);
        setScrollStateListener(null);
        releaseLeftBlankViewModelObserve();
        onDestroy();
        mFragmentActivity = null;
    }

    private void releaseLeftBlankViewModelObserve() {
        // There is nothing to remove when no activity was given or after removeContact.
        if (mFragmentActivity == null) {
            return;
        }
        LeftBlankViewModel leftBlankViewModel =
                ViewModelProviders.of(mFragmentActivity).get(LeftBlankViewModel.class);
        leftBlankViewModel.getTopLive().removeObserver(mTopGapObserver);
        leftBlankViewModel.getBottomLive().removeObserver(mBottomGapObserver);
    }
}
