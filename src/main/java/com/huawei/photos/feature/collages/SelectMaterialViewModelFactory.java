/*
 * Builds SelectMaterialViewModel with the ThreadPool and DataManager given here, for use with a
 * ViewModelProvider. A null argument is passed on as null.
 */
package com.huawei.photos.feature.collages;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.util.ThreadPool;

public class SelectMaterialViewModelFactory implements ViewModelProvider.Factory {

    private ThreadPool mThreadPool;

    private DataManager mDataManager;

    public SelectMaterialViewModelFactory(ThreadPool threadPool, DataManager dataManager) {
        if (threadPool != null) {
            mThreadPool = threadPool;
        }
        if (dataManager != null) {
            mDataManager = dataManager;
        }
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Accepts SelectMaterialViewModel or any supertype of it, which makes the unchecked cast
        // hold; any other class throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(SelectMaterialViewModel.class)) {
            return (T) new SelectMaterialViewModel(mThreadPool, mDataManager);
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
