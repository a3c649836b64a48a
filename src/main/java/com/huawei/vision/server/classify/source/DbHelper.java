/*
 * Holds the current list of image files for a caller, and empties each list as it is replaced or
 * cleared.
 */
package com.huawei.vision.server.classify.source;

import com.huawei.vision.model.ImageFile;

import java.util.List;

public class DbHelper {

    private List<ImageFile> mImageFileList;

    public List<ImageFile> getImageFileList() {
        return mImageFileList;
    }

    public void setImageFileList(List<ImageFile> imageList) {
        // In order to release the memory in time:
        if (mImageFileList != null && mImageFileList.size() > 0) {
            mImageFileList.clear();
        }
        mImageFileList = imageList;
    }

    public boolean hasImageFileList() {
        return mImageFileList != null && mImageFileList.size() > 0;
    }

    public void clearImageList() {
        if (mImageFileList != null) {
            mImageFileList.clear();
            mImageFileList = null;
        }
    }
}
