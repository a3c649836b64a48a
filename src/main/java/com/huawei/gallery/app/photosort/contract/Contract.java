/*
 * Declares the two sides of the sort feature: a view that shows and dismisses the sort dialog, and
 * a presenter told about each selection.
 */
package com.huawei.gallery.app.photosort.contract;

import android.util.Pair;

import com.huawei.gallery.contracts.ActionContract;

public interface Contract {
    interface PhotoSortActionView extends ActionContract.View {
        void showSortDialog(int currentSortType);

        void dismissSortDialog();
    }

    interface PhotoSortFeaturePresenter {
        void onSortTypeChanged(Pair<Integer, Integer> lastSelectedInfo, int selectedIndex, boolean isBackToDefault);
    }
}
