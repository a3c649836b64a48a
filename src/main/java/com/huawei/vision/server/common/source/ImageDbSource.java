/*
 * Serves image files one at a time from a list loaded out of the database, filling an
 * ImageFileInfo holder on each readData call. prepare resets state through release, then reuses
 * the DbHelper's list when it has one. Otherwise it queries cloud images in force mode or the
 * regular images, and hands the list back to the helper. readData walks the list by mCurrentIndex
 * and must follow prepare, or it returns CODE_UNPREPARED.
 */
package com.huawei.vision.server.common.source;

import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.vision.model.ImageData;
import com.huawei.vision.model.ImageFile;
import com.huawei.vision.server.common.DbUtils;
import com.huawei.vision.server.common.ImageFileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * ImageDbSource.
 */
public class ImageDbSource extends DbSource<ImageFileInfo> {
    private static final String TAG = LogTags.getAppTag("ImageDbSource");

    /**
     * Entries still to be served; release and the refill in readData replace it with a new list
     * rather than clearing it.
     */
    private List<ImageFile> mImageList;

    private int mCurrentIndex;

    public ImageDbSource(Context context) {
        super(context);
        mImageList = new ArrayList<>();
        mCurrentIndex = 0;
    }

    @Override
    public void prepare() {
        // release runs first, so a repeated prepare starts from an empty list and index 0.
        release();
        readDataFromDataBase();
        mIsDataPrepared = true;
        mCurrentIndex = 0;
    }

    @Override
    public void release() {
        mImageList = new ArrayList<>();
        mIsDataPrepared = false;
        mCurrentIndex = 0;
    }

    /**
     * read the next image of the prepared list,
     * if the list is empty, query the images by the version of the holder.
     *
     * @param imageFileInfo holder for image data
     * @return code
     */
    @Override
    public int readData(ImageFileInfo imageFileInfo) {
        if (imageFileInfo == null) {
            GalleryLog.warning(TAG, "imageFileInfo is null");
            return CODE_ERROR;
        }
        if (!mIsDataPrepared) {
            GalleryLog.warning(TAG, "readData data unprepared");
            return CODE_UNPREPARED;
        }
        // An empty prepared list triggers a query by the holder's version; the result also
        // replaces the helper's list and restarts the index at 0.
        if (mImageList.size() == 0) {
            mImageList = DbUtils.queryImageDataByHash(mContext, imageFileInfo.getVersion());
            if (ListUtil.isEmpty(mImageList)) {
                GalleryLog.warning(TAG, "No data to read.");
                return CODE_NO_DATA;
            }
            if (mSourceHelper != null) {
                mSourceHelper.setImageFileList(mImageList);
            }
            mCurrentIndex = 0;
        }

        if (mCurrentIndex < mImageList.size()) {
            GalleryLog.warning(TAG, "mCurrentIndex less than : " + mImageList.size());
            if (!buildImageData(imageFileInfo)) {
                GalleryLog.warning(TAG, "ImageData is null");
            }
            // Success is returned once the index was in range, even if decoding failed, and the
            // index has still moved on. With 3 entries, calls 1 to 3 return CODE_SUCCESS and call
            // 4 returns CODE_NO_DATA_FOR_LOOP.
            return CODE_SUCCESS;
        } else {
            GalleryLog.warning(TAG, "No data to read for loop");
            return CODE_NO_DATA_FOR_LOOP;
        }
    }

    private void readDataFromDataBase() {
        if ((mSourceHelper != null) && mSourceHelper.hasImageFileList()) {
            GalleryLog.debug(TAG, "mSourceHelper is not null.");
            mImageList = mSourceHelper.getImageFileList();
        } else {
            GalleryLog.debug(TAG, "sourceHelper invalid, readDataBaseData.");
            mImageList = readDataBaseData();
            if (mSourceHelper != null) {
                mSourceHelper.setImageFileList(mImageList);
            }
        }
    }

    private List<ImageFile> readDataBaseData() {
        GalleryLog.debug(TAG, "readDataBaseData force mode = " + mIsForceMode);
        List<ImageFile> imageList;
        if (!mIsForceMode) {
            imageList = DbUtils.queryImageData(mContext);
        } else {
            imageList = DbUtils.queryCloudImageData(mContext);
        }
        return imageList;
    }

    private boolean buildImageData(ImageFileInfo imageFileInfo) {
        if (mCurrentIndex < 0 || mCurrentIndex >= mImageList.size()) {
            GalleryLog.debug(TAG, "mCurrentIndex out of range");
            return false;
        }
        // The post-increment consumes the entry before decoding, so a failed decode is not
        // retried.
        ImageFile imageFile = mImageList.get(mCurrentIndex++);
        // Hash, path and EXIF are copied to the holder before decoding, so they are set even when
        // false is returned.
        imageFileInfo.setHash(imageFile.getHash());
        imageFileInfo.setPath(imageFile.getData());
        imageFileInfo.setExifInfo(imageFile.getExifInfo());
        Optional<ImageData> optionalImageData =
                buildImageData(imageFile.getData(), imageFile.getHash(), imageFile.getOrientation());
        if (optionalImageData.isPresent()) {
            imageFileInfo.setImageData(optionalImageData.get());
        } else {
            return false;
        }

        return true;
    }
}
