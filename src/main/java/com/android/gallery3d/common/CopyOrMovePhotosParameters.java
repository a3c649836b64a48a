package com.android.gallery3d.common;

import android.app.Activity;
import android.content.Intent;

import com.android.gallery3d.ui.MenuExecutor;

/**
 * What copying or moving picked photos into an album needs: the screen, the executor that runs the
 * paste, its listener and the picker's result.
 */
public class CopyOrMovePhotosParameters {
    private final Activity mActivity;

    private final MenuExecutor mMenuExecutor;

    private final MenuExecutor.ProgressListener mListener;

    private final Intent mData;

    public CopyOrMovePhotosParameters(Activity activity, MenuExecutor menuExecutor,
            MenuExecutor.ProgressListener listener, Intent data) {
        mActivity = activity;
        mMenuExecutor = menuExecutor;
        mListener = listener;
        mData = data;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public MenuExecutor getMenuExecutor() {
        return mMenuExecutor;
    }

    public MenuExecutor.ProgressListener getListener() {
        return mListener;
    }

    public Intent getData() {
        return mData;
    }
}
