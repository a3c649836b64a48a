/*
 * Holds navigation bar, action bar and foot bar state as observable LiveData, each with a getter
 * that falls back to a default when nothing is stored. Setters compare against the current value
 * and return early on equal ones, so observers are notified only on change. Writes use setValue,
 * so they must run on the main thread.
 */
package com.huawei.gallery.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.huawei.gallery.view.NavBarState;

public class SystemUiViewModel extends ViewModel {

    private final MutableLiveData<NavBarState> mNavBarState = new MutableLiveData<>(NavBarState.INVALID);

    private final MutableLiveData<ViewState> mActionBar = new MutableLiveData<>();

    private final MutableLiveData<ViewState> mFootBar = new MutableLiveData<>();

    public LiveData<NavBarState> getNavBarStateLive() {
        return mNavBarState;
    }

    public void setNavBarState(NavBarState state) {
        // Null is ignored, so after starting at INVALID the nav bar value is never null.
        if (state == null) {
            return;
        }
        if (state.equals(mNavBarState.getValue())) {
            return;
        }
        mNavBarState.setValue(state);
    }

    public NavBarState getNavBarState() {
        return mNavBarState.getValue() != null ? mNavBarState.getValue() : NavBarState.INVALID;
    }

    public MutableLiveData<ViewState> getActionBarLive() {
        return mActionBar;
    }

    public void setActionBar(ViewState state) {
        // When nothing is stored, the comparison runs against the ViewState(-1, -1, 0) fallback,
        // so a state equal to it leaves the LiveData unset.
        if (getActionBar().equals(state)) {
            return;
        }

        mActionBar.setValue(state);
    }

    public ViewState getActionBar() {
        return mActionBar.getValue() == null ? new ViewState(-1, -1, 0)
                : mActionBar.getValue();
    }

    public MutableLiveData<ViewState> getFootBarLive() {
        return mFootBar;
    }

    public void setFootBar(ViewState state) {
        if (getFootBar().equals(state)) {
            return;
        }

        mFootBar.setValue(state);
    }

    public ViewState getFootBar() {
        return mFootBar.getValue() == null ? new ViewState(-1, -1, 0)
                : mFootBar.getValue();
    }
}
