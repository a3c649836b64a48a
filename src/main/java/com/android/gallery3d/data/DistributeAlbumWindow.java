package com.android.gallery3d.data;

import com.huawei.distributed.data.client.SharedDataWindow;
import com.huawei.gallery.distributeshare.DistributedDataBatchQueryHelper;
import com.huawei.gallery.distributeshare.DistributedDataSdkHelper;
import com.huawei.gallery.media.GalleryAlbum;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The albums another device shares, read through a data window of the distributed data service
 * ("album_" records). Close it (try-with-resources) to give the window back.
 */
public class DistributeAlbumWindow implements AutoCloseable {
    private final SharedDataWindow mWindow;

    public DistributeAlbumWindow(String deviceId) {
        this(deviceId, false);
    }

    /**
     * @param isForce first have the shared records of the devices pulled again
     */
    public DistributeAlbumWindow(String deviceId, boolean isForce) {
        if (isForce) {
            DistributedDataSdkHelper.getsInstance().pullSharedData();
        }
        mWindow = DistributedDataBatchQueryHelper.getInstance().initAlbumWindow(deviceId);
    }

    public int getCount() {
        return mWindow == null ? 0 : DistributedDataBatchQueryHelper.getInstance().getDataCount(mWindow);
    }

    /**
     * Up to count albums from position start, in the albums' order.
     */
    public List<GalleryAlbum> getItems(int start, int count) {
        if (mWindow == null || count <= 0) {
            return new ArrayList<>(0);
        }
        return DistributedDataBatchQueryHelper.getInstance().getAlbumItems(mWindow, start, count);
    }

    /**
     * The album of the relative bucket id, if the device shares it.
     */
    public Optional<GalleryAlbum> getItem(String albumId) {
        for (GalleryAlbum album : getItems(0, getCount())) {
            if (album.getRelativeBucketId() != null && album.getRelativeBucketId().equals(albumId)) {
                return Optional.of(album);
            }
        }
        return Optional.empty();
    }

    @Override
    public void close() {
        if (mWindow != null) {
            DistributedDataBatchQueryHelper.getInstance().unInitDataWindow(mWindow);
        }
    }
}
