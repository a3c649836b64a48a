package com.android.gallery3d.data;

import com.huawei.distributed.data.client.SharedDataWindow;
import com.huawei.gallery.distributeshare.DistributedDataBatchQueryHelper;
import com.huawei.gallery.media.GalleryMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The files another device shares, of one album (its relative bucket id) or, with "", of all
 * albums, read through a data window of the distributed data service ("file_" records). Close it
 * (try-with-resources) to give the window back.
 */
public class DistributeFileWindow implements AutoCloseable {
    private final SharedDataWindow mWindow;

    public DistributeFileWindow(String deviceId, String albumId) {
        mWindow = DistributedDataBatchQueryHelper.getInstance().initMediaWindow(deviceId, albumId);
    }

    public int getCount() {
        return mWindow == null ? 0 : DistributedDataBatchQueryHelper.getInstance().getDataCount(mWindow);
    }

    /**
     * Up to count files from position start.
     */
    public List<GalleryMedia> getItems(int start, int count) {
        if (mWindow == null || count <= 0) {
            return new ArrayList<>(0);
        }
        return DistributedDataBatchQueryHelper.getInstance().getMediaItems(mWindow, start, count);
    }

    @Override
    public void close() {
        if (mWindow != null) {
            DistributedDataBatchQueryHelper.getInstance().unInitDataWindow(mWindow);
        }
    }
}
