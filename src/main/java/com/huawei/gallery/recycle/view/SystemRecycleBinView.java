/*
 * Opens the local recycle album screen. startSystemRecycleBin puts media path "/local/recycle" and
 * recycle type "local" into the extras of an intent for RecycleAlbumActivity. It then starts the
 * activity through GalleryUtils.startActivityCatchSecurityEx.
 */
package com.huawei.gallery.recycle.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.recycle.app.RecycleAlbumActivity;
import com.huawei.gallery.view.actionview.SimpleActionView;

public class SystemRecycleBinView extends SimpleActionView {
    public SystemRecycleBinView(Activity activity) {
        super(activity);
    }

    public void startSystemRecycleBin() {
        Bundle data = new Bundle();
        data.putString("media-path", "/local/recycle");
        data.putString("key-recycle-type", "local");
        Intent intent = new Intent();
        intent.setClass(getActivity(), RecycleAlbumActivity.class);
        intent.putExtras(data);
        GalleryUtils.startActivityCatchSecurityEx(getActivity(), intent);
    }
}
