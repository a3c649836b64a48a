/*
 * Holds observable top and bottom integers, read back as plain ints with 0 for an unset value.
 * Setters skip equal values, so observers fire only on real changes.
 */
package com.huawei.gallery.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class LeftBlankViewModel extends ViewModel {

    private MutableLiveData<Integer> mTop = new MutableLiveData<>();

    private MutableLiveData<Integer> mBottom = new MutableLiveData<>();

    public LiveData<Integer> getTopLive() {
        return mTop;
    }

    public LiveData<Integer> getBottomLive() {
        return mBottom;
    }

    public int getTop() {
        return mTop.getValue() == null ? 0 : mTop.getValue();
    }

    public void setTop(int top) {
        // An unset value reads as 0, so calling setTop(0) first leaves mTop unset and notifies no
        // observer.
        if (getTop() == top) {
            return;
        }
        mTop.setValue(top);
    }

    public int getBottom() {
        return mBottom.getValue() == null ? 0 : mBottom.getValue();
    }

    public void setBottom(int bottom) {
        if (getBottom() == bottom) {
            return;
        }
        mBottom.setValue(bottom);
    }
}
