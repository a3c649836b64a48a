/*
 * Creates CollagesViewModel instances for ViewModelProvider and hands each one the thread pool and
 * data manager given here; null arguments leave the fields null.
 */
package com.huawei.photos.feature.collages;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.util.ThreadPool;

public class CollagesViewModelFactory implements ViewModelProvider.Factory {
    private ThreadPool mThreadPool;
    private DataManager mDataManager;

    public CollagesViewModelFactory(ThreadPool threadPool, DataManager dataManager) {
        if (threadPool != null) {
            mThreadPool = threadPool;
        }
        if (dataManager != null) {
            mDataManager = dataManager;
        }
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // True for CollagesViewModel or any of its supertypes, such as ViewModel itself; any other
        // class throws.
        if (modelClass.isAssignableFrom(CollagesViewModel.class)) {
            return (T) new CollagesViewModel(mThreadPool, mDataManager);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
