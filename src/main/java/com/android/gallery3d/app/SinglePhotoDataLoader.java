/*
 * Acts as a photo browser model over a single media item: the item passed to the constructor is
 * returned for every index, only index 0 is valid, and the size is always one. The listener,
 * initial path and pause calls do nothing.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.data.AbsGroupData;

import java.util.ArrayList;
import java.util.Optional;

public class SinglePhotoDataLoader implements PhotoBrowserContract.Model {
    private static final int INDEX = 0;
    private static final int SIZE = 1;

    private static final String TAG = LogTags.getAppTag(SinglePhotoDataLoader.class
            .getSimpleName());
    private MediaItem mItem;

    public SinglePhotoDataLoader(MediaItem item) {
        mItem = item;
    }

    @Override
    public Optional<MediaItem> get(int index) {
        // The index is ignored, so every index yields the same item; the Optional is empty only if
        // the constructor received null.
        return Optional.ofNullable(mItem);
    }

    @Override
    public void setDataListener(PhotoBrowserContract.BaseModelListener listener) {

    }

    @Override
    public boolean isInValid(int index) {
        // Any index other than 0 is reported invalid, matching the fixed size of one.
        return INDEX != index;
    }

    @Override
    public int size() {
        return SIZE;
    }

    @Override
    public void setInitPath(int index, Path path) {

    }

    @Override
    public void pause() {

    }

    @Override
    public ArrayList<AbsGroupData> getGroupDatas() {
        return null;
    }
}
