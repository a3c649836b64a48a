package com.android.gallery3d.data.album;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.photoshare.PhotoShareAlbumInfo;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.photoshare.utils.ShareBatchHelper;

/**
 * A shared family album shown in the batches its members uploaded, each batch a group with its
 * uploader. The names the members go by are fetched from the cloud in the background.
 */
public class PhotoShareTimeBucketAlbum extends PhotoShareAlbum {
    public PhotoShareTimeBucketAlbum(Path path, GalleryApp application,
            PhotoShareAlbumInfo albumInfo) {
        super(path, application, albumInfo);
    }

    /**
     * Fetches the names of the family members; the album changes when they arrive.
     */
    public void fetchFamilyNickName() {
        mApplication.getThreadPool().submit(
                new ShareBatchHelper.GetFamilyShareNickNameJob(this, mAlbumInfo.getId()));
    }

    /**
     * One upload batch: its number, when it was made, who made it and how many of its items are
     * videos.
     */
    public static class CloudShareGroupData extends AbsGroupData {
        public int batch;
        public long batchCreateTime;
        public String createrNickName;
        public int videoCount;
    }
}
