/*
 * Extends the base file record with image data, EXIF data and an integer version. copyTo copies
 * all five fields but shares the image and EXIF object references.
 */
package com.huawei.vision.server.common;

import com.huawei.vision.model.ExifInfo;
import com.huawei.vision.model.ImageData;

public class ImageFileInfo extends FileInfo {
    private ImageData mImageData;

    private ExifInfo mExifInfo;

    private int mVersion;

    public void setImageData(ImageData imageData) {
        mImageData = imageData;
    }

    public ImageData getImageData() {
        return mImageData;
    }

    public void setExifInfo(ExifInfo exifInfo) {
        mExifInfo = exifInfo;
    }

    public ExifInfo getExifInfo() {
        return mExifInfo;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    /**
     * This overloads rather than overrides FileInfo.copyTo, so a call whose argument is typed as
     * FileInfo copies only the hash and path.
     */
    public void copyTo(ImageFileInfo dest) {
        if (dest == null) {
            return;
        }

        super.copyTo(dest);
        dest.setExifInfo(mExifInfo);
        dest.setImageData(mImageData);
        dest.setVersion(mVersion);
    }
}
