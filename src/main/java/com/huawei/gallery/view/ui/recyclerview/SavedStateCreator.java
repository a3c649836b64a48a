/*
 * Rebuilds IrregularLayoutManager.SavedState objects from a parcel and allocates typed arrays for
 * them, acting as the CREATOR that SavedState exposes.
 */
package com.huawei.gallery.view.ui.recyclerview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * create saved state.
 */
final class SavedStateCreator implements Parcelable.Creator<IrregularLayoutManager.SavedState> {
    @Override
    public IrregularLayoutManager.SavedState createFromParcel(Parcel parcel) {
        return new IrregularLayoutManager.SavedState(parcel);
    }

    @Override
    public IrregularLayoutManager.SavedState[] newArray(int size) {
        return new IrregularLayoutManager.SavedState[size];
    }
}
