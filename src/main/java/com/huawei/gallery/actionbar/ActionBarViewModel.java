/*
 * Stores the action bar mode in LiveData as a pair of previous and current Mode, starting with
 * Mode(0) in both slots, so each observer sees the old and new mode together.
 */
package com.huawei.gallery.actionbar;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.huawei.gallery.actionbar.mode.Mode;

public class ActionBarViewModel extends ViewModel {

    private final MutableLiveData<Pair<Mode, Mode>> mMode = new MutableLiveData<>(new Pair<>(new Mode(0), new Mode(0)));

    public LiveData<Pair<Mode, Mode>> getModeLive() {
        return mMode;
    }

    public Mode getMode() {
        return mMode.getValue() == null ? new Mode(0) : mMode.getValue().second;
    }

    public void setMode(Mode mode) {
        // Current moves to first: with current A, setMode(B) posts (A, B). LiveData requires the
        // main thread here.
        mMode.setValue(new Pair<>(getMode(), mode));
    }
}
